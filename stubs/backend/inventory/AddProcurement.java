/*
 * Stand-in for the business backend: Inventory/AddProcurement, a purchase order (采购进货) or a
 * purchase return (采购退货) saved and applied to the stock.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the type (1 purchase, 2 return), a record of the lines: Id (the goods item's Guid),
 * Barcode, ChainStoreId, Number, BatchNumber, UniqueNumbers (comma list), Meno. A purchase adds
 * each line's number to the store's stock and batch and its unique codes (在库); a return takes
 * them away (the codes become 已退货). Answers ["True", message] with the order recorded in
 * Procurement/ProcurementItem, or ["False", message] and nothing changed when a goods item or store
 * is unknown, a number is not positive, a purchased unique code exists already (or twice in the
 * order), more is returned than held, or a returned code is not in stock there.
 */
public class AddProcurement implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String type = String.valueOf(call.intArg(0, 0));
		if (!type.equals("1") && !type.equals("2"))
		{
			return new Object[] { "False", "单据类型有误！" };
		}
		boolean purchase = type.equals("1");
		List<Map<String, String>> lines = DataRecord.Parse(call.arg(1)).getRows();
		List<String> codes = new ArrayList<String>();
		Map<String, Double> wanted = new LinkedHashMap<String, Double>();
		for (Map<String, String> line : lines)
		{
			Map<String, String> goods = InventoryModule.goods(call, value(line, "Id"));
			if (goods == null || InventoryModule.row(call, "ChainStore", "Guid", value(line, "ChainStoreId")) == null)
			{
				return new Object[] { "False", "商品或店面不存在！" };
			}
			double number;
			try
			{
				number = Double.parseDouble(value(line, "Number"));
			}
			catch (NumberFormatException e)
			{
				number = 0;
			}
			if (number <= 0)
			{
				return new Object[] { "False", goods.get("Name") + "的数量有误！" };
			}
			String batch = value(line, "BatchNumber");
			for (String code : InventoryModule.codes(value(line, "UniqueNumbers")))
			{
				if (purchase && (codes.contains(code) || InventoryModule.row(call, "InventoryUnique", "UniqueNumber", code) != null))
				{
					return new Object[] { "False", "序列码[" + code + "]已存在！" };
				}
				if (!purchase && InventoryModule.row(call, "InventoryUnique", "UniqueNumber", code, "ChainStoreGuid", value(line, "ChainStoreId"),
						"GoodsItemGuid", goods.get("Guid"), "Status", InventoryModule.IN_STOCK) == null)
				{
					return new Object[] { "False", "序列码[" + code + "]不在库！" };
				}
				codes.add(code);
			}
			String key = value(line, "ChainStoreId") + "|" + goods.get("Guid") + "|" + batch;
			wanted.put(key, (wanted.containsKey(key) ? wanted.get(key) : 0) + number);
			if (!purchase && wanted.get(key) > InventoryModule.stock(call, value(line, "ChainStoreId"), goods.get("Guid"), batch))
			{
				return new Object[] { "False", goods.get("Name") + "的库存不足！" };
			}
		}

		Map<String, String> order = new LinkedHashMap<String, String>();
		order.put("Id", UUID.randomUUID().toString());
		order.put("BusinessAccount", call.session.business);
		order.put("BillNumber", InventoryModule.billNumber(call, purchase ? "CG" : "TH", "Procurement"));
		order.put("Type", type);
		order.put("UserAccount", call.session.user);
		order.put("CreateTime", InventoryModule.now());
		call.state.table("Procurement").add(order);
		for (Map<String, String> line : lines)
		{
			String store = value(line, "ChainStoreId");
			String goods = value(line, "Id");
			String batch = value(line, "BatchNumber");
			double number = Double.parseDouble(value(line, "Number"));
			InventoryModule.move(call, store, goods, batch, purchase ? number : -number);
			for (String code : InventoryModule.codes(value(line, "UniqueNumbers")))
			{
				if (purchase)
				{
					Map<String, String> unique = new LinkedHashMap<String, String>();
					unique.put("BusinessAccount", call.session.business);
					unique.put("ChainStoreGuid", store);
					unique.put("GoodsItemGuid", goods);
					unique.put("BatchNumber", batch);
					unique.put("UniqueNumber", code);
					unique.put("Status", InventoryModule.IN_STOCK);
					call.state.table("InventoryUnique").add(unique);
				}
				else
				{
					InventoryModule.row(call, "InventoryUnique", "UniqueNumber", code).put("Status", "已退货");
				}
				InventoryModule.note(call, code, order.get("BillNumber"), purchase ? "采购进货" : "采购退货", store, value(line, "Meno"));
			}
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("ProcureId", order.get("Id"));
			item.put("GoodsItemGuid", goods);
			item.put("ChainStoreGuid", store);
			item.put("Number", value(line, "Number"));
			item.put("BatchNumber", batch);
			item.put("UniqueNumbers", String.join(",", InventoryModule.codes(value(line, "UniqueNumbers"))));
			item.put("Meno", value(line, "Meno"));
			call.state.table("ProcurementItem").add(item);
		}
		return new Object[] { "True", purchase ? "采购进货成功！" : "采购退货成功！" };
	}

	private static String value(Map<String, String> line, String column)
	{
		return line.get(column) == null ? "" : line.get(column).trim();
	}
}
