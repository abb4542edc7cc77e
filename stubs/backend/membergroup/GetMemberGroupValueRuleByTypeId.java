/*
 * Stand-in for the business backend: MemberGroup/GetMemberGroupValueRuleByTypeId, the recharge
 * rules of a member level.
 */
package backend.membergroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the level's Guid. Answers [count, record] of MemberGroupGuid, ValueAdd, ValuePlus,
 * PointPlus, IntervalDays, IntervalPlus, IntervalCount and RuleName, the rule in words.
 */
public class GetMemberGroupValueRuleByTypeId implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (MemberGroupModule.group(call, call.arg(0)) != null)
		{
			for (Map<String, String> rule : call.state.rows("MemberGroupValueRule", "MemberGroupGuid", call.arg(0)))
			{
				Map<String, String> row = MemberGroupModule.newRow();
				row.putAll(rule);
				row.put("RuleName", words(rule));
				rows.add(row);
			}
		}
		return MemberGroupModule.list(rows, "MemberGroupGuid", "ValueAdd", "ValuePlus", "PointPlus", "IntervalDays",
				"IntervalPlus", "IntervalCount", "RuleName");
	}

	/**
	 * E.g. "充值 100 元，首次到账 120 元和 5 积分，后续每隔 30 天，每次赠送 10 元，共返赠 3 次，合计赠送 50 元。"
	 */
	private static String words(Map<String, String> rule)
	{
		BigDecimal add = new BigDecimal(rule.get("ValueAdd"));
		BigDecimal plus = new BigDecimal(rule.get("ValuePlus"));
		BigDecimal intervalPlus = new BigDecimal(rule.get("IntervalPlus"));
		BigDecimal times = new BigDecimal(rule.get("IntervalCount"));
		String text = "充值 " + rule.get("ValueAdd") + " 元，首次到账 " + MemberGroupModule.plain(add.add(plus)) + " 元和 "
				+ rule.get("PointPlus") + " 积分";
		if (times.signum() > 0)
		{
			text += "，后续每隔 " + rule.get("IntervalDays") + " 天，每次赠送 " + rule.get("IntervalPlus") + " 元，共返赠 "
					+ rule.get("IntervalCount") + " 次，合计赠送 " + MemberGroupModule.plain(plus.add(intervalPlus.multiply(times))) + " 元";
		}
		return text + "。";
	}
}
