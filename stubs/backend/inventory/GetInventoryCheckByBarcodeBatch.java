/*
 * Stand-in for the business backend: Inventory/GetInventoryCheckByBarcode_Batch, a goods item's
 * stock in a store as a new line of a stock check.
 */
package backend.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the store's Guid, the goods item's barcode, a batch number ("" for the first batch
 * with stock, or the stock in no batch when there is none). Answers [record of Id (the goods item's
 * Guid), Barcode, GoodsItemName, BatchNumber ("无" for no batch), InventoryNumber (the stock held),
 * CheckNumber (the same, to be corrected), Meno], or no items for an unknown goods item.
 */
public class GetInventoryCheckByBarcodeBatch implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return line(call, InventoryModule.row(call, "GoodsItem", "Barcode", call.arg(1).trim()));
	}

	static Object[] line(Call call, Map<String, String> goods) throws Exception
	{
		if (goods == null)
		{
			return new Object[0];
		}
		String store = call.arg(0).trim();
		String batch = call.arg(2).trim();
		if (batch.isEmpty() && !InventoryModule.batches(call, store, goods.get("Guid")).isEmpty())
		{
			batch = InventoryModule.batches(call, store, goods.get("Guid")).get(0);
		}
		String held = InventoryModule.text(batch.isEmpty() ? InventoryModule.unbatched(call, store, goods.get("Guid"))
				: InventoryModule.stock(call, store, goods.get("Guid"), batch));
		Map<String, String> line = new LinkedHashMap<String, String>();
		line.put("Id", goods.get("Guid"));
		line.put("Barcode", goods.get("Barcode"));
		line.put("GoodsItemName", goods.get("Name"));
		line.put("BatchNumber", batch.isEmpty() ? "无" : batch);
		line.put("InventoryNumber", held);
		line.put("CheckNumber", held);
		line.put("Meno", "");
		return new Object[] { State.record(line).toString() };
	}
}
