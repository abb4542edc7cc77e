/*
 * Stand-in for the business backend: Inventory/GetProcurementNoteByGoodsItem, the purchase order
 * lines of a goods item.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: first row, row count, condition (on Barcode ...). Answers [record of BillNumber,
 * TypeName (进货/退货), ChainStoreName, Number, OperateAccount, CreateTime, total found], newest
 * first.
 */
public class GetProcurementNoteByGoodsItem implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : InventoryModule.rows(call, "Procurement"))
		{
			for (Map<String, String> item : call.state.rows("ProcurementItem", "ProcureId", order.get("Id")))
			{
				Map<String, String> row = InventoryModule.view(call, item);
				row.put("BillNumber", order.get("BillNumber"));
				row.put("TypeName", "2".equals(order.get("Type")) ? "退货" : "进货");
				row.put("OperateAccount", order.get("UserAccount"));
				row.put("CreateTime", order.get("CreateTime"));
				rows.add(0, row);
			}
		}
		return InventoryModule.page(call, rows, "BillNumber", "TypeName", "ChainStoreName", "Number", "OperateAccount", "CreateTime");
	}
}
