/*
 * Stand-in for the business backend: Inventory/GetAllUniqueByGoodsItem, a goods item's unique codes.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: first row, row count, condition (on Barcode ...). Answers [record of UniqueNumber,
 * ChainStoreName, Status, BatchNumber, total found].
 */
public class GetAllUniqueByGoodsItem implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> unique : InventoryModule.rows(call, "InventoryUnique"))
		{
			rows.add(InventoryModule.view(call, unique));
		}
		return InventoryModule.page(call, rows, "UniqueNumber", "ChainStoreName", "Status", "BatchNumber");
	}
}
