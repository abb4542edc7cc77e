/*
 * Stand-in for the business backend: SetLogic/ModifyBuinessInfo, with which a trial business
 * (named by its phone number) sets its name, contact and password.
 */
package backend.setlogic;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: business account, business name, contact (link man), new password. Sets the
 * business's BusinessName and LinkMan and the caller's password; answers ["true", message], or
 * ["false", message] when the account is not the caller's or the name or password is empty.
 */
public class ModifyBuinessInfo implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		if (!call.session.business.equals(call.arg(0)))
		{
			return new Object[] { "false", "商家账号不符" };
		}
		if (call.arg(1).trim().length() == 0 || call.arg(3).length() == 0)
		{
			return new Object[] { "false", "商家名称和密码不能为空" };
		}
		Map<String, String> business = call.business();
		business.put("BusinessName", call.arg(1).trim());
		business.put("LinkMan", call.arg(2).trim());
		call.user().put("Password", call.arg(3));
		return new Object[] { "true", "修改成功" };
	}
}
