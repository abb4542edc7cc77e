/*
 * Stand-in for the business backend: MemberGroup/SaveMemberGroupShortValueRule, the quick-recharge
 * rules (快速充值) of a member level: a top-up between ValueBegin and ValueEnd is given
 * PresentationRate percent on top.
 */
package backend.membergroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Arguments: the level's Guid and a record of MemberGroupGuid, ValueBegin, ValueEnd,
 * PresentationRate. Replaces the level's quick-recharge rules with the record's rows; answers
 * ["true", message], or ["false", message] when there is no such level or a value is not a
 * number of zero or more (nothing is changed then).
 */
public class SaveMemberGroupShortValueRule implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String guid = call.arg(0);
		if (MemberGroupModule.group(call, guid) == null)
		{
			return new Object[] { "false", "会员级别不存在" };
		}
		List<Map<String, String>> rules = new ArrayList<Map<String, String>>();
		try
		{
			for (Map<String, String> row : MemberGroupModule.rows(call.arg(1)))
			{
				Map<String, String> rule = MemberGroupModule.newRow("MemberGroupGuid", guid);
				for (String column : new String[] { "ValueBegin", "ValueEnd", "PresentationRate" })
				{
					rule.put(column, MemberGroupModule.plain(MemberGroupModule.number(row.get(column), "快速充值输入有误")));
				}
				rules.add(rule);
			}
		}
		catch (ServiceError refused)
		{
			return new Object[] { "false", refused.getMessage() };
		}
		MemberGroupModule.removeRows(call, "MemberGroupShortValueRule", guid);
		call.state.table("MemberGroupShortValueRule").addAll(rules);
		return new Object[] { "true", "快速充值保存成功" };
	}
}
