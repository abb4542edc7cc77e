/*
 * Stand-in for the business backend: MemberGroup/AddMemberGroupUpgrateRule, a rule by which a
 * member of one level moves up to another once enough consumption points are gathered.
 */
package backend.membergroup;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Argument: a record of MemberGroupGuidBefore, MemberGroupGuidAfter, PointNeed (points needed),
 * PointCut (points deducted on upgrading). Adds the rule under a new Guid; answers
 * ["true", message], or ["false", message] when a level is unknown, both are the same level or a
 * point value is not a number of zero or more.
 */
public class AddMemberGroupUpgrateRule implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = MemberGroupModule.rows(call.arg(0));
		if (rows.isEmpty())
		{
			return new Object[] { "false", "缺少升级规则" };
		}
		Map<String, String> rule = MemberGroupModule.newRow("Guid", UUID.randomUUID().toString(), "BusinessAccount",
				call.session.business);
		try
		{
			fill(call, rule, rows.get(0));
		}
		catch (ServiceError refused)
		{
			return new Object[] { "false", refused.getMessage() };
		}
		call.state.table("MemberGroupUpgrateRule").add(rule);
		return new Object[] { "true", "添加成功" };
	}

	/**
	 * Sets the rule's levels and points from a record row.
	 */
	static void fill(Call call, Map<String, String> rule, Map<String, String> row) throws ServiceError
	{
		Map<String, String> before = MemberGroupModule.foundGroup(call, MemberGroupModule.value(row, "MemberGroupGuidBefore", ""));
		Map<String, String> after = MemberGroupModule.foundGroup(call, MemberGroupModule.value(row, "MemberGroupGuidAfter", ""));
		if (before == after)
		{
			throw new ServiceError("升级前、后的会员级别不能一样");
		}
		String need = MemberGroupModule.plain(MemberGroupModule.number(row.get("PointNeed"), "累积消费积分输入有误"));
		String cut = MemberGroupModule.plain(MemberGroupModule.number(row.get("PointCut"), "扣除积分输入有误"));
		rule.put("MemberGroupGuidBefore", before.get("Guid"));
		rule.put("MemberGroupGuidAfter", after.get("Guid"));
		rule.put("PointNeed", need);
		rule.put("PointCut", cut);
	}
}
