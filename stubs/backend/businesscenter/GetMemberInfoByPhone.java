/*
 * Stand-in for the business backend: BusinessCenter/GetMemberInfoByPhone, the member a caller's
 * phone number belongs to (the incoming-call lookup).
 */
package backend.businesscenter;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the phone number. Answers ["true", member Guid, TrueName] for the business's member
 * with that Mobile, and an empty answer when no member has it.
 */
public class GetMemberInfoByPhone implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Mobile", call.arg(0).trim());
		if (member == null)
		{
			return new Object[0];
		}
		return new Object[] { "true", member.get("Guid"), member.get("TrueName") };
	}
}
