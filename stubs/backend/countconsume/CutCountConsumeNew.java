/*
 * Stand-in for the business backend: CountConsume/CutCountConsumeNew, counts used from one member.
 */
package backend.countconsume;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the member's Guid, a record of Id (the MemberCount row), GoodsItemId, Count (the
 * counts to use), Meno, DeductStaffIds, IsAssignItems, RuleGuid, DurationTime. Takes each item's
 * counts from the member's row (Count 0 is unlimited and stays, unless the row is Limited: its
 * counts were added or used up), records a bill (BillType 5, its
 * Count the total used) in the journal Bill with a line per item (BillGoods: MemberCountGuid the
 * row, CountChange the counts taken from it, negative), one StaffDeduct row (BillNumber, GoodsItemGuid,
 * StaffGuid, IsAssign) per staff id of an item's comma-separated DeductStaffIds (IsAssign the
 * matching flag of IsAssignItems) and answers ["操作成功", bill number]; [message] and
 * nothing taken when the member is not the business's, a row is not the member's, a count is not
 * a positive whole number or more than the row holds.
 */
public class CutCountConsumeNew implements RpcAction
{
	static final String BILL_TYPE = "5";

	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public Object[] run(Call call) throws Exception
	{
		String business = call.session.business;
		Map<String, String> member = call.state.row("Member", "BusinessAccount", business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "会员不存在！" };
		}
		List<Map<String, String>> items = DataRecord.Parse(call.arg(1)).getRows();
		int total = 0;
		for (Map<String, String> item : items)
		{
			Map<String, String> count = call.state.row("MemberCount", "MemberGuid", member.get("Guid"), "Guid", item.get("Id"));
			if (count == null)
			{
				return new Object[] { "计次项目不存在！" };
			}
			if (!item.get("Count").matches("[0-9]+") || Integer.parseInt(item.get("Count")) <= 0)
			{
				return new Object[] { "使用次数输入有误！" };
			}
			int held = Integer.parseInt(count.get("Count"));
			if ((held != 0 || count.containsKey("Limited")) && Integer.parseInt(item.get("Count")) > held)
			{
				return new Object[] { count.get("GoodsItemName") + "剩余次数不足！" };
			}
			total += Integer.parseInt(item.get("Count"));
		}
		Map<String, String> bill = call.bill(new Date(), BILL_TYPE, member.get("Guid"), "0", "0", "0", items.isEmpty() ? "" : items.get(0).get("Meno"));
		bill.put("Count", String.valueOf(total));
		for (Map<String, String> item : items)
		{
			Map<String, String> count = call.state.row("MemberCount", "MemberGuid", member.get("Guid"), "Guid", item.get("Id"));
			int held = Integer.parseInt(count.get("Count"));
			int used = held != 0 ? Integer.parseInt(item.get("Count")) : 0;
			count.put("Count", String.valueOf(held - used));
			if (held != 0)
			{
				count.put("Limited", "True");
			}
			Map<String, String> line = call.line(bill, count.get("GoodsItemGuid"), count.get("GoodsItemName"), item.get("Count"));
			line.put("MemberCountGuid", count.get("Guid"));
			line.put("CountChange", String.valueOf(-used));
		}
		String number = bill.get("BillNumber");
		for (Map<String, String> item : items)
		{
			String ids = item.get("DeductStaffIds") == null ? "" : item.get("DeductStaffIds");
			String[] assigned = (item.get("IsAssignItems") == null ? "" : item.get("IsAssignItems")).split(",");
			String[] staff = ids.length() == 0 ? new String[0] : ids.split(",");
			for (int i = 0; i < staff.length; i++)
			{
				Map<String, String> commission = new LinkedHashMap<String, String>();
				commission.put("BillNumber", number);
				commission.put("GoodsItemGuid", item.get("GoodsItemId"));
				commission.put("StaffGuid", staff[i].trim());
				commission.put("IsAssign", i < assigned.length ? assigned[i].trim() : "false");
				call.state.table("StaffDeduct").add(commission);
			}
		}
		return new Object[] { "操作成功", number };
	}
}
