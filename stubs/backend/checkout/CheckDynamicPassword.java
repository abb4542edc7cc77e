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
		Map<String, String> code = call.state.row("DynamicPassword", "MemberGuid", call.arg(0), "Password", call.arg(2));
		if (code == null || call.state.row("Member", "Guid", call.arg(0), "BusinessAccount", call.session.business) == null)
		{
			return new Object[] { "false", "动态密码错误" };
		}
		call.state.table("DynamicPassword").remove(code);
		return new Object[] { "true", "验证成功" };
	}
}
