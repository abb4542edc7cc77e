/*
 * Stand-in for the business backend: Inventory/GetChainStore, the business's stores for the
 * inventory screens' store choices.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/** No arguments. Answers [record of Text (the store's name), Id (its Guid)]. */
public class GetChainStore implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> stores = new ArrayList<Map<String, String>>();
		for (Map<String, String> store : InventoryModule.rows(call, "ChainStore"))
		{
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("Text", store.get("StoreName"));
			row.put("Id", store.get("Guid"));
			stores.add(row);
		}
		return new Object[] { State.record(stores, "Text", "Id").toString() };
	}
}
