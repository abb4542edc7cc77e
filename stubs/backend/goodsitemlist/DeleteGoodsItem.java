/*
 * Stand-in for the business backend: GoodsItemList/DeleteGoodsItem, which deletes a goods item.
 */
package backend.goodsitemlist;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the item's Guid. Answers ["true", message], or ["false", reason] when it is unknown or
 * still in a package.
 */
public class DeleteGoodsItem implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> goods = call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Guid",
				call.arg(0));
		if (goods == null)
		{
			return new Object[] { "false", "消费项目不存在" };
		}
		if (!call.state.rows("GoodsPackageItem", "GoodsItemGuid", goods.get("Guid")).isEmpty())
		{
			return new Object[] { "false", "消费项目[" + goods.get("Name") + "]在套餐中，不能删除" };
		}
		call.state.table("GoodsItem").remove(goods);
		return new Object[] { "true", "删除成功" };
	}
}
