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
 * Arguments: the member's Guid, the page (from 0), the page size, a filter (unused). The member's
 * consumption bills of the journal Bill (BillType 6 consume, 1 quick consume, 3 value deduction,
 * 5 count consume), newest first. Answers [record of BillNumber, Way, TotalPaid, Money, Point,
 * OperateTime, IsUndo, Meno, the page's rows; the number of all such bills].
 */
public class GetConsumeRecordForAndroid implements RpcAction
{
	private static final String[][] WAYS = { { "6", "消费收银" }, { "1", "快速消费" }, { "3", "储值扣费" }, { "5", "计次消费" } };

	@Override
	public Object[] run(Call call) throws Exception
	{
		int page = Integer.parseInt(call.arg(1).trim());
		int size = Integer.parseInt(call.arg(2).trim());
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
					String undo = bill.get("UndoTime");
					row.put("IsUndo", String.valueOf(undo != null && undo.length() > 0));
					row.put("Meno", bill.get("Meno") == null ? "" : bill.get("Meno"));
					bills.add(row);
				}
			}
		}
		bills.sort((a, b) -> b.get("OperateTime").compareTo(a.get("OperateTime")));
		List<Map<String, String>> shown = bills.subList(Math.min(page * size, bills.size()), Math.min((page + 1) * size, bills.size()));
		return new Object[] {
				State.record(shown, "BillNumber", "Way", "TotalPaid", "Money", "Point", "OperateTime", "IsUndo", "Meno").toString(),
				String.valueOf(bills.size()) };
	}
}
