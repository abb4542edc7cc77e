/*
 * Stand-in for the business backend: the RPC module Inventory (进销存: the stock of each goods item
 * in each store, its batches and unique codes, and the purchase, stock check and transfer orders
 * that change it).
 */
package backend.inventory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.Registry;
import backend.State;
import backend.Where;

/**
 * Tables (all with BusinessAccount): Inventory (ChainStoreGuid, GoodsItemGuid, Number, SellNumber,
 * AlarmValue), InventoryBatch (ChainStoreGuid, GoodsItemGuid, BatchNumber, TotalNumber, Number,
 * SellNumber), InventoryUnique (ChainStoreGuid, GoodsItemGuid, BatchNumber, UniqueNumber, Status),
 * UniqueNote (UniqueNumber, BillNumber, Type, ChainStoreGuid, OperateAccount, OperateTime, Meno),
 * Procurement (Id, BillNumber, Type 1 purchase / 2 return, UserAccount, CreateTime) with
 * ProcurementItem (ProcureId, GoodsItemGuid, ChainStoreGuid, Number, BatchNumber, UniqueNumbers,
 * Meno), InventoryCheck (Id, BillNumber, ChainStoreGuid, UserAccount, CreateTime) with
 * InventoryCheckItem (CheckId, GoodsItemGuid, BatchNumber, InventoryNumber, CheckNumber, Meno),
 * Transfer (Id, BillNumber, OutChainStoreGuid, InChainStoreGuid, Status, UserAccount, TransferTime,
 * Meno) with TransferItem (TransferId, GoodsItemGuid, BatchNumber, Number, UniqueNumbers). Goods
 * items are those of table GoodsItem, stores those of ChainStore.
 */
