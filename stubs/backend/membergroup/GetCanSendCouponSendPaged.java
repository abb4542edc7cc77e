/*
 * Stand-in for the business backend: MemberGroup/GetCanSendCouponSendPaged, the coupons of the
 * caller's business that can still be given, a page at a time.
 */
package backend.membergroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: page index (from 0) and page size. A coupon can be given while it has not ended
 * (EndDate empty or today or later) and, when it has a LimitedCount, fewer than that were sent.
 * Answers [count, record] of the page's rows: Id (the coupon's Guid), Title, CouponType,
 * StartDate, EndDate, LimitedCount, SendCount; count is the number of all such
 * coupons.
 */
public class GetCanSendCouponSendPaged implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> coupon : call.state.rows("Coupon", "BusinessAccount", call.session.business))
		{
			String end = MemberGroupModule.value(coupon, "EndDate", "");
			String limited = MemberGroupModule.value(coupon, "LimitedCount", "");
			String sent = MemberGroupModule.value(coupon, "SendCount", "0");
			if (end.length() > 0 && end.substring(0, Math.min(10, end.length())).compareTo(today) < 0)
			{
				continue;
			}
			if (limited.length() > 0 && Double.parseDouble(limited) > 0 && Double.parseDouble(sent) >= Double.parseDouble(limited))
			{
				continue;
			}
			rows.add(MemberGroupModule.newRow("Id", coupon.get("Guid"), "Title", coupon.get("Title"),
					"CouponType", MemberGroupModule.value(coupon, "CouponType", "1"),
					"StartDate", MemberGroupModule.value(coupon, "StartDate", ""), "EndDate", end,
					"LimitedCount", limited, "SendCount", sent));
		}
		Object[] answer = MemberGroupModule.list(GetGoodsItemPaged.page(rows, call.intArg(0, 0), call.intArg(1, Integer.MAX_VALUE)),
				"Id", "Title", "CouponType", "StartDate", "EndDate", "LimitedCount", "SendCount");
		answer[0] = String.valueOf(rows.size());
		return answer;
	}
}
