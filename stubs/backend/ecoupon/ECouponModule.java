/*
 * Stand-in for the business backend: the RPC module ECoupon (电子优惠券: the coupons a store may
 * send, sending them to phone numbers, finding a customer's coupons and using them).
 */
package backend.ecoupon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import backend.Call;
import backend.Registry;

/**
 * Tables: Coupon (Guid, Title, CouponType, CouponValue, MinConsumeValue, EndDate, LimitedCount,
 * SendCount) and MemberCoupon, one row per coupon given (Guid, MemberGuid, Mobile, CouponGuid,
 * Title, Code, SendTime, IsUsed, UseTime, UserAccount), which MemberList/SendCoupon fills too.
 */
public class ECouponModule
{
	public static void register(Registry registry)
	{
		registry.add("ECoupon/GetStoreCanSendCoupon", new GetStoreCanSendCoupon());
		registry.add("ECoupon/SendCoupon", new SendCoupon());
		registry.add("ECoupon/GetCoupon_ForConsume", new GetCouponForConsume());
		registry.add("ECoupon/UseCoupon", new UseCoupon());
		registry.add("ECoupon/SendCouponByGuidOrMobile", new SendCouponByGuidOrMobile());
	}

	static String value(Map<String, String> row, String column, String fallback)
	{
		String text = row.get(column);
		return text == null || text.trim().length() == 0 ? fallback : text.trim();
	}

	static int number(Map<String, String> row, String column)
	{
		return (int) Double.parseDouble(value(row, column, "0"));
	}

	/**
	 * Whether the coupon has ended (EndDate before today).
	 */
	static boolean ended(Map<String, String> coupon)
	{
		String end = value(coupon, "EndDate", "");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return end.length() > 0 && end.substring(0, Math.min(10, end.length())).compareTo(today) < 0;
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, String> coupon(Call call, String guid)
	{
		return call.state.row("Coupon", "BusinessAccount", call.session.business, "Guid", guid);
	}
}
