/*
 * Stand-in for the business backend: ECoupon/SendCoupon, which gives a coupon to phone numbers.
 */
package backend.ecoupon;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the coupon's Guid, how many per number, the mobile numbers separated by commas. Each
 * number gets that many rows of MemberCoupon, each with its own Code (MemberGuid is the member
 * with that Mobile, or "" for a number of no member), and the coupon's SendCount grows. Answers
 * ["true", message], or ["false", message] for an unknown or ended coupon, a count that is not a
 * positive whole number, or a sending that would pass the coupon's LimitedCount.
 */
public class SendCoupon implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> coupon = ECouponModule.coupon(call, call.arg(0));
		if (coupon == null || ECouponModule.ended(coupon))
		{
			return new Object[] { "false", "优惠券不存在或已过期" };
		}
		if (!call.arg(1).trim().matches("[0-9]{1,6}") || Integer.parseInt(call.arg(1).trim()) <= 0)
		{
			return new Object[] { "false", "发送张数输入有误" };
		}
		int count = Integer.parseInt(call.arg(1).trim());
		String[] mobiles = call.arg(2).split(",");
		int sent = ECouponModule.number(coupon, "SendCount");
		int limited = ECouponModule.number(coupon, "LimitedCount");
		if (limited > 0 && sent + count * mobiles.length > limited)
		{
			return new Object[] { "false", "优惠券[" + coupon.get("Title") + "]还可发放" + Math.max(0, limited - sent) + "张" };
		}
		List<Map<String, String>> coupons = call.state.table("MemberCoupon");
		for (String mobile : mobiles)
		{
			Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Mobile", mobile.trim());
			for (int i = 0; i < count; i++)
			{
				Map<String, String> row = new java.util.LinkedHashMap<String, String>();
				row.put("Guid", UUID.randomUUID().toString());
				row.put("BusinessAccount", call.session.business);
				row.put("MemberGuid", member == null ? "" : member.get("Guid"));
				row.put("Mobile", mobile.trim());
				row.put("CouponGuid", coupon.get("Guid"));
				row.put("Title", coupon.get("Title"));
				row.put("Code", String.format("%012d", coupons.size() + 1));
				row.put("SendTime", ECouponModule.now());
				row.put("IsUsed", "False");
				coupons.add(row);
			}
		}
		coupon.put("SendCount", String.valueOf(sent + count * mobiles.length));
		return new Object[] { "true", "已向" + mobiles.length + "个手机号发送优惠券[" + coupon.get("Title") + "]" + count + "张" };
	}
}
