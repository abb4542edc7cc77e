/*
 * Stand-in for the business backend: ECoupon/GetStoreCanSendCoupon, the coupons the caller's
 * store may send now.
 */
package backend.ecoupon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * No arguments. A coupon may be sent while it has not ended and, when it has a LimitedCount, fewer
 * than that were sent. Answers [record of id (the coupon's Guid), text (its Title)], or [""] when
 * there is none.
 */
public class GetStoreCanSendCoupon implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> coupon : call.state.rows("Coupon", "BusinessAccount", call.session.business))
		{
			int limited = ECouponModule.number(coupon, "LimitedCount");
			if (ECouponModule.ended(coupon) || limited > 0 && ECouponModule.number(coupon, "SendCount") >= limited)
			{
				continue;
			}
			Map<String, String> row = new java.util.LinkedHashMap<String, String>();
			row.put("id", coupon.get("Guid"));
			row.put("text", coupon.get("Title"));
			rows.add(row);
		}
		return new Object[] { rows.isEmpty() ? "" : State.record(rows, "id", "text").toString() };
	}
}
