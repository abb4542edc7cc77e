/*
 * Stand-in for the business backend: MemberList/sendCount, which gives counts of goods items
 * (计次) to members.
 */
package backend.memberlist;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: mode and condition (see MemberListModule), a record of GoodsItemId, Count,
 * GoodsItemName, DurationTime ("" for no end). Adds each item's count to each member's row of
 * MemberCount for that item and end date (a new row when it has none); answers ["true", message],
 * or ["false", message] when no member is selected. An empty record, an item not of the business
 * or a count that is not a positive whole number is refused.
 */
public class SendCount implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> items = call.arg(2).length() == 0 ? null : DataRecord.Parse(call.arg(2)).getRows();
		if (items == null || items.isEmpty())
		{
			throw new ServiceError("赠送消费项目不能为空");
		}
		for (Map<String, String> item : items)
		{
			if (call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Guid", item.get("GoodsItemId")) == null)
			{
				throw new ServiceError("消费项目不存在");
			}
			if (!item.get("Count").matches("[0-9]+") || Integer.parseInt(item.get("Count")) <= 0)
			{
				throw new ServiceError("赠送次数输入有误");
			}
		}
		List<Map<String, String>> members = MemberListModule.targets(call);
		if (members.isEmpty())
		{
			return new Object[] { "false", "没有符合条件的会员" };
		}
		for (Map<String, String> member : members)
		{
			for (Map<String, String> item : items)
			{
				Map<String, String> count = call.state.row("MemberCount", "MemberGuid", member.get("Guid"), "GoodsItemGuid",
						item.get("GoodsItemId"), "DurationTime", item.get("DurationTime"));
				if (count == null)
				{
					count = MemberListModule.newRow("MemberGuid", member.get("Guid"), "GoodsItemGuid", item.get("GoodsItemId"),
							"GoodsItemName", item.get("GoodsItemName"), "Count", "0", "DurationTime", item.get("DurationTime"));
					call.state.table("MemberCount").add(count);
				}
				count.put("Count", MemberListModule.add(count, "Count", new BigDecimal(item.get("Count")), 0));
			}
		}
		return new Object[] { "true", "已为" + members.size() + "位会员赠送次数" };
	}
}
