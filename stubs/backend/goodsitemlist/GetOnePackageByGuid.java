/*
 * Stand-in for the business backend: GoodsItemList/GetOnePackageByGuid, the goods of one package.
 */
package backend.goodsitemlist;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;
import backend.State;

/**
 * Argument: the package's Guid. Answers [record of GoodsItemId GoodsPackageId GoodsItemName
 * Barcode Number Price Meno], Price being the unit price (the row's total over its number).
 */
public class GetOnePackageByGuid implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> pack = call.state.row("GoodsPackage", "BusinessAccount", call.session.business, "Guid",
				call.arg(0));
		if (pack == null)
		{
			throw new ServiceError("套餐不存在");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> item : call.state.rows("GoodsPackageItem", "GoodsPackageGuid", pack.get("Guid")))
		{
			Map<String, String> goods = call.state.row("GoodsItem", "Guid", item.get("GoodsItemGuid"));
			BigDecimal number = new BigDecimal(item.get("Number"));
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("GoodsItemId", item.get("GoodsItemGuid"));
			row.put("GoodsPackageId", pack.get("Guid"));
			row.put("GoodsItemName", goods == null ? "" : goods.get("Name"));
			row.put("Barcode", goods == null ? "" : goods.get("Barcode"));
			row.put("Number", item.get("Number"));
			row.put("Price", number.signum() == 0 ? "0" : new BigDecimal(item.get("TotalPrice")).divide(number, 2,
					RoundingMode.HALF_UP).toPlainString());
			row.put("Meno", item.get("Meno"));
			rows.add(row);
		}
		return new Object[] { State.record(rows, "GoodsItemId", "GoodsPackageId", "GoodsItemName", "Barcode", "Number",
				"Price", "Meno").toString() };
	}
}