public class InventoryModule
{
	public static void register(Registry registry)
	{
		registry.add("Inventory/GetChainStore", new GetChainStore());
		registry.add("Inventory/GetInventoryList", new GetInventoryList());
		registry.add("Inventory/CheckUnique", new CheckUnique());
		registry.add("Inventory/GetUniqueNote", new GetUniqueNote());
		registry.add("Inventory/GetInventoryBatchByGoodsItem", new GetInventoryBatchByGoodsItem());
		registry.add("Inventory/GetAllUniqueByGoodsItem", new GetAllUniqueByGoodsItem());
		registry.add("Inventory/GetProcurementNoteByGoodsItem", new GetProcurementNoteByGoodsItem());
		registry.add("Inventory/GetTransferNoteByGoodsItem", new GetTransferNoteByGoodsItem());
		registry.add("Inventory/GetInventoryCheckByGoodsItem", new GetInventoryCheckByGoodsItem());
		registry.add("Inventory/PrinByBillNumberForAndroid", new PrinByBillNumberForAndroid());
		registry.add("Inventory/GetProcurementByBarcode", new GetProcurementByBarcode());
		registry.add("Inventory/GetProcurementByGoodsItemsGuid", new GetProcurementByGoodsItemsGuid());
		registry.add("Inventory/AddProcurement", new AddProcurement());
		registry.add("Inventory/GetProcurementPaged", new GetProcurementPaged());
		registry.add("Inventory/GetProcurementInfoByProcureId_Batch", new GetProcurementInfoByProcureIdBatch());
		registry.add("Inventory/GetEndUserList", new GetEndUserList());
		registry.add("Inventory/GetBatchList", new GetBatchList());
		registry.add("Inventory/GetUniqueByBatch", new GetUniqueByBatch());
		registry.add("Inventory/GetBatchListByBarcode", new GetBatchListByBarcode());
		registry.add("Inventory/GetBatchListByGoodsItemGuid", new GetBatchListByGoodsItemGuid());
		registry.add("Inventory/GetInventoryCheckByBarcode_Batch", new GetInventoryCheckByBarcodeBatch());
		registry.add("Inventory/GetInventoryCheckByGuid_Batch", new GetInventoryCheckByGuidBatch());
		registry.add("Inventory/AddInventoryCheck", new AddInventoryCheck());
		registry.add("Inventory/GetInventoryCheckPaged", new GetInventoryCheckPaged());
		registry.add("Inventory/GetInventoryByCheckId", new GetInventoryByCheckId());
		registry.add("Inventory/AddTransfer", new AddTransfer());
		registry.add("Inventory/EditTransferInfoByProcureId", new EditTransferInfoByProcureId());
		registry.add("Inventory/EditStatus_Batch", new EditStatusBatch());
		registry.add("Inventory/GetTransferPaged", new GetTransferPaged());
		registry.add("Inventory/GetTransferItemByTransferId_Batch", new GetTransferItemByTransferIdBatch());
		registry.add("Inventory/GetTransferByBarcode", new GetTransferByBarcode());
		registry.add("Inventory/GetTransferByGoodsItemGuid", new GetTransferByGoodsItemGuid());
		registry.add("Inventory/GetTransferItemByUnique", new GetTransferItemByUnique());
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A new bill number: the prefix, the time and the count of the table's rows. */
	static String billNumber(Call call, String prefix, String table)
	{
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%03d", call.state.table(table).size() + 1);
	}

	static List<Map<String, String>> rows(Call call, String table, String... pairs)
	{
		String[] all = new String[pairs.length + 2];
		all[0] = "BusinessAccount";
		all[1] = call.session.business;
		System.arraycopy(pairs, 0, all, 2, pairs.length);
		return call.state.rows(table, all);
	}

	static Map<String, String> row(Call call, String table, String... pairs)
	{
		List<Map<String, String>> found = rows(call, table, pairs);
		return found.isEmpty() ? null : found.get(0);
	}

	static Map<String, String> goods(Call call, String guid)
	{
		return row(call, "GoodsItem", "Guid", guid);
	}

	static String storeName(Call call, String guid)
	{
		Map<String, String> store = row(call, "ChainStore", "Guid", guid);
		return store == null ? "" : store.get("StoreName");
	}

	/** A copy of the row with the goods item's name and barcode and the store's name added. */
	static Map<String, String> view(Call call, Map<String, String> row)
	{
		Map<String, String> view = new LinkedHashMap<String, String>(row);
		Map<String, String> goods = goods(call, row.get("GoodsItemGuid"));
		view.put("GoodsItemName", goods == null ? "" : goods.get("Name"));
		view.put("Barcode", goods == null ? "" : goods.get("Barcode"));
		if (row.containsKey("ChainStoreGuid"))
		{
			view.put("ChainStoreId", row.get("ChainStoreGuid"));
			view.put("ChainStoreName", storeName(call, row.get("ChainStoreGuid")));
		}
		return view;
	}

	/**
	 * The rows that the call's condition (argument 2) selects, the page of argument 0 (first row)
	 * and 1 (row count) as [record of the columns, total found].
	 */
	static Object[] page(Call call, List<Map<String, String>> rows, String... columns) throws Exception
	{
		Where where = new Where(call.arg(2));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows)
		{
			if (where.holds(row))
			{
				found.add(row);
			}
		}
		int first = Math.max(0, call.intArg(0, 0));
		int count = Math.max(0, call.intArg(1, found.size()));
		List<Map<String, String>> page = new ArrayList<Map<String, String>>();
		for (int i = first; i < found.size() && i - first < count; i++)
		{
			page.add(found.get(i));
		}
		return new Object[] { State.record(page, columns).toString(), String.valueOf(found.size()) };
	}

	static final String IN_STOCK = "在库";

	/** The row of table for the store's goods item (and batch, for InventoryBatch), made when missing. */
	static Map<String, String> held(Call call, String table, String store, String goods, String batch)
	{
		Map<String, String> row = table.equals("Inventory") ? row(call, table, "ChainStoreGuid", store, "GoodsItemGuid", goods)
				: row(call, table, "ChainStoreGuid", store, "GoodsItemGuid", goods, "BatchNumber", batch);
		if (row == null)
		{
			row = new LinkedHashMap<String, String>();
			row.put("BusinessAccount", call.session.business);
			row.put("ChainStoreGuid", store);
			row.put("GoodsItemGuid", goods);
			if (table.equals("Inventory"))
			{
				row.put("Number", "0");
				row.put("SellNumber", "0");
				row.put("AlarmValue", "");
			}
			else
			{
				row.put("BatchNumber", batch);
				row.put("TotalNumber", "0");
				row.put("Number", "0");
				row.put("SellNumber", "0");
			}
			call.state.table(table).add(row);
		}
		return row;
	}

