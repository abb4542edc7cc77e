/*
 * Stand-in for the business backend: MemberGroup/SaveMemberGroupCoupon, the coupons (电子券) a
 * member of the level is given when joining it.
 */
package backend.membergroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the level's Guid and a record of MemberGroupId, couponGuid, Count. Replaces the
 * level's coupons with the record's rows; answers ["true", message], or ["false", message] when
 * there is no such level, a coupon is unknown or a count is not a whole number above zero
 * (nothing is changed then).
 */
public class SaveMemberGroupCoupon implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String guid = call.arg(0);
		if (MemberGroupModule.group(call, guid) == null)
		{
			return new Object[] { "false", "会员级别不存在" };
		}
		List<Map<String, String>> coupons = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : MemberGroupModule.rows(call.arg(1)))
		{
			Map<String, String> coupon = call.state.row("Coupon", "BusinessAccount", call.session.business, "Guid",
					MemberGroupModule.value(row, "couponGuid", ""));
			if (coupon == null)
			{
				return new Object[] { "false", "电子劵不存在" };
			}
			BigDecimal count;
			try
			{
				count = new BigDecimal(MemberGroupModule.value(row, "Count", "0"));
			}
			catch (NumberFormatException e)
			{
				count = BigDecimal.ZERO;
			}
			if (count.signum() <= 0 || count.stripTrailingZeros().scale() > 0)
			{
				return new Object[] { "false", "电子劵数量必须大于0" };
			}
			coupons.add(MemberGroupModule.newRow("MemberGroupGuid", guid, "CouponGuid", coupon.get("Guid"), "Count",
					MemberGroupModule.plain(count)));
		}
		MemberGroupModule.removeRows(call, "MemberGroupCoupon", guid);
		call.state.table("MemberGroupCoupon").addAll(coupons);
		return new Object[] { "true", "保存成功" };
	}
}
