/*
 * Stand-in for the business backend: Inventory/EditStatus_Batch, a transfer order shipped (发货) by
 * its out store or received (收货) by its in store; the stock moves.
 */
package backend.inventory;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the order's Id, the new status: "1" ships an order waiting for it (the caller works in
 * the out store): each item's number leaves the out store's stock (and batch), its unique codes
 * become 调拨中; "2" receives a shipped order (the caller works in the in store): the numbers join
 * the in store's stock and batches, the codes are in stock (在库) there. Answers ["True"], or
 * ["False", message] and nothing changed otherwise.
 */
public class EditStatusBatch implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> order = InventoryModule.row(call, "Transfer", "Id", call.arg(0).trim());
		if (order == null)
		{
			return new Object[] { "False", "调拨单不存在！" };
		}
		String store = call.store().get("Guid");
		boolean ship = call.arg(1).trim().equals("1") && order.get("Status").equals("0") && store.equals(order.get("OutChainStoreGuid"));
		boolean receive = call.arg(1).trim().equals("2") && order.get("Status").equals("1") && store.equals(order.get("InChainStoreGuid"));
		if (!ship && !receive)
		{
			return new Object[] { "False", "不能进行该操作！" };
		}
		for (Map<String, String> item : call.state.rows("TransferItem", "TransferId", order.get("Id")))
		{
			if (ship && InventoryModule.number(item.get("Number")) > InventoryModule.stock(call, store, item.get("GoodsItemGuid"),
					item.get("BatchNumber")))
			{
				return new Object[] { "False", InventoryModule.view(call, item).get("GoodsItemName") + "的库存不足！" };
			}
		}
		for (Map<String, String> item : call.state.rows("TransferItem", "TransferId", order.get("Id")))
		{
			double number = InventoryModule.number(item.get("Number"));
			InventoryModule.move(call, store, item.get("GoodsItemGuid"), item.get("BatchNumber"), ship ? -number : number);
			for (String code : InventoryModule.codes(item.get("UniqueNumbers")))
			{
				Map<String, String> unique = InventoryModule.row(call, "InventoryUnique", "UniqueNumber", code);
				unique.put("ChainStoreGuid", store);
				unique.put("Status", ship ? "调拨中" : InventoryModule.IN_STOCK);
				InventoryModule.note(call, code, order.get("BillNumber"), ship ? "调拨发货" : "调拨收货", store, item.get("Meno"));
			}
		}
		order.put("Status", ship ? "1" : "2");
		return new Object[] { "True", "操作成功" };
	}
}
