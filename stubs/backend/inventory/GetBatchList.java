/*
 * Stand-in for the business backend: Inventory/GetBatchList, the batches of a goods item in stock in
 * a store, for returning or transferring.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the store's Guid, the goods item's Guid. Answers [record of Text, Value]: the batch
 * numbers with stock left, then no batch (Text "无", Value "").
 */
public class GetBatchList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> batch : InventoryModule.rows(call, "InventoryBatch", "ChainStoreGuid", call.arg(0).trim(), "GoodsItemGuid",
				call.arg(1).trim()))
		{
			if (InventoryModule.number(batch.get("Number")) > 0)
			{
				rows.add(text(batch.get("BatchNumber"), batch.get("BatchNumber")));
			}
		}
		rows.add(text("无", ""));
		return new Object[] { State.record(rows, "Text", "Value").toString() };
	}

	private static Map<String, String> text(String text, String value)
	{
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("Text", text);
		row.put("Value", value);
		return row;
	}
}
