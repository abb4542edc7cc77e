/*
 * Stand-in for the business backend: BusinessCenter/GetMemberCountLastNote, the counts a member
 * has left.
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
 * Arguments: the member's Guid, the offset, the page size, a filter (unused). Answers [record of
 * IsUndo, GoodsItemName, Count, DurationTime of the member's rows of MemberCount in their order;
 * the number of all such rows].
 */
public class GetMemberCountLastNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> counts = new ArrayList<Map<String, String>>();
		for (Map<String, String> count : call.state.rows("MemberCount", "MemberGuid", call.arg(0).trim()))
		{
			Map<String, String> row = new LinkedHashMap<String, String>(count);
			row.put("IsUndo", "False");
			counts.add(row);
		}
		int from = Integer.parseInt(call.arg(1).trim());
		int size = Integer.parseInt(call.arg(2).trim());
		List<Map<String, String>> shown = counts.subList(Math.min(from, counts.size()), Math.min(from + size, counts.size()));
		return new Object[] { State.record(shown, "IsUndo", "GoodsItemName", "Count", "DurationTime").toString(), String.valueOf(counts.size()) };
	}
}
