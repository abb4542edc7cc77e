/*
 * Stand-in for the business backend: ReturnConsume/GetReturnConsumeItem, the goods lines of a bill
 * to return.
 */
package backend.returnconsume;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the bill's Guid (its number, as GetReturnGoodsNoteByGuid gives it). Answers [record of
 * its lines (BillGoods): Id (place in the bill), GoodsItemId, GoodsItemName, Barcode (the goods
 * item's), Number bought, OldPrice, PaidMoney, PaidPoint, BatchNumber, UniqueNumbers, Meno]; no
 * rows for a bill not the caller's.
 */
public class GetReturnConsumeItem implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (ReturnConsumeModule.consume(call, call.arg(0)) != null)
		{
			int id = 0;
			for (Map<String, String> line : ReturnConsumeModule.lines(call, call.arg(0)))
			{
				Map<String, String> goods = call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Guid",
						ReturnConsumeModule.text(line.get("GoodsItemGuid")));
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("Id", String.valueOf(++id));
				row.put("GoodsItemId", ReturnConsumeModule.text(line.get("GoodsItemGuid")));
				row.put("GoodsItemName", ReturnConsumeModule.text(line.get("Name")));
				row.put("Barcode", goods == null ? "" : goods.get("Barcode"));
				row.put("Number", ReturnConsumeModule.text(line.get("Number")));
				row.put("OldPrice", ReturnConsumeModule.text(line.get("OldPrice")));
				row.put("PaidMoney", ReturnConsumeModule.text(line.get("PaidMoney")));
				row.put("PaidPoint", "0");
				row.put("BatchNumber", "");
				row.put("UniqueNumbers", "");
				row.put("Meno", goods == null ? "" : ReturnConsumeModule.text(goods.get("Meno")));
				rows.add(row);
			}
		}
		return new Object[] { State.record(rows, "Id", "GoodsItemId", "GoodsItemName", "Barcode", "Number", "OldPrice", "PaidMoney",
				"PaidPoint", "BatchNumber", "UniqueNumbers", "Meno").toString() };
	}
}
