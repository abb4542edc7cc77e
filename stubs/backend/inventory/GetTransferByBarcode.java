/*
 * Stand-in for the business backend: Inventory/GetTransferByBarcode, a goods item as a new line of
 * a transfer order, found by its barcode.
 */
package backend.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the barcode. Answers [record of GoodsItemId, GoodsItemName, Barcode, Number 1], or no
 * items for an unknown goods item.
 */
public class GetTransferByBarcode implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return line(InventoryModule.row(call, "GoodsItem", "Barcode", call.arg(0).trim()));
	}

	static Object[] line(Map<String, String> goods) throws Exception
	{
		if (goods == null)
		{
			return new Object[0];
		}
		Map<String, String> line = new LinkedHashMap<String, String>();
		line.put("GoodsItemId", goods.get("Guid"));
		line.put("GoodsItemName", goods.get("Name"));
		line.put("Barcode", goods.get("Barcode"));
		line.put("Number", "1");
		return new Object[] { State.record(line).toString() };
	}
}
