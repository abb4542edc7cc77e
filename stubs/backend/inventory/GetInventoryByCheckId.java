/*
 * Stand-in for the business backend: Inventory/GetInventoryByCheckId, the lines of one stock check.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the check's Id. Answers [record of GoodsItemName, Barcode, BatchNumber, InventoryNumber,
 * CheckNumber, Meno]; no lines for a check that is not the business's.
 */
public class GetInventoryByCheckId implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (InventoryModule.row(call, "InventoryCheck", "Id", call.arg(0).trim()) != null)
		{
			for (Map<String, String> item : call.state.rows("InventoryCheckItem", "CheckId", call.arg(0).trim()))
			{
				rows.add(InventoryModule.view(call, item));
			}
		}
		return new Object[] { State.record(rows, "GoodsItemName", "Barcode", "BatchNumber", "InventoryNumber", "CheckNumber", "Meno").toString() };
	}
}
