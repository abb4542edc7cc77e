/*
 * Stand-in for the business backend: Inventory/GetTransferPaged, the transfer orders (调拨单).
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: first row, row count, condition (on BillNumber, Status, CreateTime, TransfeTime,
 * OutChainStoreId, InChainStoreId ...). Answers [record of Id, BillNumber, Status (0, 1, 2),
 * OutChainStoreId, OutChainStoreName, InChainStoreId, InChainStoreName, TransfeTime, CreateTime,
 * UserAccount, IsOut ("1" when the caller's store can ship it), IsIn ("1" when the caller's store
 * can receive it), IsEdit ("1" when the caller made it and it waits for shipping); total found],
 * newest first.
 */
public class GetTransferPaged implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String store = call.store().get("Guid");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : InventoryModule.rows(call, "Transfer"))
		{
			rows.add(0, row(call, order, store));
		}
		return InventoryModule.page(call, rows, "Id", "BillNumber", "Status", "OutChainStoreId", "OutChainStoreName", "InChainStoreId",
				"InChainStoreName", "TransfeTime", "CreateTime", "UserAccount", "Meno", "IsOut", "IsIn", "IsEdit");
	}

	static Map<String, String> row(Call call, Map<String, String> order, String store)
	{
		Map<String, String> row = new LinkedHashMap<String, String>(order);
		row.put("OutChainStoreId", order.get("OutChainStoreGuid"));
		row.put("OutChainStoreName", InventoryModule.storeName(call, order.get("OutChainStoreGuid")));
		row.put("InChainStoreId", order.get("InChainStoreGuid"));
		row.put("InChainStoreName", InventoryModule.storeName(call, order.get("InChainStoreGuid")));
		row.put("TransfeTime", order.get("TransferTime"));
		row.put("IsOut", order.get("Status").equals("0") && store.equals(order.get("OutChainStoreGuid")) ? "1" : "0");
		row.put("IsIn", order.get("Status").equals("1") && store.equals(order.get("InChainStoreGuid")) ? "1" : "0");
		row.put("IsEdit", order.get("Status").equals("0") && call.session.user.equals(order.get("UserAccount")) ? "1" : "0");
		return row;
	}
}
