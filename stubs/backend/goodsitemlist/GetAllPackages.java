/*
 * Stand-in for the business backend: GoodsItemList/GetAllPackages, the packages (套餐) of the
 * caller's business.
 */
package backend.goodsitemlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: page index and page size. Answers [count, record of GoodsPackageId PackageName Price
 * enablePackageDiscount enablePackagePoint meno] (the package screen reads the last three in
 * lower case).
 */
public class GetAllPackages implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> pack : GoodsItemListModule.page(
				call.state.rows("GoodsPackage", "BusinessAccount", call.session.business), call.intArg(0, 0),
				call.intArg(1, Integer.MAX_VALUE)))
		{
			Map<String, String> row = new java.util.LinkedHashMap<String, String>();
			row.put("GoodsPackageId", pack.get("Guid"));
			row.put("PackageName", pack.get("PackageName"));
			row.put("Price", pack.get("Price"));
			row.put("enablePackageDiscount", pack.get("EnablePackageDiscount"));
			row.put("enablePackagePoint", pack.get("EnablePackagePoint"));
			row.put("meno", pack.get("Meno"));
			rows.add(row);
		}
		return new Object[] { String.valueOf(rows.size()),
				State.record(rows, "GoodsPackageId", "PackageName", "Price", "enablePackageDiscount",
						"enablePackagePoint", "meno").toString() };
	}
}
