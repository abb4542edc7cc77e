/*
 * Stand-in for the business backend: MemberGroup/UpdateMemberAutoUpgrate, which turns automatic
 * upgrading on or off.
 */
package backend.membergroup;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: "true" or "false". Sets the business's IsAutoUpgrate; answers ["true", message].
 */
public class UpdateMemberAutoUpgrate implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		boolean on = Boolean.parseBoolean(call.arg(0));
		call.business().put("IsAutoUpgrate", on ? "True" : "False");
		return new Object[] { "true", on ? "已开启会员自动升级" : "已关闭会员自动升级" };
	}
}
