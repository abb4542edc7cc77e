/*
 * Stand-in for the business backend: Inventory/EditTransferInfoByProcureId, a transfer order that
 * waits for shipping changed by its maker.
 */
package backend.inventory;

import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the order's Id, the header record, the item record (see Transfers). Replaces the
 * order's stores, day, note and items and answers ["True"]; ["False", message] and nothing changed
 * when the order is not the business's, has been shipped, was made by another user, or the new
 * content is refused as by Inventory/AddTransfer.
 */
public class EditTransferInfoByProcureId implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> order = InventoryModule.row(call, "Transfer", "Id", call.arg(0).trim());
		if (order == null)
		{
			return new Object[] { "False", "调拨单不存在！" };
		}
		if (!order.get("Status").equals("0") || !order.get("UserAccount").equals(call.session.user))
		{
			return new Object[] { "False", "该调拨单不能修改！" };
		}
		Map<String, String> header = Transfers.header(call.arg(1));
		List<Map<String, String>> items = DataRecord.Parse(call.arg(2)).getRows();
		String refusal = Transfers.refusal(call, header, items);
		if (refusal != null)
		{
			return new Object[] { "False", refusal };
		}
		Transfers.save(call, order, header, items);
		return new Object[] { "True", "操作成功" };
	}
}
