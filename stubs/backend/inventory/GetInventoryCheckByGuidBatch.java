/*
 * Stand-in for the business backend: Inventory/GetInventoryCheckByGuid_Batch, as
 * Inventory/GetInventoryCheckByBarcode_Batch for a goods item named by its Guid.
 */
package backend.inventory;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the store's Guid, the goods item's Guid, a batch number. Answers as
 * Inventory/GetInventoryCheckByBarcode_Batch.
 */
public class GetInventoryCheckByGuidBatch implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return GetInventoryCheckByBarcodeBatch.line(call, InventoryModule.goods(call, call.arg(1).trim()));
	}
}
