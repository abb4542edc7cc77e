/*
 * Stand-in for the business backend: BusinessCenter/UpgrateMemberGroup, a member moved up a level
 * by an upgrade rule.
 */
package backend.businesscenter;

import java.math.BigDecimal;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the rule's Guid. When the member is at the rule's level and has
 * gathered its PointNeed (UsedPoint plus EnablePoint) and has its PointCut available, sets the
 * member's level to the rule's next one, moves PointCut from EnablePoint to UsedPoint and answers
 * ["true", message]; ["false", message] otherwise.
 */
public class UpgrateMemberGroup implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String business = call.session.business;
		Map<String, String> member = call.state.row("Member", "BusinessAccount", business, "Guid", call.arg(0).trim());
		Map<String, String> rule = call.state.row("MemberGroupUpgrateRule", "BusinessAccount", business, "Guid", call.arg(1).trim());
		if (member == null || rule == null)
		{
			return new Object[] { "false", "会员或升级规则不存在！" };
		}
		if (!rule.get("MemberGroupGuidBefore").equals(member.get("MemberGroupGuid")))
		{
			return new Object[] { "false", "会员级别不符合该升级规则！" };
		}
		BigDecimal enable = number(member.get("EnablePoint"));
		BigDecimal used = number(member.get("UsedPoint"));
		BigDecimal cut = number(rule.get("PointCut"));
		if (enable.add(used).compareTo(number(rule.get("PointNeed"))) < 0)
		{
			return new Object[] { "false", "所需积分不足，无法升级" };
		}
		if (enable.compareTo(cut) < 0)
		{
			return new Object[] { "false", "可用积分不足，无法升级" };
		}
		member.put("MemberGroupGuid", rule.get("MemberGroupGuidAfter"));
		member.put("EnablePoint", enable.subtract(cut).stripTrailingZeros().toPlainString());
		member.put("UsedPoint", used.add(cut).stripTrailingZeros().toPlainString());
		return new Object[] { "true", "升级成功！" };
	}

	private static BigDecimal number(String text)
	{
		return text == null || text.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(text.trim());
	}
}
