/*
 * Stand-in for the business backend: MemberGroup/GetShortValueRuleByGroupId, the quick-recharge
 * rules of a member level.
 */
package backend.membergroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the level's Guid. Answers [count, record] of MemberGroupGuid, ValueBegin, ValueEnd,
 * PresentationRate and RuleName, the rule in words.
 */
public class GetShortValueRuleByGroupId implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (MemberGroupModule.group(call, call.arg(0)) != null)
		{
			for (Map<String, String> rule : call.state.rows("MemberGroupShortValueRule", "MemberGroupGuid", call.arg(0)))
			{
				Map<String, String> row = MemberGroupModule.newRow();
				row.putAll(rule);
				row.put("RuleName", "充值在 " + rule.get("ValueBegin") + " 元，与 " + rule.get("ValueEnd") + " 元 之间的赠送比例为 "
						+ rule.get("PresentationRate") + "%");
				rows.add(row);
			}
		}
		return MemberGroupModule.list(rows, "MemberGroupGuid", "ValueBegin", "ValueEnd", "PresentationRate", "RuleName");
	}
}