	/** The stock of the store's goods item held (without batch, or in the batch). */
	static double stock(Call call, String store, String goods, String batch)
	{
		Map<String, String> row = batch.isEmpty() ? row(call, "Inventory", "ChainStoreGuid", store, "GoodsItemGuid", goods)
				: row(call, "InventoryBatch", "ChainStoreGuid", store, "GoodsItemGuid", goods, "BatchNumber", batch);
		return row == null ? 0 : number(row.get("Number"));
	}

	/** The stock of the store's goods item that is in no batch. */
	static double unbatched(Call call, String store, String goods)
	{
		double held = stock(call, store, goods, "");
		for (Map<String, String> batch : rows(call, "InventoryBatch", "ChainStoreGuid", store, "GoodsItemGuid", goods))
		{
			held -= number(batch.get("Number"));
		}
		return held;
	}

	/** The batch numbers of the store's goods item with stock left. */
	static List<String> batches(Call call, String store, String goods)
	{
		List<String> found = new ArrayList<String>();
		for (Map<String, String> batch : rows(call, "InventoryBatch", "ChainStoreGuid", store, "GoodsItemGuid", goods))
		{
			if (number(batch.get("Number")) > 0)
			{
				found.add(batch.get("BatchNumber"));
			}
		}
		return found;
	}

	/**
	 * Changes the stock of the store's goods item (and of its batch, when one is named) by delta; stock
	 * coming in also counts in the batch's TotalNumber.
	 */
	static void move(Call call, String store, String goods, String batch, double delta)
	{
		move(call, store, goods, batch, delta, delta > 0);
	}

	/** As move, counting the change in the batch's TotalNumber only when counted. */
	static void move(Call call, String store, String goods, String batch, double delta, boolean counted)
	{
		Map<String, String> stock = held(call, "Inventory", store, goods, batch);
		stock.put("Number", text(number(stock.get("Number")) + delta));
		if (!batch.isEmpty())
		{
			Map<String, String> row = held(call, "InventoryBatch", store, goods, batch);
			row.put("Number", text(number(row.get("Number")) + delta));
			if (counted)
			{
				row.put("TotalNumber", text(number(row.get("TotalNumber")) + delta));
			}
		}
	}

	/** Records a step of a unique code's circulation in table UniqueNote. */
	static void note(Call call, String code, String billNumber, String type, String store, String meno)
	{
		Map<String, String> note = new LinkedHashMap<String, String>();
		note.put("BusinessAccount", call.session.business);
		note.put("UniqueNumber", code);
		note.put("BillNumber", billNumber);
		note.put("Type", type);
		note.put("ChainStoreGuid", store);
		note.put("OperateAccount", call.session.user);
		note.put("OperateTime", now());
		note.put("Meno", meno);
		call.state.table("UniqueNote").add(note);
	}

	/** The codes of a comma list, blanks and "无" left out. */
	static List<String> codes(String list)
	{
		List<String> codes = new ArrayList<String>();
		for (String code : (list == null ? "" : list).split(","))
		{
			if (!code.trim().isEmpty() && !code.trim().equals("无"))
			{
				codes.add(code.trim());
			}
		}
		return codes;
	}

	/** A transfer's status 0, 1, 2 in words. */
	static String statusName(String status)
	{
		return "0".equals(status) ? "等待发货" : "1".equals(status) ? "已发货" : "2".equals(status) ? "完成" : status;
	}

	static double number(String text)
	{
		return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
	}

	static String text(double number)
	{
		return number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
	}
}
