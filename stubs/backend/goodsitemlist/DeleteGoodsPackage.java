/*
 * Stand-in for the business backend: GoodsItemList/DeleteGoodsPackage, which deletes a package and
 * its goods rows.
 */
package backend.goodsitemlist;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the package's Guid. Answers ["true", message], or ["false", reason] when it is unknown.
 */
public class DeleteGoodsPackage implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> pack = call.state.row("GoodsPackage", "BusinessAccount", call.session.business, "Guid",
				call.arg(0));
		if (pack == null)
		{
			return new Object[] { "false", "套餐不存在" };
		}
		call.state.table("GoodsPackageItem").removeAll(
				call.state.rows("GoodsPackageItem", "GoodsPackageGuid", pack.get("Guid")));
		call.state.table("GoodsPackage").remove(pack);
		return new Object[] { "true", "删除成功" };
	}
}
