/*
 * Stand-in for the business backend: MemberGroup/GetMemberCouponRuleByTypeId, the coupons a
 * member level gives, a page at a time.
 */
package backend.membergroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the level's Guid, page index (from 0) and page size. Answers [count, record] of the
 * page's rows: MemberGroupGuid, CouponGuid, Title, Count; count is the number of all the
 * level's coupons.
 */
public class GetMemberCouponRuleByTypeId implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (MemberGroupModule.group(call, call.arg(0)) != null)
		{
			for (Map<String, String> given : call.state.rows("MemberGroupCoupon", "MemberGroupGuid", call.arg(0)))
			{
				Map<String, String> coupon = call.state.row("Coupon", "BusinessAccount", call.session.business, "Guid",
						given.get("CouponGuid"));
				Map<String, String> row = MemberGroupModule.newRow("Title", coupon == null ? "" : coupon.get("Title"));
				row.putAll(given);
				rows.add(row);
			}
		}
		Object[] answer = MemberGroupModule.list(GetGoodsItemPaged.page(rows, call.intArg(1, 0), call.intArg(2, Integer.MAX_VALUE)),
				"MemberGroupGuid", "CouponGuid", "Title", "Count");
		answer[0] = String.valueOf(rows.size());
		return answer;
	}
}
