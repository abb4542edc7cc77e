/*
 * Stand-in for the business backend: the RPC module GoodsItemList (goods types, packages and the
 * deletion of goods items) that the 消费项目 screens call. Types are in GoodsItemType, goods in
 * GoodsItem, packages in GoodsPackage and their goods in GoodsPackageItem.
 */
package backend.goodsitemlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.Registry;
import backend.ServiceError;
import draderel.AndroidClient.Components.Communication.DataRecord;

public class GoodsItemListModule
{
	public static void register(Registry registry)
	{
		registry.add("GoodsItemList/GetAllGoodsItemType", new GetAllGoodsItemType());
		registry.add("GoodsItemList/AddGoodsItemTypes", new AddGoodsItemTypes());
		registry.add("GoodsItemList/EditGoodsItemType", new EditGoodsItemType());
		registry.add("GoodsItemList/DeleteGoodTypeByIds", new DeleteGoodTypeByIds());
		registry.add("GoodsItemList/GetAllPackages", new GetAllPackages());
		registry.add("GoodsItemList/GetOnePackageByGuid", new GetOnePackageByGuid());
		registry.add("GoodsItemList/AddGoodsPackage", new SaveGoodsPackage(false));
		registry.add("GoodsItemList/EditGoodsPackage", new SaveGoodsPackage(true));
		registry.add("GoodsItemList/DeleteGoodsPackage", new DeleteGoodsPackage());
		registry.add("GoodsItemList/DeleteGoodsItem", new DeleteGoodsItem());
	}

	/**
	 * The rows of page index of the given size; index 0 and 1 both name the first page (the
	 * screens call with either).
	 */
	static List<Map<String, String>> page(List<Map<String, String>> rows, int index, int size)
	{
		long from = (long) Math.max(index - 1, 0) * Math.max(size, 0);
		long to = Math.min(rows.size(), from + Math.max(size, 0));
		return from >= to ? new ArrayList<Map<String, String>>() : rows.subList((int) from, (int) to);
	}

	static String text(Map<String, String> row, String column)
	{
		String value = row.get(column);
		return value == null ? "" : value.trim();
	}

	/**
	 * The rows of a DataRecord argument.
	 */
	static List<Map<String, String>> rows(String record) throws ServiceError
	{
		if (record == null || record.length() == 0)
		{
			throw new ServiceError("参数错误");
		}
		return DataRecord.Parse(record).getRows();
	}

	/**
	 * The type of the business with that name other than except, or null.
	 */
	static Map<String, String> typeNamed(Call call, String name, String except)
	{
		for (Map<String, String> type : call.state.rows("GoodsItemType", "BusinessAccount", call.session.business))
		{
			if (name.equals(text(type, "Name")) && !type.get("Guid").equals(except))
			{
				return type;
			}
		}
		return null;
	}
}
