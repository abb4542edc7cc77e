/*
 * Stand-in for the business backend: MemberGroup/SaveMemberGroupValueRule, the recharge rules
 * (充值规则) of a member level: what a top-up of ValueAdd gives at once (ValuePlus, PointPlus) and
 * later (IntervalPlus every IntervalDays days, IntervalCount times).
 */
package backend.membergroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Arguments: the level's Guid and a record of MemberGroupId, ValueAdd, ValuePlus, PointPlus,
 * IntervalDays, IntervalPlus, IntervalCount. Replaces the level's recharge rules with the
 * record's rows; answers ["true", message], or ["false", message] when there is no such level or
 * a value is not a number of zero or more (nothing is changed then).
 */
public class SaveMemberGroupValueRule implements RpcAction
{
	static final String[] COLUMNS = { "ValueAdd", "ValuePlus", "PointPlus", "IntervalDays", "IntervalPlus", "IntervalCount" };

	@Override
	public Object[] run(Call call) throws Exception
	{
		String guid = call.arg(0);
		if (MemberGroupModule.group(call, guid) == null)
		{
			return new Object[] { "false", "会员级别不存在" };
		}
		List<Map<String, String>> rules;
		try
		{
			rules = rules(guid, MemberGroupModule.rows(call.arg(1)));
		}
		catch (ServiceError refused)
		{
			return new Object[] { "false", refused.getMessage() };
		}
		MemberGroupModule.removeRows(call, "MemberGroupValueRule", guid);
		call.state.table("MemberGroupValueRule").addAll(rules);
		return new Object[] { "true", "充值规则保存成功" };
	}

	/**
	 * The MemberGroupValueRule rows of the level for the rows of a rules record.
	 */
	static List<Map<String, String>> rules(String guid, List<Map<String, String>> rows) throws ServiceError
	{
		List<Map<String, String>> rules = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows)
		{
			Map<String, String> rule = MemberGroupModule.newRow("MemberGroupGuid", guid);
			for (String column : COLUMNS)
			{
				rule.put(column, MemberGroupModule.plain(MemberGroupModule.number(row.get(column), "充值规则输入有误")));
			}
			rules.add(rule);
		}
		return rules;
	}
}
