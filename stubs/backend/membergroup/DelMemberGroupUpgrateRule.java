/*
 * Stand-in for the business backend: MemberGroup/DelMemberGroupUpgrateRule, which removes an
 * upgrade rule.
 */
package backend.membergroup;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the rule's Guid. Removes it; answers ["true", message], or ["false", message] when
 * the business has no such rule.
 */
public class DelMemberGroupUpgrateRule implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> rule = call.state.row("MemberGroupUpgrateRule", "BusinessAccount", call.session.business, "Guid",
				call.arg(0));
		if (rule == null)
		{
			return new Object[] { "false", "升级规则不存在" };
		}
		call.state.table("MemberGroupUpgrateRule").remove(rule);
		return new Object[] { "true", "删除成功" };
	}
}
