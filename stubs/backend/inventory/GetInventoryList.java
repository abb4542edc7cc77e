/*
 * Stand-in for the business backend: Inventory/GetInventoryList, the stock of each goods item in
 * each store (库存).
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: first row, row count, condition (on ChainStoreId, Barcode, GoodsItemName ...).
 * Answers [record of GoodsItemGuid, GoodsItemName, Barcode, ChainStoreId, ChainStoreName, Number,
 * SellNumber, AlarmValue, total found].
 */
public class GetInventoryList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> stock : InventoryModule.rows(call, "Inventory"))
		{
			rows.add(InventoryModule.view(call, stock));
		}
		return InventoryModule.page(call, rows, "GoodsItemGuid", "GoodsItemName", "Barcode", "ChainStoreId", "ChainStoreName", "Number",
				"SellNumber", "AlarmValue");
	}
}
