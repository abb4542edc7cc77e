/*
 * Stand-in for the business backend: ECoupon/GetCoupon_ForConsume, the coupons a customer can
 * show at the till, found by a coupon's code, a phone number or a member.
 */
package backend.ecoupon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: goods item Guids (not used here), the code or mobile number, the member's Guid, the
 * amount to pay ("" when none). Finds the MemberCoupon rows whose Code or Mobile is the text, or
 * whose member has that Mobile or is the member named. Answers [record of Id (the row's Guid),
 * Title, EndDate (yyyy/MM/dd HH:mm:ss), EnabledCount, CouponValue, CouponType, MinConsumeValue,
 * FLAG ("1" usable, "0" not), Reason (why not)]; a coupon used, ended or above the amount is not
 * usable.
 */
public class GetCouponForConsume implements RpcAction
{
	private static final String[] COLUMNS = { "Id", "Title", "EndDate", "EnabledCount", "CouponValue", "CouponType",
			"MinConsumeValue", "FLAG", "Reason" };

	@Override
	public Object[] run(Call call) throws Exception
	{
		String text = call.arg(1).trim();
		String memberGuid = call.arg(2).trim();
		Map<String, String> owner = text.length() == 0 ? null
				: call.state.row("Member", "BusinessAccount", call.session.business, "Mobile", text);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> given : call.state.rows("MemberCoupon", "BusinessAccount", call.session.business))
		{
			String member = ECouponModule.value(given, "MemberGuid", "");
			boolean found = text.length() > 0 && (text.equals(given.get("Code")) || text.equals(given.get("Mobile")))
					|| owner != null && owner.get("Guid").equals(member)
					|| memberGuid.length() > 0 && memberGuid.equals(member);
			Map<String, String> coupon = ECouponModule.coupon(call, given.get("CouponGuid"));
			if (!found || coupon == null)
			{
				continue;
			}
			String minimum = ECouponModule.value(coupon, "MinConsumeValue", "0");
			String reason = "";
			if (Boolean.parseBoolean(given.get("IsUsed")))
			{
				reason = "该优惠券已使用";
			}
			else if (ECouponModule.ended(coupon))
			{
				reason = "该优惠券已过期";
			}
			else if (call.arg(3).trim().length() > 0 && Double.parseDouble(call.arg(3).trim()) < Double.parseDouble(minimum))
			{
				reason = "未满足最低消费金额";
			}
			String end = ECouponModule.value(coupon, "EndDate", "9999-12-31");
			Map<String, String> row = new java.util.LinkedHashMap<String, String>();
			row.put("Id", given.get("Guid"));
			row.put("Title", coupon.get("Title"));
			row.put("EndDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(
					new SimpleDateFormat("yyyy-MM-dd").parse(end.substring(0, Math.min(10, end.length())))).replace(" 00:00:00", " 23:59:59"));
			row.put("EnabledCount", "1");
			row.put("CouponValue", ECouponModule.value(coupon, "CouponValue", "0"));
			row.put("CouponType", ECouponModule.value(coupon, "CouponType", "1"));
			row.put("MinConsumeValue", minimum);
			row.put("FLAG", reason.length() == 0 ? "1" : "0");
			row.put("Reason", reason);
			rows.add(row);
		}
		return new Object[] { State.record(rows, COLUMNS).toString() };
	}
}
