/*
 * Stand-in for the business backend: Inventory/GetProcurementByGoodsItemsGuid, a goods item as a
 * new line of a purchase order, found by its Guid.
 */
package backend.inventory;

import backend.Call;
import backend.RpcAction;

/** Argument: the goods item's Guid. Answers as Inventory/GetProcurementByBarcode. */
public class GetProcurementByGoodsItemsGuid implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return GetProcurementByBarcode.line(call, InventoryModule.goods(call, call.arg(0).trim()));
	}
}
