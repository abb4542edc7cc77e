/*
 * Stand-in for the business backend: Inventory/GetProcurementInfoByProcureId_Batch, the lines of
 * one purchase order.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the order's Id. Answers [record of Id (the goods item's Guid), Barcode, GoodsItemName,
 * ChainStoreId, ChainStoreName, Number, BatchNumber, UniqueNumbers, Meno]; no lines for an order
 * that is not the business's.
 */
public class GetProcurementInfoByProcureIdBatch implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Map<String, String> order = InventoryModule.row(call, "Procurement", "Id", call.arg(0).trim());
		if (order != null)
		{
			for (Map<String, String> item : call.state.rows("ProcurementItem", "ProcureId", order.get("Id")))
			{
				Map<String, String> row = InventoryModule.view(call, item);
				row.put("Id", item.get("GoodsItemGuid"));
				rows.add(row);
			}
		}
		return new Object[] { State.record(rows, "Id", "Barcode", "GoodsItemName", "ChainStoreId", "ChainStoreName", "Number", "BatchNumber",
				"UniqueNumbers", "Meno").toString() };
	}
}
