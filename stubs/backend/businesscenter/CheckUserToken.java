/*
 * Stand-in for the business backend: BusinessCenter/CheckUserToken, the check of an operator's
 * authorisation code before an operation that needs one.
 */
package backend.businesscenter;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the authorisation code, the operation type. The code is good when it is the Token of
 * an enabled user of the caller's business (table UserToken: BusinessAccount, Account, Token).
 * Answers ["true", "验证成功"], or ["false", "授权码错误"].
 */
public class CheckUserToken implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> token = call.state.row("UserToken", "BusinessAccount", call.session.business, "Token", call.arg(0).trim());
		if (token != null && call.arg(0).trim().length() > 0)
		{
			Map<String, String> user = call.state.row("User", "BusinessAccount", call.session.business, "Account", token.get("Account"));
			if (user != null && Boolean.parseBoolean(user.get("Enabled")))
			{
				return new Object[] { "true", "验证成功" };
			}
		}
		return new Object[] { "false", "授权码错误" };
	}
}
