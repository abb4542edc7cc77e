/*
 * Stand-in for the business backend: MemberList/SendCoupon, which gives electronic coupons to
 * members, now or at set times.
 */
package backend.memberlist;

import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Arguments: mode and condition (see MemberListModule), how many per member, the coupon's Guid, the
 * timing type (AlertDateType Id) and the time ("" to send now). Sent now: each member gets that
 * many rows of MemberCoupon, each with its own Code, and the coupon's SendCount grows; a timed
 * sending is recorded in SendPlan. Answers ["true", message], or ["false", message] when no member
 * is selected or the coupon's LimitedCount would be passed. An unknown coupon or a count that is
 * not a positive whole number is refused.
 */
public class SendCoupon implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		if (!call.arg(2).matches("[0-9]+") || Integer.parseInt(call.arg(2)) <= 0)
		{
			throw new ServiceError("发送张数输入有误");
		}
		int count = Integer.parseInt(call.arg(2));
		Map<String, String> coupon = call.state.row("Coupon", "BusinessAccount", call.session.business, "Guid", call.arg(3));
		if (coupon == null)
		{
			throw new ServiceError("电子劵不存在");
		}
		List<Map<String, String>> members = MemberListModule.targets(call);
		if (members.isEmpty())
		{
			return new Object[] { "false", "没有符合条件的会员" };
		}
		if (call.arg(5).length() > 0)
		{
			MemberListModule.plan(call, "Coupon", coupon.get("Guid"), call.arg(2), call.arg(4), call.arg(5));
			return new Object[] { "true", "已设置定时发送电子劵[" + coupon.get("Title") + "]" };
		}
		int sent = number(coupon.get("SendCount"));
		int limited = number(coupon.get("LimitedCount"));
		if (limited > 0 && sent + (long) count * members.size() > limited)
		{
			return new Object[] { "false", "电子劵[" + coupon.get("Title") + "]还可发放" + Math.max(0, limited - sent) + "张" };
		}
		List<Map<String, String>> coupons = call.state.table("MemberCoupon");
		for (Map<String, String> member : members)
		{
			for (int i = 0; i < count; i++)
			{
				coupons.add(MemberListModule.newRow("Guid", java.util.UUID.randomUUID().toString(), "BusinessAccount",
						call.session.business, "MemberGuid", member.get("Guid"), "CouponGuid", coupon.get("Guid"), "Title",
						coupon.get("Title"), "Code", String.format("%012d", coupons.size() + 1), "SendTime", MemberListModule.now(),
						"IsUsed", "False"));
			}
		}
		coupon.put("SendCount", String.valueOf(sent + count * members.size()));
		return new Object[] { "true", "已向" + members.size() + "位会员发送电子劵[" + coupon.get("Title") + "]" + count + "张" };
	}

	private static int number(String text)
	{
		return text == null || text.length() == 0 ? 0 : (int) Double.parseDouble(text);
	}
}
