/*
 * Stand-in for the business backend: MemberGroup/SaveMemberGroupCounts, the initial counts (计次)
 * a member of the level starts with.
 */
package backend.membergroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Arguments: the level's Guid and a record of DurationDateType (0 永久 .. 5 天), Count,
 * GoodsItemGuid, Duration, MemberGroupGuid. Replaces the level's counts with the record's rows
 * and sets its HasInitCount; answers ["true", message], or ["false", message] when there is no
 * such level, a goods item is unknown or a count is not a whole number above zero (nothing is
 * changed then).
 */
public class SaveMemberGroupCounts implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String guid = call.arg(0);
		Map<String, String> group = MemberGroupModule.group(call, guid);
		if (group == null)
		{
			return new Object[] { "false", "会员级别不存在" };
		}
		List<Map<String, String>> counts;
		try
		{
			counts = counts(call, guid, MemberGroupModule.rows(call.arg(1)));
		}
		catch (ServiceError refused)
		{
			return new Object[] { "false", refused.getMessage() };
		}
		MemberGroupModule.removeRows(call, "MemberGroupCount", guid);
		call.state.table("MemberGroupCount").addAll(counts);
		group.put("HasInitCount", counts.isEmpty() ? "False" : "True");
		return new Object[] { "true", "保存成功" };
	}

	/**
	 * The MemberGroupCount rows of the level for the rows of a counts record.
	 */
	static List<Map<String, String>> counts(Call call, String guid, List<Map<String, String>> rows) throws ServiceError
	{
		List<Map<String, String>> counts = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows)
		{
			Map<String, String> goods = call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Guid",
					MemberGroupModule.value(row, "GoodsItemGuid", ""));
			if (goods == null)
			{
				throw new ServiceError("消费项目不存在");
			}
			BigDecimal count = MemberGroupModule.number(row.get("Count"), "次数必须大于0");
			if (count.signum() <= 0 || count.stripTrailingZeros().scale() > 0)
			{
				throw new ServiceError("次数必须大于0");
			}
			int type = MemberGroupModule.number(row.get("DurationDateType"), "期限类型有误").intValue();
			if (type > 5)
			{
				throw new ServiceError("期限类型有误");
			}
			BigDecimal duration = MemberGroupModule.number(row.get("Duration"), "期限输入有误");
			counts.add(MemberGroupModule.newRow("MemberGroupGuid", guid, "GoodsItemGuid", goods.get("Guid"),
					"Count", MemberGroupModule.plain(count), "Duration", type == 0 ? "0" : MemberGroupModule.plain(duration),
					"DurationDateType", String.valueOf(type)));
		}
		return counts;
	}
}
