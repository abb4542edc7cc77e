/*
 * Stand-in for the business backend: AddValue/GetValueRuleListByMemberGuid, the top-up rules a
 * member may use.
 */
package backend.addvalue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the member's Guid. Answers [record of the rules of the member's level: Id (the rule's
 * position), ValueAdd, ValuePlus, PointPlus, IntervalDays, IntervalPlus, IntervalCount], or [""]
 * when there are none.
 */
public class GetValueRuleListByMemberGuid implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rules = AddValueModule.rules(call, call.arg(0));
		if (rules == null || rules.isEmpty())
		{
			return new Object[] { "" };
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < rules.size(); i++)
		{
			Map<String, String> row = new LinkedHashMap<String, String>(rules.get(i));
			row.put("Id", String.valueOf(i));
			rows.add(row);
		}
		return new Object[] { State.record(rows, "Id", "ValueAdd", "ValuePlus", "PointPlus", "IntervalDays", "IntervalPlus",
				"IntervalCount").toString() };
	}
}
