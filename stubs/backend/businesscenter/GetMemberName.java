/*
 * Stand-in for the business backend: BusinessCenter/GetMemberName, the name of the member holding
 * a card.
 */
package backend.businesscenter;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the card number. Answers ["true", the TrueName of the business's member with that
 * card]; ["false", message] when there is none.
 */
public class GetMemberName implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "CardId", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		return new Object[] { "true", member.get("TrueName") };
	}
}
