/*
 * Stand-in for the business backend: Inventory/GetBatchListByBarcode, the batches of a goods item
 * in stock in a store, for a stock check.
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
 * Arguments: the store's Guid, the goods item's barcode. Answers [record of Value (a batch number
 * with stock left)], or no items when the business has no goods item of that barcode.
 */
public class GetBatchListByBarcode implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return list(call, InventoryModule.row(call, "GoodsItem", "Barcode", call.arg(1).trim()));
	}

	static Object[] list(Call call, Map<String, String> goods) throws Exception
	{
		if (goods == null)
		{
			return new Object[0];
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String batch : InventoryModule.batches(call, call.arg(0).trim(), goods.get("Guid")))
		{
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("Value", batch);
			rows.add(row);
		}
		return new Object[] { State.record(rows, "Value").toString() };
	}
}
