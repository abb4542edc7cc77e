/*
 * Stand-in for the business backend: Inventory/GetInventoryBatchByGoodsItem, a goods item's batches
 * in each store.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: first row, row count, condition (on Barcode ...). Answers [record of BatchNumber,
 * ChainStoreName, TotalNumber, Number, SellNumber, total found].
 */
public class GetInventoryBatchByGoodsItem implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> batch : InventoryModule.rows(call, "InventoryBatch"))
		{
			rows.add(InventoryModule.view(call, batch));
		}
		return InventoryModule.page(call, rows, "BatchNumber", "ChainStoreName", "TotalNumber", "Number", "SellNumber");
	}
}
