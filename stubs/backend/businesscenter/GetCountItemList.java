/*
 * Stand-in for the business backend: BillManagement/GetCountItemList, the goods of one bill that
 * added counts to a member.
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
 * Argument: the bill's number (the Id of the member's added-count records). Answers [record of
 * GoodsName, Count, GoodsPrice, PaidPrice, Point of the bill's lines in BillGoods] for the
 * business's bill, or [] when there is no such bill.
 */
public class GetCountItemList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String number = call.arg(0).trim();
		if (call.state.row("Bill", "BusinessAccount", call.session.business, "BillNumber", number) == null)
		{
			return new Object[0];
		}
		List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
		for (Map<String, String> line : call.state.rows("BillGoods", "BillNumber", number))
		{
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("GoodsName", line.get("Name"));
			row.put("Count", line.get("Number"));
			row.put("GoodsPrice", line.get("OldPrice"));
			row.put("PaidPrice", line.get("PaidMoney"));
			row.put("Point", line.get("Point") == null ? "0" : line.get("Point"));
			lines.add(row);
		}
		return new Object[] { State.record(lines, "GoodsName", "Count", "GoodsPrice", "PaidPrice", "Point").toString() };
	}
}
