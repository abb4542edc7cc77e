/*
 * Stand-in for the business backend: GoodsItemList/DeleteGoodTypeByIds, which deletes goods types.
 */
package backend.goodsitemlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the types' Guids, separated by commas. Answers ["true", message] when all are
 * deleted; ["false", reason] deletes none when one is unknown or still has goods items.
 */
public class DeleteGoodTypeByIds implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> types = new ArrayList<Map<String, String>>();
		for (String guid : call.arg(0).split(","))
		{
			Map<String, String> type = call.state.row("GoodsItemType", "BusinessAccount", call.session.business, "Guid",
					guid.trim());
			if (type == null)
			{
				return new Object[] { "false", "类别不存在" };
			}
			if (!call.state.rows("GoodsItem", "BusinessAccount", call.session.business, "GoodsItemTypeGuid",
					type.get("Guid")).isEmpty())
			{
				return new Object[] { "false", "类别[" + type.get("Name") + "]下还有消费项目，不能删除" };
			}
			types.add(type);
		}
		call.state.table("GoodsItemType").removeAll(types);
		return new Object[] { "true", "删除成功" };
	}
}
