/*
 * Stand-in for the business backend: MemberGroup/AddMemberGroup, which makes a member level.
 */
package backend.membergroup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Arguments: the base record (one row: groupName, duration, durationDateType, pointRate and
 * discountRate in percent, initValue, initPoint, cardPrice, recommandPoint, isRecommend
 * ("true"/"false"), memberRight, meno, hasInitCount, guid), the initial counts (the columns of
 * SaveMemberGroupCounts) and the recharge rules (the columns of SaveMemberGroupValueRule), both
 * possibly empty. Adds the level under a new Guid with its counts and rules; answers
 * ["true", message], or ["false", message] when the name is empty, a number is not one of
 * zero or more or the discount rate is above 100%.
 */
public class AddMemberGroup implements RpcAction
{
	private static final BigDecimal HUNDRED = new BigDecimal(100);

	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> base = MemberGroupModule.rows(call.arg(0));
		if (base.isEmpty())
		{
			return new Object[] { "false", "缺少会员级别信息" };
		}
		String guid = UUID.randomUUID().toString();
		Map<String, String> group = MemberGroupModule.newRow("Guid", guid, "BusinessAccount", call.session.business);
		try
		{
			fill(group, base.get(0));
			List<Map<String, String>> counts = SaveMemberGroupCounts.counts(call, guid, MemberGroupModule.rows(call.arg(1)));
			List<Map<String, String>> rules = SaveMemberGroupValueRule.rules(guid, MemberGroupModule.rows(call.arg(2)));
			group.put("HasInitCount", counts.isEmpty() ? "False" : "True");
			call.state.table("MemberGroup").add(group);
			call.state.table("MemberGroupCount").addAll(counts);
			call.state.table("MemberGroupValueRule").addAll(rules);
		}
		catch (ServiceError refused)
		{
			return new Object[] { "false", refused.getMessage() };
		}
		return new Object[] { "true", "新建会员级别成功" };
	}

	/**
	 * Sets the level's columns from a base record row (rates from percent to fractions; a
	 * permanent term, type 0, has duration 0).
	 */
	static void fill(Map<String, String> group, Map<String, String> base) throws ServiceError
	{
		String name = MemberGroupModule.value(base, "groupName", "").trim();
		if (name.length() == 0)
		{
			throw new ServiceError("级别名称不能为空");
		}
		int type = MemberGroupModule.number(base.get("durationDateType"), "有效期限类型有误").intValue();
		if (type > 5)
		{
			throw new ServiceError("有效期限类型有误");
		}
		BigDecimal duration = MemberGroupModule.number(base.get("duration"), "有效期限输入有误");
		group.put("GroupName", name);
		group.put("Duration", type == 0 ? "0" : MemberGroupModule.plain(duration));
		group.put("DurationDateType", String.valueOf(type));
		group.put("PointRate", fraction(base.get("pointRate"), "积分比例输入有误"));
		String discount = fraction(base.get("discountRate"), "折扣比例输入有误");
		if (new BigDecimal(discount).compareTo(BigDecimal.ONE) > 0)
		{
			throw new ServiceError("折扣比例不能大于100%");
		}
		group.put("DiscountRate", discount);
		group.put("InitValue", MemberGroupModule.plain(MemberGroupModule.number(base.get("initValue"), "初始储值输入有误")));
		group.put("InitPoint", MemberGroupModule.plain(MemberGroupModule.number(base.get("initPoint"), "初始积分输入有误")));
		group.put("CardPrice", MemberGroupModule.plain(MemberGroupModule.number(base.get("cardPrice"), "卡费输入有误")));
		group.put("RecommandPoint", MemberGroupModule.plain(MemberGroupModule.number(base.get("recommandPoint"), "推荐积分输入有误")));
		group.put("IsRecommend", Boolean.parseBoolean(base.get("isRecommend")) ? "True" : "False");
		group.put("MemberRight", MemberGroupModule.value(base, "memberRight", ""));
		group.put("Meno", MemberGroupModule.value(base, "meno", ""));
	}

	private static String fraction(String percent, String message) throws ServiceError
	{
		return MemberGroupModule.plain(MemberGroupModule.number(percent, message).divide(HUNDRED, 6, RoundingMode.HALF_UP));
	}
}
