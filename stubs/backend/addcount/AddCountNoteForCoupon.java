/*
 * Stand-in for the business backend: AddCount/AddCountNoteForCoupon, counts of goods items added
 * to a member once paid.
 */
package backend.addcount;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the member's Guid, a record of the items (GoodsItemGuid, GoodsItemName, Count,
 * TotalMoney, TotalPoint: the points it earns, durationTime "" or yyyy-MM-dd, DeductStaffIds: the
 * Guids of the staff earning a commission on it, comma-separated ...), the paid note (see
 * AddCountModule.refusal; its meno is the bill's; its TotalPoint column carries the points paid),
 * the amount paid, the coupons used. Raises the member's MemberCount rows by each item's counts,
 * takes the stored value and points paid, records the bill (BillType 4, its TotalMoney the items'
 * sum, its Point the items' TotalPoint, given to the member) and each item's commission staff (table StaffDeduct: BillNumber,
 * GoodsItemGuid, StaffGuid) and answers [True, "操作成功", bill number, "", "", "", time]; [False,
 * message, ...] changing nothing when the member or an item is unknown, a count is not a positive
 * whole number, an end date is not a date, or the payment cannot be taken. A part paid through an
 * outside card app or wallet waits in an unpaid order (see AddCountModule.held).
 */
public class AddCountNoteForCoupon implements RpcAction
{
	/** The Kind of the order a part paid through an outside card app or wallet waits on (see AddCountModule.held). */
	static final String KIND = "AddCount/AddCountNoteForCoupon";

	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return AddCountModule.refused("会员不存在！");
		}
		List<Map<String, String>> items = DataRecord.Parse(call.arg(1)).getRows();
		if (items.isEmpty())
		{
			return AddCountModule.refused("没有选择计次项目！");
		}
		BigDecimal total = BigDecimal.ZERO;
		BigDecimal point = BigDecimal.ZERO;
		for (Map<String, String> item : items)
		{
			if (goods(call, item) == null)
			{
				return AddCountModule.refused("计次项目不存在！");
			}
			if (item.get("Count") == null || !item.get("Count").matches("[0-9]+") || Integer.parseInt(item.get("Count")) <= 0)
			{
				return AddCountModule.refused("次数输入有误！");
			}
			if (!end(item).matches("|[0-9]{4}-[0-9]{2}-[0-9]{2}"))
			{
				return AddCountModule.refused("有效期输入有误！");
			}
			total = total.add(AddCountModule.number(item.get("TotalMoney")));
			point = point.add(AddCountModule.number(item.get("TotalPoint")));
		}
		List<Map<String, String>> paidRows = DataRecord.Parse(call.arg(2)).getRows();
		Map<String, String> paid = paidRows.isEmpty() ? new java.util.HashMap<String, String>() : paidRows.get(0);
		String refusal = AddCountModule.refusal(call, member, paid);
		if (refusal != null)
		{
			return AddCountModule.refused(refusal);
		}
		Object[] held = AddCountModule.held(call, KIND, member, paid, total);
		if (held != null)
		{
			return held;
		}

		AddCountModule.pay(call, member, paid);
		Map<String, String> bill = AddCountModule.bill(call, member, total, AddCountModule.number(call.arg(3)), point, items.size(),
				paid);
		for (Map<String, String> item : items)
		{
			AddCountModule.raise(call, bill, goods(call, item), Integer.parseInt(item.get("Count")), end(item));
			String staffs = item.get("DeductStaffIds") == null ? "" : item.get("DeductStaffIds").trim();
			for (String staff : staffs.length() == 0 ? new String[0] : staffs.split(","))
			{
				Map<String, String> deduct = new LinkedHashMap<String, String>();
				deduct.put("BillNumber", bill.get("BillNumber"));
				deduct.put("GoodsItemGuid", goods(call, item).get("Guid"));
				deduct.put("StaffGuid", staff.trim());
				call.state.table("StaffDeduct").add(deduct);
			}
		}
		return AddCountModule.done(bill);
	}

	/** The business's goods item of the row (GoodsItemGuid, else Id), or null. */
	private static Map<String, String> goods(Call call, Map<String, String> item)
	{
		String guid = item.get("GoodsItemGuid") != null && item.get("GoodsItemGuid").length() > 0 ? item.get("GoodsItemGuid") : item.get("Id");
		return guid == null ? null : call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Guid", guid);
	}

	private static String end(Map<String, String> item)
	{
		return item.get("durationTime") == null ? "" : item.get("durationTime").trim();
	}
}
