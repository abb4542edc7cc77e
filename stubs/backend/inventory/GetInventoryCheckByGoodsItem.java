/*
 * Stand-in for the business backend: Inventory/GetInventoryCheckByGoodsItem, the stock check lines
 * of a goods item.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: first row, row count, condition (on Barcode ...). Answers [record of BillNumber,
 * ChainStoreName, InventoryNumber, CheckNumber, CreateTime, total found], newest first.
 */
public class GetInventoryCheckByGoodsItem implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : InventoryModule.rows(call, "InventoryCheck"))
		{
			for (Map<String, String> item : call.state.rows("InventoryCheckItem", "CheckId", order.get("Id")))
			{
				Map<String, String> row = InventoryModule.view(call, item);
				row.put("BillNumber", order.get("BillNumber"));
				row.put("ChainStoreName", InventoryModule.storeName(call, order.get("ChainStoreGuid")));
				row.put("CreateTime", order.get("CreateTime"));
				rows.add(0, row);
			}
		}
		return InventoryModule.page(call, rows, "BillNumber", "ChainStoreName", "InventoryNumber", "CheckNumber", "CreateTime");
	}
}
