/*
 * Stand-in for the business backend: MemberGroup/GetMemberGroupUpgrateList, the upgrade rules of
 * the caller's business.
 */
package backend.membergroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * No arguments. Answers [count, record] of Guid, MemberGroupGuidBefore,
 * MemberGroupGuidBeforeName, MemberGroupGuidAfter, MemberGroupGuidAfterName, PointNeed, PointCut.
 */
public class GetMemberGroupUpgrateList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> rule : call.state.rows("MemberGroupUpgrateRule", "BusinessAccount", call.session.business))
		{
			Map<String, String> before = MemberGroupModule.group(call, rule.get("MemberGroupGuidBefore"));
			Map<String, String> after = MemberGroupModule.group(call, rule.get("MemberGroupGuidAfter"));
			Map<String, String> row = MemberGroupModule.newRow("MemberGroupGuidBeforeName", before == null ? "" : before.get("GroupName"),
					"MemberGroupGuidAfterName", after == null ? "" : after.get("GroupName"));
			row.putAll(rule);
			rows.add(row);
		}
		return MemberGroupModule.list(rows, "Guid", "MemberGroupGuidBefore", "MemberGroupGuidBeforeName", "MemberGroupGuidAfter",
				"MemberGroupGuidAfterName", "PointNeed", "PointCut");
	}
}
