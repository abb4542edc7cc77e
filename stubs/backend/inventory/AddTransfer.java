/*
 * Stand-in for the business backend: Inventory/AddTransfer, a new transfer order (调拨单) between
 * two stores.
 */
package backend.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: "0", the header record, the item record (see Transfers). Records the order waiting
 * for shipping (status 0) in Transfer/TransferItem and answers ["True"]; ["False", message] and
 * nothing recorded when the stores are unknown or the same, there are no items, a goods item is
 * unknown, a number is not positive, the out store holds too little, or a unique code is not in
 * stock there.
 */
public class AddTransfer implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> header = Transfers.header(call.arg(1));
		List<Map<String, String>> items = DataRecord.Parse(call.arg(2)).getRows();
		String refusal = Transfers.refusal(call, header, items);
		if (refusal != null)
		{
			return new Object[] { "False", refusal };
		}
		Map<String, String> order = new LinkedHashMap<String, String>();
		order.put("Id", UUID.randomUUID().toString());
		order.put("BusinessAccount", call.session.business);
		order.put("BillNumber", InventoryModule.billNumber(call, "DB", "Transfer"));
		order.put("Status", "0");
		order.put("UserAccount", call.session.user);
		order.put("CreateTime", InventoryModule.now());
		Transfers.save(call, order, header, items);
		call.state.table("Transfer").add(order);
		return new Object[] { "True", "操作成功" };
	}
}
