/*
 * Stand-in for the business backend: Inventory/AddInventoryCheck, a stock check (盘点) saved and
 * applied to the stock.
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
 * Arguments: the store's Guid, a record of the lines: Id (the goods item's Guid), BatchNumber (""
 * for no batch), CheckNumber (the counted stock), InventoryNumber (the stock shown), Meno. Sets the
 * stock of each line's batch (or of the part in no batch) to the counted number, the goods item's
 * stock in the store changing by the same amount. Answers ["True", message] with the check recorded
 * in InventoryCheck/InventoryCheckItem (the stock held before as InventoryNumber), or ["False",
 * message] and nothing changed for an unknown store or goods item or a count that is not a number
 * of at least 0.
 */
public class AddInventoryCheck implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String store = call.arg(0).trim();
		if (InventoryModule.row(call, "ChainStore", "Guid", store) == null)
		{
			return new Object[] { "False", "店面不存在！" };
		}
		List<Map<String, String>> lines = DataRecord.Parse(call.arg(1)).getRows();
		for (Map<String, String> line : lines)
		{
			Map<String, String> goods = InventoryModule.goods(call, value(line, "Id"));
			if (goods == null)
			{
				return new Object[] { "False", "商品不存在！" };
			}
			if (!value(line, "CheckNumber").matches("\\d+(\\.\\d+)?"))
			{
				return new Object[] { "False", goods.get("Name") + "的盘点数有误！" };
			}
		}
		Map<String, String> check = new LinkedHashMap<String, String>();
		check.put("Id", UUID.randomUUID().toString());
		check.put("BusinessAccount", call.session.business);
		check.put("BillNumber", InventoryModule.billNumber(call, "PD", "InventoryCheck"));
		check.put("ChainStoreGuid", store);
		check.put("UserAccount", call.session.user);
		check.put("CreateTime", InventoryModule.now());
		call.state.table("InventoryCheck").add(check);
		for (Map<String, String> line : lines)
		{
			String goods = value(line, "Id");
			String batch = value(line, "BatchNumber");
			double held = batch.isEmpty() ? InventoryModule.unbatched(call, store, goods) : InventoryModule.stock(call, store, goods, batch);
			double counted = Double.parseDouble(value(line, "CheckNumber"));
			InventoryModule.move(call, store, goods, batch, counted - held, false);
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("CheckId", check.get("Id"));
			item.put("GoodsItemGuid", goods);
			item.put("BatchNumber", batch);
			item.put("InventoryNumber", InventoryModule.text(held));
			item.put("CheckNumber", InventoryModule.text(counted));
			item.put("Meno", value(line, "Meno"));
			call.state.table("InventoryCheckItem").add(item);
		}
		return new Object[] { "True", "盘点成功！" };
	}

	private static String value(Map<String, String> line, String column)
	{
		return line.get(column) == null ? "" : line.get(column).trim();
	}
}
