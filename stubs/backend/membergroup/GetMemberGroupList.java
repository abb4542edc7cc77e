/*
 * Stand-in for the business backend: MemberGroup/GetMemberGroupList, the member levels of the
 * caller's business.
 */
package backend.membergroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * No arguments. Answers [count, record] of the levels in the order they were made: Guid,
 * GroupName, DiscountRate (a fraction, 0.9 is 90%).
 */
public class GetMemberGroupList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> group : call.state.rows("MemberGroup", "BusinessAccount", call.session.business))
		{
			rows.add(MemberGroupModule.newRow("Guid", group.get("Guid"), "GroupName", group.get("GroupName"),
					"DiscountRate", MemberGroupModule.value(group, "DiscountRate", "1")));
		}
		return MemberGroupModule.list(rows, "Guid", "GroupName", "DiscountRate");
	}
}
