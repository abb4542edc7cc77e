/*
 * Stand-in for the business backend: Inventory/GetInventoryCheckPaged, the stock checks (盘点单).
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: first row, row count, condition (on BillNumber, ChainStoreId, CreateTime ...).
 * Answers [record of Id, BillNumber, ChainStoreId, ChainStoreName, UserAccount, CreateTime, total
 * found], newest first.
 */
public class GetInventoryCheckPaged implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> check : InventoryModule.rows(call, "InventoryCheck"))
		{
			Map<String, String> row = new java.util.LinkedHashMap<String, String>(check);
			row.put("ChainStoreId", check.get("ChainStoreGuid"));
			row.put("ChainStoreName", InventoryModule.storeName(call, check.get("ChainStoreGuid")));
			rows.add(0, row);
		}
		return InventoryModule.page(call, rows, "Id", "BillNumber", "ChainStoreId", "ChainStoreName", "UserAccount", "CreateTime");
	}
}
