/*
 * Stand-in for the business backend: Inventory/GetTransferItemByUnique, the goods item of a unique
 * code in stock in the out store, as a new line of a transfer order.
 */
package backend.inventory;

import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the out store's Guid, the unique code. Answers ["True", record of GoodsItemId,
 * GoodsItemName, Barcode, Number 1, BatchNumber, UniqueNumbers (the code)], or ["False", message]
 * when the code is not in stock (在库) in that store.
 */
public class GetTransferItemByUnique implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> unique = InventoryModule.row(call, "InventoryUnique", "UniqueNumber", call.arg(1).trim(), "ChainStoreGuid",
				call.arg(0).trim(), "Status", InventoryModule.IN_STOCK);
		if (unique == null)
		{
			return new Object[] { "False", "序列码[" + call.arg(1).trim() + "]不在该店面库存中！" };
		}
		Map<String, String> line = InventoryModule.view(call, unique);
		line.put("GoodsItemId", unique.get("GoodsItemGuid"));
		line.put("Number", "1");
		line.put("UniqueNumbers", unique.get("UniqueNumber"));
		return new Object[] { "True", State.record(java.util.Collections.singletonList(line), "GoodsItemId", "GoodsItemName", "Barcode", "Number",
				"BatchNumber", "UniqueNumbers").toString() };
	}
}
