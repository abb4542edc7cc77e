/*
 * Stand-in for the business backend: Inventory/GetUniqueByBatch, the unique codes of a batch in
 * stock in a store.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the store's Guid, the goods item's Guid, the batch number, first row, row count.
 * Answers [record of UniqueNumber (codes in stock, 在库), total found].
 */
public class GetUniqueByBatch implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> found = InventoryModule.rows(call, "InventoryUnique", "ChainStoreGuid", call.arg(0).trim(), "GoodsItemGuid",
				call.arg(1).trim(), "BatchNumber", call.arg(2).trim(), "Status", InventoryModule.IN_STOCK);
		int first = Math.max(0, call.intArg(3, 0));
		int count = Math.max(0, call.intArg(4, found.size()));
		List<Map<String, String>> page = new ArrayList<Map<String, String>>();
		for (int i = first; i < found.size() && i - first < count; i++)
		{
			page.add(found.get(i));
		}
		return new Object[] { State.record(page, "UniqueNumber").toString(), String.valueOf(found.size()) };
	}
}
