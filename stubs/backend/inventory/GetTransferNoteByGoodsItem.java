/*
 * Stand-in for the business backend: Inventory/GetTransferNoteByGoodsItem, the transfer order lines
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
 * StatusName, Number, OutChainStoreName, InChainStoreName, BatchNumber, TransferTime, total found],
 * newest first.
 */
public class GetTransferNoteByGoodsItem implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : InventoryModule.rows(call, "Transfer"))
		{
			for (Map<String, String> item : call.state.rows("TransferItem", "TransferId", order.get("Id")))
			{
				Map<String, String> row = InventoryModule.view(call, item);
				row.put("BillNumber", order.get("BillNumber"));
				row.put("StatusName", InventoryModule.statusName(order.get("Status")));
				row.put("OutChainStoreName", InventoryModule.storeName(call, order.get("OutChainStoreGuid")));
				row.put("InChainStoreName", InventoryModule.storeName(call, order.get("InChainStoreGuid")));
				row.put("TransferTime", order.get("TransferTime"));
				rows.add(0, row);
			}
		}
		return InventoryModule.page(call, rows, "BillNumber", "StatusName", "Number", "OutChainStoreName", "InChainStoreName", "BatchNumber",
				"TransferTime");
	}
}
