/*
 * Stand-in for the business backend: ECoupon/UseCoupon, which uses (consumes) coupons given
 * earlier.
 */
package backend.ecoupon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Argument: a record of CouponSendId (a MemberCoupon row's Guid) and CutCount. Each row's coupon
 * (one use each) is marked used, with the time and the caller. Answers ["true", message], or
 * ["false", message] when any coupon is unknown, already used or ended; then none is used.
 */
public class UseCoupon implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		DataRecord record = DataRecord.Parse(call.arg(0));
		List<Map<String, String>> using = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : record.getRows())
		{
			Map<String, String> given = call.state.row("MemberCoupon", "BusinessAccount", call.session.business, "Guid",
					row.get("CouponSendId"));
			if (given == null)
			{
				return new Object[] { "false", "优惠券不存在" };
			}
			Map<String, String> coupon = ECouponModule.coupon(call, given.get("CouponGuid"));
			if (Boolean.parseBoolean(given.get("IsUsed")))
			{
				return new Object[] { "false", "优惠券[" + given.get("Code") + "]已使用" };
			}
			if (coupon == null || ECouponModule.ended(coupon))
			{
				return new Object[] { "false", "优惠券[" + given.get("Code") + "]已过期" };
			}
			if (!"1".equals(row.get("CutCount")))
			{
				return new Object[] { "false", "优惠券[" + given.get("Code") + "]可用张数不足" };
			}
			using.add(given);
		}
		if (using.isEmpty())
		{
			return new Object[] { "false", "请选择要使用的优惠券" };
		}
		for (Map<String, String> given : using)
		{
			given.put("IsUsed", "True");
			given.put("UseTime", ECouponModule.now());
			given.put("UserAccount", call.session.user);
		}
		return new Object[] { "true", "已使用" + using.size() + "张优惠券" };
	}
}
