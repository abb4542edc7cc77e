/*
 * Stand-in for the business backend: Login.ashx action=UserLogin, the account check before the
 * app connects.
 */
package backend.mobileclient;

import java.util.Map;

import backend.FormAction;
import backend.FormCall;

/**
 * Fields businessAccount, userAccount, password. Answers "True|<TCP host>" and records the login
 * (a new session for the client's next RPC calls or socket login), or "False|<message>".
 */
public class UserLogin implements FormAction
{
	@Override
	public String run(FormCall call)
	{
		String business = call.form("businessAccount");
		String account = call.form("userAccount");
		if (call.state.row("Business", "Account", business) == null)
		{
			return "False|商家账号不存在";
		}
		Map<String, String> user = call.state.row("User", "BusinessAccount", business, "Account", account);
		if (user == null || !call.form("password").equals(user.get("Password")))
		{
			return "False|工号或密码错误";
		}
		if (!Boolean.parseBoolean(user.get("Enabled")))
		{
			return "False|该工号已被停用";
		}
		call.state.login(business, account, call.address);
		return "True|" + call.tcpHost;
	}
}
