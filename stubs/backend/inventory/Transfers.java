/*
 * Stand-in for the business backend: what the transfer actions of the module Inventory share -
 * checking and saving a transfer order (调拨单).
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * A transfer is sent as a header record (TransfeTime yyyy-M-d, InChainStoreId, OutChainStoreId,
 * Meno) and an item record (GoodsItemId, Number, BatchNumber, UniqueNumbers, Meno). Status 0 waits
 * for shipping, 1 is shipped (the stock has left the out store), 2 is done (it has reached the in
 * store).
 */
class Transfers
{
	private Transfers()
	{
	}

	/** The reason the order cannot be saved, or null when it can. */
	static String refusal(Call call, Map<String, String> header, List<Map<String, String>> items)
	{
		String in = value(header, "InChainStoreId");
		String out = value(header, "OutChainStoreId");
		if (InventoryModule.row(call, "ChainStore", "Guid", in) == null || InventoryModule.row(call, "ChainStore", "Guid", out) == null)
		{
			return "店面不存在！";
		}
		if (in.equals(out))
		{
			return "调出店面和调入店面不能相同！";
		}
		if (items.isEmpty())
		{
			return "没有调拨项目！";
		}
		List<String> codes = new ArrayList<String>();
		Map<String, Double> wanted = new LinkedHashMap<String, Double>();
		for (Map<String, String> item : items)
		{
			Map<String, String> goods = InventoryModule.goods(call, value(item, "GoodsItemId"));
			if (goods == null)
			{
				return "商品不存在！";
			}
			double number;
			try
			{
				number = Double.parseDouble(value(item, "Number"));
			}
			catch (NumberFormatException e)
			{
				number = 0;
			}
			if (number <= 0)
			{
				return goods.get("Name") + "的数量有误！";
			}
			for (String code : InventoryModule.codes(value(item, "UniqueNumbers")))
			{
				if (codes.contains(code) || InventoryModule.row(call, "InventoryUnique", "UniqueNumber", code, "ChainStoreGuid", out, "GoodsItemGuid",
						goods.get("Guid"), "Status", InventoryModule.IN_STOCK) == null)
				{
					return "序列码[" + code + "]不在调出店面库存中！";
				}
				codes.add(code);
			}
			String batch = value(item, "BatchNumber");
			String key = goods.get("Guid") + "|" + batch;
			wanted.put(key, (wanted.containsKey(key) ? wanted.get(key) : 0) + number);
			if (wanted.get(key) > InventoryModule.stock(call, out, goods.get("Guid"), batch))
			{
				return goods.get("Name") + "的库存不足！";
			}
		}
		return null;
	}

	/** Sets the order's header from the record and replaces its items. */
	static void save(Call call, Map<String, String> order, Map<String, String> header, List<Map<String, String>> items)
	{
		order.put("OutChainStoreGuid", value(header, "OutChainStoreId"));
		order.put("InChainStoreGuid", value(header, "InChainStoreId"));
		String day = value(header, "TransfeTime");
		order.put("TransferTime", (day.isEmpty() ? InventoryModule.now().substring(0, 10) : day) + " 00:00:00");
		order.put("Meno", value(header, "Meno"));
		List<Map<String, String>> all = call.state.table("TransferItem");
		all.removeAll(call.state.rows("TransferItem", "TransferId", order.get("Id")));
		for (Map<String, String> line : items)
		{
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("TransferId", order.get("Id"));
			item.put("GoodsItemGuid", value(line, "GoodsItemId"));
			item.put("BatchNumber", value(line, "BatchNumber"));
			item.put("Number", value(line, "Number"));
			item.put("UniqueNumbers", String.join(",", InventoryModule.codes(value(line, "UniqueNumbers"))));
			item.put("Meno", value(line, "Meno"));
			all.add(item);
		}
	}

	static Map<String, String> header(String text)
	{
		List<Map<String, String>> rows = DataRecord.Parse(text).getRows();
		return rows.isEmpty() ? new LinkedHashMap<String, String>() : rows.get(0);
	}

	static String value(Map<String, String> row, String column)
	{
		return row.get(column) == null ? "" : row.get(column).trim();
	}
}
