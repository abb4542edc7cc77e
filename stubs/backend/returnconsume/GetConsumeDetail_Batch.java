/*
 * Stand-in for the business backend: BusinessCenter/GetConsumeDetail_Batch, the goods lines of a
 * consume bill for a return or undo receipt.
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
 * Argument: the bill number. Answers [record of the caller's bill's lines (BillGoods): Barcode (the
 * goods item's), GoodItem (name), Number]; no rows for a bill not the caller's.
 */
public class GetConsumeDetail_Batch implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (call.state.row("Bill", "BusinessAccount", call.session.business, "BillNumber", call.arg(0).trim()) != null)
		{
			for (Map<String, String> line : ReturnConsumeModule.lines(call, call.arg(0)))
			{
				Map<String, String> goods = call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Guid",
						ReturnConsumeModule.text(line.get("GoodsItemGuid")));
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("Barcode", goods == null ? "" : goods.get("Barcode"));
				row.put("GoodItem", ReturnConsumeModule.text(line.get("Name")));
				row.put("Number", ReturnConsumeModule.text(line.get("Number")));
				rows.add(row);
			}
		}
		return new Object[] { State.record(rows, "Barcode", "GoodItem", "Number").toString() };
	}
}
