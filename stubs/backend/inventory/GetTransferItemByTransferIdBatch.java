/*
 * Stand-in for the business backend: Inventory/GetTransferItemByTransferId_Batch, one transfer order
 * with its items.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the order's Id, 0. Answers [record of the order (as Inventory/GetTransferPaged lists
 * it), record of its items: GoodsItemId, GoodsItemName, Barcode, Number, BatchNumber, UniqueNumbers,
 * Meno], or no items for an order that is not the business's.
 */
public class GetTransferItemByTransferIdBatch implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> order = InventoryModule.row(call, "Transfer", "Id", call.arg(0).trim());
		if (order == null)
		{
			return new Object[0];
		}
		List<Map<String, String>> headers = new ArrayList<Map<String, String>>();
		headers.add(GetTransferPaged.row(call, order, call.store().get("Guid")));
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Map<String, String> item : call.state.rows("TransferItem", "TransferId", order.get("Id")))
		{
			Map<String, String> row = InventoryModule.view(call, item);
			row.put("GoodsItemId", item.get("GoodsItemGuid"));
			items.add(row);
		}
		return new Object[] {
				State.record(headers, "Id", "BillNumber", "Status", "OutChainStoreId", "OutChainStoreName", "InChainStoreId", "InChainStoreName",
						"TransfeTime", "Meno").toString(),
				State.record(items, "GoodsItemId", "GoodsItemName", "Barcode", "Number", "BatchNumber", "UniqueNumbers", "Meno").toString() };
	}
}
