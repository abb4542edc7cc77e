/*
 * Stand-in for the business backend: MemberList/GetMemberInfoListPaged, the members of the
 * caller's business that a condition selects, a page at a time.
 */
package backend.memberlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the condition (see MemberListModule), the order (unused: members come in the order
 * they were registered), the index of the page's first row, the page size, and whether the
 * condition is XML. Answers [count, record] of the page's rows: Guid, CardId, TrueName,
 * MemberGroupName (the level's name), AvailablePoint, IsLocked; count is the number of all the
 * members selected.
 */
public class GetMemberInfoListPaged implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> found = MemberListModule.select(call, call.arg(0), Boolean.parseBoolean(call.arg(4)));
		int from = Math.min(Math.max(call.intArg(2, 0), 0), found.size());
		int to = (int) Math.min(found.size(), (long) from + Math.max(call.intArg(3, 20), 0));
		List<Map<String, String>> page = new ArrayList<Map<String, String>>();
		for (Map<String, String> member : found.subList(from, to))
		{
			Map<String, String> group = call.state.row("MemberGroup", "BusinessAccount", call.session.business, "Guid",
					String.valueOf(member.get("MemberGroupGuid")));
			page.add(MemberListModule.newRow("Guid", member.get("Guid"), "CardId", member.get("CardId"), "TrueName",
					member.get("TrueName"), "MemberGroupName", group == null ? "" : group.get("GroupName"), "AvailablePoint",
					member.get("EnablePoint"), "IsLocked", member.get("IsLocked")));
		}
		return new Object[] { String.valueOf(found.size()),
				State.record(page, "Guid", "CardId", "TrueName", "MemberGroupName", "AvailablePoint", "IsLocked").toString() };
	}
}
