/*
 * Stand-in for the business backend: BusinessCenter/GetConsumeRecordForAndroid, one page of a
 * member's consumption bills for the member information centre.
 */
package backend.businesscenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the member's Guid, the offset of the page's first row, the page size, a filter
 * (unused). The member's consumption bills of the journal Bill (BillType 6 consume, 1 quick
 * consume, 3 value deduction, 5 count consume), newest first. Answers [record of BillNumber, Way,
 * TotalPaid, Money, Point, OperateTime, IsUndo, Meno and the parts paid (PaidMoney, PaidValue,
 * PaidPoint, PaidCard, PaidOther, PaidCoupon, PaidThirdpay; 0 when the bill has none), the page's
 * rows; the number of all such bills].
 */
public class GetConsumeRecordForAndroid implements RpcAction
{
	private static final String[] PARTS = { "PaidMoney", "PaidValue", "PaidPoint", "PaidCard", "PaidOther", "PaidCoupon", "PaidThirdpay" };

	private static final String[][] WAYS = { { "6", "消费收银" }, { "1", "快速消费" }, { "3", "储值扣费" }, { "5", "计次消费" } };

	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> bills = new ArrayList<Map<String, String>>();
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "MemberGuid", call.arg(0).trim()))
		{
			for (String[] way : WAYS)
			{
				if (way[0].equals(bill.get("BillType")))
				{
					Map<String, String> row = new LinkedHashMap<String, String>(bill);
					row.put("Way", way[1]);
					row.put("Money", bill.get("TotalPaid"));
					row.put("TotalPaid", bill.get("TotalMoney"));
					row.put("IsUndo", undone(bill));
					row.put("Meno", bill.get("Meno") == null ? "" : bill.get("Meno"));
					for (String part : PARTS)
					{
						row.put(part, bill.get(part) == null || bill.get(part).length() == 0 ? "0" : bill.get(part));
					}
					bills.add(row);
				}
			}
		}
		return page(call, bills, "BillNumber", "Way", "TotalPaid", "Money", "Point", "OperateTime", "IsUndo", "Meno", "PaidMoney", "PaidValue",
				"PaidPoint", "PaidCard", "PaidOther", "PaidCoupon", "PaidThirdpay");
	}

	/**
	 * The answer of a member's record list: [record of the columns of the rows, newest first
	 * (OperateTime), from the offset arg(1) on, at most arg(2) of them; the number of all rows].
	 */
	static Object[] page(Call call, List<Map<String, String>> rows, String... columns) throws Exception
	{
		int from = Integer.parseInt(call.arg(1).trim());
		int size = Integer.parseInt(call.arg(2).trim());
		rows.sort((a, b) -> b.get("OperateTime").compareTo(a.get("OperateTime")));
		List<Map<String, String>> shown = rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
		return new Object[] { State.record(shown, columns).toString(), String.valueOf(rows.size()) };
	}

	/** Whether the bill was undone. */
	static String undone(Map<String, String> bill)
	{
		String undo = bill.get("UndoTime");
		return String.valueOf(undo != null && undo.length() > 0);
	}
}
