/*
 * Stand-in for the business backend: GoodsItemList/AddGoodsPackage and GoodsItemList/EditGoodsPackage,
 * which store a package and its goods.
 */
package backend.goodsitemlist;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: a record of one package row (GoodsPackageId PackageName Price EnablePackageDiscount
 * EnablePackagePoint Meno; the id is empty for a new one) and a record of its goods (GoodsItemGuid
 * GoodsPackageGuid Number Meno TotalPrice). Answers ["true", message], or ["false", reason] for an
 * empty name, a price that is no number, no or unknown goods, or an unknown package to edit.
 */
public class SaveGoodsPackage implements RpcAction
{
	private final boolean edit;

	public SaveGoodsPackage(boolean edit)
	{
		this.edit = edit;
	}

	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> packs = GoodsItemListModule.rows(call.arg(0));
		List<Map<String, String>> items = GoodsItemListModule.rows(call.arg(1));
		if (packs.isEmpty())
		{
			return new Object[] { "false", "参数错误" };
		}
		Map<String, String> form = packs.get(0);
		String name = GoodsItemListModule.text(form, "PackageName");
		if (name.length() == 0)
		{
			return new Object[] { "false", "套餐名称不能为空" };
		}
		String price = GoodsItemListModule.text(form, "Price");
		try
		{
			price = new BigDecimal(price).toPlainString();
		}
		catch (NumberFormatException e)
		{
			return new Object[] { "false", "套餐价格有误" };
		}
		if (items.isEmpty())
		{
			return new Object[] { "false", "请添加套餐数据" };
		}
		List<Map<String, String>> goods = new ArrayList<Map<String, String>>();
		for (Map<String, String> item : items)
		{
			String guid = GoodsItemListModule.text(item, "GoodsItemGuid");
			if (call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Guid", guid) == null)
			{
				return new Object[] { "false", "消费项目不存在" };
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("GoodsItemGuid", guid);
			row.put("Number", GoodsItemListModule.text(item, "Number"));
			row.put("Meno", GoodsItemListModule.text(item, "Meno"));
			row.put("TotalPrice", GoodsItemListModule.text(item, "TotalPrice"));
			goods.add(row);
		}
		Map<String, String> pack;
		if (edit)
		{
			pack = call.state.row("GoodsPackage", "BusinessAccount", call.session.business, "Guid",
					GoodsItemListModule.text(form, "GoodsPackageId"));
			if (pack == null)
			{
				return new Object[] { "false", "套餐不存在" };
			}
			call.state.table("GoodsPackageItem").removeAll(
					call.state.rows("GoodsPackageItem", "GoodsPackageGuid", pack.get("Guid")));
		}
		else
		{
			pack = new LinkedHashMap<String, String>();
			pack.put("Guid", UUID.randomUUID().toString());
			pack.put("BusinessAccount", call.session.business);
			call.state.table("GoodsPackage").add(pack);
		}
		pack.put("PackageName", name);
		pack.put("Price", price);
		pack.put("EnablePackageDiscount", "true".equalsIgnoreCase(GoodsItemListModule.text(form,
				"EnablePackageDiscount")) ? "True" : "False");
		pack.put("EnablePackagePoint", "true".equalsIgnoreCase(GoodsItemListModule.text(form, "EnablePackagePoint"))
				? "True" : "False");
		pack.put("Meno", GoodsItemListModule.text(form, "Meno"));
		for (Map<String, String> row : goods)
		{
			row.put("GoodsPackageGuid", pack.get("Guid"));
			call.state.table("GoodsPackageItem").add(row);
		}
		return new Object[] { "true", edit ? "修改成功" : "添加成功" };
	}
}
