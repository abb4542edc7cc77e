/*
 * Stand-in for the business backend: Inventory/GetTransferByGoodsItemGuid, as
 * Inventory/GetTransferByBarcode for a goods item named by its Guid.
 */
package backend.inventory;

import backend.Call;
import backend.RpcAction;

/** Argument: the goods item's Guid. Answers as Inventory/GetTransferByBarcode. */
public class GetTransferByGoodsItemGuid implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return GetTransferByBarcode.line(InventoryModule.goods(call, call.arg(0).trim()));
	}
}
