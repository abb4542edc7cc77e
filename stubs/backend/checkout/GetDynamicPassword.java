/*
 * Stand-in for the business backend: BusinessCenter/GetDynamicPassword, a one-time code sent by
 * SMS to the member's mobile (the stand-in keeps the "sent" code in the table DynamicPassword).
 */
package backend.checkout;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: member guid. Makes a new 6-digit code for the member of the caller's business,
 * replacing an earlier one, records it with the mobile it went to and answers ["true", message];
 * ["false", message] for an unknown member or one without a mobile.
 */
public class GetDynamicPassword implements RpcAction
{
	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "Guid", call.arg(0), "BusinessAccount", call.session.business);
		if (member == null)
		{
			return new Object[] { "false", "会员不存在" };
		}
		String mobile = member.get("Mobile");
		if (mobile == null || mobile.trim().length() == 0)
		{
			return new Object[] { "false", "该会员未登记手机号码" };
		}
		List<Map<String, String>> codes = call.state.table("DynamicPassword");
		codes.removeAll(call.state.rows("DynamicPassword", "MemberGuid", member.get("Guid")));
		Map<String, String> code = new HashMap<String, String>();
		code.put("MemberGuid", member.get("Guid"));
		code.put("Mobile", mobile);
		code.put("Password", String.format("%06d", RANDOM.nextInt(1000000)));
		codes.add(code);
		return new Object[] { "true", "验证码已发送" };
	}
}
