/*
 * Stand-in for the business backend: BusinessCenter/CheckDynamicPassword, the check of the code
 * GetDynamicPassword sent.
 */
package backend.checkout;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: member guid, type (what the code is for), code. Answers ["true", message] when it is
 * the member's last code sent, which is then used up; ["false", message] otherwise.
 */
public class CheckDynamicPassword implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return run(call, call.arg(0), call.arg(2));
	}

	Object[] run(Call call, String memberGuid, String password)
	{
		Map<String, String> code = call.state.row("DynamicPassword", "MemberGuid", memberGuid, "Password", password);
		if (code == null || call.state.row("Member", "Guid", memberGuid, "BusinessAccount", call.session.business) == null)
		{
			return new Object[] { "false", "动态密码错误" };
		}
		call.state.table("DynamicPassword").remove(code);
		return new Object[] { "true", "验证成功" };
	}
}
