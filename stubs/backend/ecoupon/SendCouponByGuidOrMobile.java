/*
 * Stand-in for the business backend: ECoupon/SendCouponByGuidOrMobile, which gives coupons to a
 * member or a phone number (the coupons a consume or a top-up earned).
 */
package backend.ecoupon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid ("" for none), the coupons' Guids and the counts, both separated by
 * commas and paired by position, the mobile number. Each coupon gives that many MemberCoupon rows
 * (MemberGuid the member, or the member with that Mobile, or ""; Mobile the number, or the
 * member's) and its SendCount grows. Answers ["true", message], or ["false", message] and nothing
 * given when there is neither member nor number, a coupon is unknown or ended, a count is not a
 * positive whole number, or a sending would pass a coupon's LimitedCount.
 */
public class SendCouponByGuidOrMobile implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String business = call.session.business;
		String mobile = call.arg(3).trim();
		Map<String, String> member = call.arg(0).trim().length() == 0 ? null
				: call.state.row("Member", "BusinessAccount", business, "Guid", call.arg(0).trim());
		if (member == null && mobile.length() > 0)
		{
			member = call.state.row("Member", "BusinessAccount", business, "Mobile", mobile);
		}
		if (member == null && mobile.length() == 0)
		{
			return new Object[] { "false", "手机号不能为空！" };
		}
		if (mobile.length() == 0)
		{
			mobile = member.get("Mobile") == null ? "" : member.get("Mobile");
		}
		String[] guids = call.arg(1).split(",");
		String[] counts = call.arg(2).split(",");
		if (guids.length != counts.length)
		{
			return new Object[] { "false", "发送张数输入有误" };
		}
		List<Map<String, String>> coupons = new ArrayList<Map<String, String>>();
		for (int i = 0; i < guids.length; i++)
		{
			Map<String, String> coupon = ECouponModule.coupon(call, guids[i].trim());
			if (coupon == null || ECouponModule.ended(coupon))
			{
				return new Object[] { "false", "优惠券不存在或已过期" };
			}
			if (!counts[i].trim().matches("[0-9]{1,6}") || Integer.parseInt(counts[i].trim()) <= 0)
			{
				return new Object[] { "false", "发送张数输入有误" };
			}
			int limited = ECouponModule.number(coupon, "LimitedCount");
			int sent = ECouponModule.number(coupon, "SendCount");
			if (limited > 0 && sent + Integer.parseInt(counts[i].trim()) > limited)
			{
				return new Object[] { "false", "优惠券[" + coupon.get("Title") + "]还可发放" + Math.max(0, limited - sent) + "张" };
			}
			coupons.add(coupon);
		}
		List<Map<String, String>> given = call.state.table("MemberCoupon");
		int total = 0;
		for (int i = 0; i < coupons.size(); i++)
		{
			Map<String, String> coupon = coupons.get(i);
			int count = Integer.parseInt(counts[i].trim());
			for (int j = 0; j < count; j++)
			{
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("Guid", UUID.randomUUID().toString());
				row.put("BusinessAccount", business);
				row.put("MemberGuid", member == null ? "" : member.get("Guid"));
				row.put("Mobile", mobile);
				row.put("CouponGuid", coupon.get("Guid"));
				row.put("Title", coupon.get("Title"));
				row.put("Code", String.format("%012d", given.size() + 1));
				row.put("SendTime", ECouponModule.now());
				row.put("IsUsed", "False");
				given.add(row);
			}
			coupon.put("SendCount", String.valueOf(ECouponModule.number(coupon, "SendCount") + count));
			total += count;
		}
		return new Object[] { "true", "已发送优惠券" + total + "张" };
	}
}
