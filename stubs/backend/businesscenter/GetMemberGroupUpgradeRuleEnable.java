/*
 * Stand-in for the business backend: BusinessCenter/GetMemberGroupUpgradeRuleEnable, the upgrade
 * rules open to a member.
 */
package backend.businesscenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the member's level Guid, the member's Guid. Answers [record of GroupRuleId,
 * BeforeGroupName, PointNeed, AfterGroupName, PointCut of the business's rules of
 * MemberGroupUpgrateRule from that level].
 */
public class GetMemberGroupUpgradeRuleEnable implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rules = new ArrayList<Map<String, String>>();
		for (Map<String, String> rule : call.state.rows("MemberGroupUpgrateRule", "BusinessAccount", call.session.business,
				"MemberGroupGuidBefore", call.arg(0).trim()))
		{
			Map<String, String> row = new LinkedHashMap<String, String>(rule);
			row.put("GroupRuleId", rule.get("Guid"));
			row.put("BeforeGroupName", name(call, rule.get("MemberGroupGuidBefore")));
			row.put("AfterGroupName", name(call, rule.get("MemberGroupGuidAfter")));
			rules.add(row);
		}
		return new Object[] { State.record(rules, "GroupRuleId", "BeforeGroupName", "PointNeed", "AfterGroupName", "PointCut").toString() };
	}

	private static String name(Call call, String guid)
	{
		Map<String, String> group = call.state.row("MemberGroup", "BusinessAccount", call.session.business, "Guid", guid);
		return group == null ? "" : group.get("GroupName");
	}
}
