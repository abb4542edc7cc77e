/*
 * Stand-in for the business backend: Inventory/GetProcurementPaged, the purchase orders (采购单).
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: first row, row count, condition (on BillNumber, Type, UserAccount, CreateTime).
 * Answers [record of Id, BillNumber, Type (1 purchase, 2 return), UserAccount, CreateTime, total
 * found], newest first.
 */
public class GetProcurementPaged implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : InventoryModule.rows(call, "Procurement"))
		{
			rows.add(0, order);
		}
		return InventoryModule.page(call, rows, "Id", "BillNumber", "Type", "UserAccount", "CreateTime");
	}
}
