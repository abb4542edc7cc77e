/*
 * Stand-in for the business backend: BillManagement/GetBillManagementList, one page of the
 * business's bills of one kind (table Bill) for the bill management lists.
 */
package backend.billmanagement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * The columns include how a consume bill was paid (Paid..., "" where the bill does not say).
 * Arguments: bill type, search record (empty, or the one-row DataRecord of the search screen:
 * BillNumber, UserAccount, Meno, StartTime, EndTime are applied), first row, row count. Bills
 * that were undone are left out; the latest OperateTime comes first. Answers [record of the page's bills,
 * total of the bills found].
 */
public class GetBillManagementList implements RpcAction
{
	static final String[] COLUMNS = { "Id", "BillNumber", "Way", "TotalMoney", "TotalPaid", "Point", "OperateTime", "Meno", "UserAccount",
			"PaidMoney", "PaidValue", "PaidPoint", "PaidCard", "PaidOther", "PaidCoupon", "PaidThirdpay" };

	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> search = null;
		if (call.arg(1).trim().length() > 0)
		{
			List<Map<String, String>> rows = DataRecord.Parse(call.arg(1)).getRows();
			search = rows.isEmpty() ? null : rows.get(0);
		}
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "BillType", call.arg(0).trim()))
		{
			String undone = bill.get("UndoTime");
			if ((undone == null || undone.length() == 0) && meets(bill, search))
			{
				int at = 0;
				while (at < found.size() && found.get(at).get("OperateTime").compareTo(bill.get("OperateTime")) > 0)
				{
					at++;
				}
				found.add(at, listed(bill));
			}
		}
		int first = Math.max(0, call.intArg(2, 0));
		int count = Math.max(0, call.intArg(3, found.size()));
		List<Map<String, String>> page = new ArrayList<Map<String, String>>();
		for (int i = first; i < found.size() && i - first < count; i++)
		{
			page.add(found.get(i));
		}
		return new Object[] { State.record(page, COLUMNS).toString(), String.valueOf(found.size()) };
	}

	/** The bill as the lists show it: its number is its Id. */
	static Map<String, String> listed(Map<String, String> bill)
	{
		Map<String, String> row = new java.util.LinkedHashMap<String, String>(bill);
		row.put("Id", bill.get("BillNumber"));
		return row;
	}

	private static boolean meets(Map<String, String> bill, Map<String, String> search)
	{
		if (search == null)
		{
			return true;
		}
		String time = value(bill, "OperateTime");
		return contains(bill, search, "BillNumber") && contains(bill, search, "UserAccount") && contains(bill, search, "Meno")
				&& (value(search, "StartTime").length() == 0 || day(time).compareTo(day(value(search, "StartTime"))) >= 0)
				&& (value(search, "EndTime").length() == 0 || day(time).compareTo(day(value(search, "EndTime"))) <= 0);
	}

	private static boolean contains(Map<String, String> bill, Map<String, String> search, String column)
	{
		return value(bill, column).contains(value(search, column).trim());
	}

	private static String value(Map<String, String> row, String column)
	{
		return row.get(column) == null ? "" : row.get(column);
	}

	/** yyyy-M-d (the search screen writes no zero padding) or yyyy-MM-dd ... as yyyy-MM-dd. */
	private static String day(String time)
	{
		String[] parts = time.trim().split("[ T]")[0].split("-");
		if (parts.length < 3)
		{
			return time;
		}
		return String.format("%s-%02d-%02d", parts[0], Integer.valueOf(parts[1]), Integer.valueOf(parts[2]));
	}
}
