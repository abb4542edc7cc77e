/*
 * Stand-in for the business backend: Inventory/GetProcurementByBarcode, a goods item as a new line
 * of a purchase order, found by its barcode.
 */
package backend.inventory;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the barcode. Answers [record of Id (the goods item's Guid), Barcode, GoodsItemName,
 * ChainStoreId, ChainStoreName (the caller's store), Number 1], or no items when the business has
 * no goods item of that barcode.
 */
public class GetProcurementByBarcode implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return line(call, InventoryModule.row(call, "GoodsItem", "Barcode", call.arg(0).trim()));
	}

	static Object[] line(Call call, Map<String, String> goods) throws Exception
	{
		if (goods == null)
		{
			return new Object[0];
		}
		Map<String, String> line = new java.util.LinkedHashMap<String, String>();
		line.put("Id", goods.get("Guid"));
		line.put("Barcode", goods.get("Barcode"));
		line.put("GoodsItemName", goods.get("Name"));
		line.put("ChainStoreId", call.store().get("Guid"));
		line.put("ChainStoreName", call.store().get("StoreName"));
		line.put("Number", "1");
		return new Object[] { backend.State.record(line).toString() };
	}
}
