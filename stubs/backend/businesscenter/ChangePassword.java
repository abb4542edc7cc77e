/*
 * Stand-in for the business backend: BusinessCenter/ChangePassword, a member's card password
 * changed from the member information centre.
 */
package backend.businesscenter;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the old password, the new one. Sets the member's Password and
 * answers ["true", message]; ["false", message] when the old password is not the member's or the
 * member is not the business's.
 */
public class ChangePassword implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		String password = member.get("Password") == null ? "" : member.get("Password");
		if (!password.equals(call.arg(1)))
		{
			return new Object[] { "false", "原密码错误！" };
		}
		member.put("Password", call.arg(2));
		return new Object[] { "true", "密码修改成功！" };
	}
}
