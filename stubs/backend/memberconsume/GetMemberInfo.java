/*
 * Stand-in for the business backend: MemberConsume/GetMemberInfo, the member a consume is for.
 */
package backend.memberconsume;

import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the member's Guid, the operator. Answers a one-row DataRecord with the member's card,
 * name, mobile, available value and points, its level and the level's goods discount
 * (GoodsPriceDiscount) and point rate (GoodsPointDiscount); no items for an unknown member.
 */
public class GetMemberInfo implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = MemberConsumeModule.member(call, call.arg(0));
		if (member == null)
		{
			return new Object[0];
		}
		Map<String, String> group = MemberConsumeModule.group(call, member);
		Map<String, String> row = new java.util.LinkedHashMap<String, String>();
		row.put("Guid", member.get("Guid"));
		row.put("CardId", member.get("CardId"));
		row.put("TrueName", member.get("TrueName"));
		row.put("Mobile", member.get("Mobile"));
		row.put("EnableValue", member.get("EnableValue"));
		row.put("EnablePoint", member.get("EnablePoint"));
		row.put("MemberGroupGuid", member.get("MemberGroupGuid"));
		row.put("GroupName", group == null ? "" : group.get("GroupName"));
		row.put("GoodsPriceDiscount", group == null ? "1" : group.get("DiscountRate"));
		row.put("GoodsPointDiscount", group == null ? "1" : group.get("PointRate"));
		return new Object[] { State.record(row).toString() };
	}
}
