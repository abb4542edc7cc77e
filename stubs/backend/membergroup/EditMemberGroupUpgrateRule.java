/*
 * Stand-in for the business backend: MemberGroup/EditMemberGroupUpgrateRule, which changes an
 * upgrade rule.
 */
package backend.membergroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Argument: a record of Guid (the rule) and the columns of AddMemberGroupUpgrateRule. Sets the
 * rule's levels and points; answers ["true", message], or ["false", message] when there is no
 * such rule or AddMemberGroupUpgrateRule would refuse the values (the rule is then unchanged).
 */
public class EditMemberGroupUpgrateRule implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = MemberGroupModule.rows(call.arg(0));
		Map<String, String> rule = rows.isEmpty() ? null : call.state.row("MemberGroupUpgrateRule", "BusinessAccount",
				call.session.business, "Guid", MemberGroupModule.value(rows.get(0), "Guid", ""));
		if (rule == null)
		{
			return new Object[] { "false", "升级规则不存在" };
		}
		Map<String, String> changed = new LinkedHashMap<String, String>(rule);
		try
		{
			AddMemberGroupUpgrateRule.fill(call, changed, rows.get(0));
		}
		catch (ServiceError refused)
		{
			return new Object[] { "false", refused.getMessage() };
		}
		rule.putAll(changed);
		return new Object[] { "true", "修改成功" };
	}
}
