/*
 * Stand-in for the business backend: Inventory/GetBatchListByGoodsItemGuid, as
 * Inventory/GetBatchListByBarcode for a goods item named by its Guid.
 */
package backend.inventory;

import backend.Call;
import backend.RpcAction;

/** Arguments: the store's Guid, the goods item's Guid. Answers as Inventory/GetBatchListByBarcode. */
public class GetBatchListByGoodsItemGuid implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return GetBatchListByBarcode.list(call, InventoryModule.goods(call, call.arg(1).trim()));
	}
}
