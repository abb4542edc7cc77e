/*
 * Stand-in for the business backend: BusinessCenter/GetConsumeDetail, the goods of one of a
 * member's consumption bills.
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
 * Argument: the bill number. Answers [record of GoodItem, Number, OldPrice, PaidMoney, Point of
 * the bill's lines in BillGoods] for the business's bill, or [""] when there is no such bill.
 */
public class GetConsumeDetail implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String number = call.arg(0).trim();
		if (call.state.row("Bill", "BusinessAccount", call.session.business, "BillNumber", number) == null)
		{
			return new Object[] { "" };
		}
		List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
		for (Map<String, String> line : call.state.rows("BillGoods", "BillNumber", number))
		{
			Map<String, String> row = new LinkedHashMap<String, String>(line);
			row.put("GoodItem", line.get("Name"));
			if (row.get("Point") == null)
			{
				row.put("Point", "0");
			}
			lines.add(row);
		}
		return new Object[] { State.record(lines, "GoodItem", "Number", "OldPrice", "PaidMoney", "Point").toString() };
	}
}
