/*
 * Stand-in for the business backend: SetLogic/UpdatePassWord, with which a user changes his own
 * password.
 */
package backend.setlogic;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the old password, the new one. Answers ["true", message] after setting it, or
 * ["false", message] when the old password is not the user's or the new one is empty.
 */
public class UpdatePassWord implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> user = call.user();
		if (!call.arg(0).equals(user.get("Password")))
		{
			return new Object[] { "false", "旧密码不正确" };
		}
		if (call.arg(1).length() == 0)
		{
			return new Object[] { "false", "新密码不能为空" };
		}
		user.put("Password", call.arg(1));
		return new Object[] { "true", "密码修改成功" };
	}
}
