/*
 * Stand-in for the business backend: MemberGroup/GetMemberGroupByGuid, one member level as its
 * edit form shows it.
 */
package backend.membergroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the level's Guid. Answers [1, record] with Guid, GroupName, Duration,
 * DurationDateType (0 永久 .. 5 天), PointRate and DiscountRate in percent (the form's rate boxes:
 * a stored 0.9 is 90), InitValue, InitPoint, CardPrice, RecommandPoint, IsRecommend
 * ("True"/"False"), MemberRight, Meno, HasInitCount; ["0"] when the business has no such level.
 */
public class GetMemberGroupByGuid implements RpcAction
{
	private static final BigDecimal HUNDRED = new BigDecimal(100);

	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> group = MemberGroupModule.group(call, call.arg(0));
		if (group == null)
		{
			return new Object[] { "0" };
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(MemberGroupModule.newRow("Guid", group.get("Guid"), "GroupName", group.get("GroupName"),
				"Duration", MemberGroupModule.value(group, "Duration", "0"),
				"DurationDateType", MemberGroupModule.value(group, "DurationDateType", "0"),
				"PointRate", percent(MemberGroupModule.value(group, "PointRate", "1")),
				"DiscountRate", percent(MemberGroupModule.value(group, "DiscountRate", "1")),
				"InitValue", MemberGroupModule.value(group, "InitValue", "0"),
				"InitPoint", MemberGroupModule.value(group, "InitPoint", "0"),
				"CardPrice", MemberGroupModule.value(group, "CardPrice", "0"),
				"RecommandPoint", MemberGroupModule.value(group, "RecommandPoint", "0"),
				"IsRecommend", MemberGroupModule.value(group, "IsRecommend", "False"),
				"MemberRight", MemberGroupModule.value(group, "MemberRight", ""),
				"Meno", MemberGroupModule.value(group, "Meno", ""),
				"HasInitCount", MemberGroupModule.value(group, "HasInitCount", "False")));
		return MemberGroupModule.list(rows, rows.get(0).keySet().toArray(new String[0]));
	}

	private static String percent(String fraction)
	{
		return MemberGroupModule.plain(new BigDecimal(fraction).multiply(HUNDRED));
	}
}
