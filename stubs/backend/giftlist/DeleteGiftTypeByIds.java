/*
 * Stand-in for the business backend: GiftList/DeleteGiftTypeByIds, which deletes gift types.
 */
package backend.giftlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the types' Guids, separated by commas. Answers ["true", message] when all are
 * deleted; ["false", reason] deletes none when one is unknown or still has gifts.
 */
public class DeleteGiftTypeByIds implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> types = new ArrayList<Map<String, String>>();
		for (String guid : call.arg(0).split(","))
		{
			Map<String, String> type = call.state.row("GiftType", "BusinessAccount", call.session.business, "Guid", guid.trim());
			if (type == null)
			{
				return new Object[] { "false", "类别不存在" };
			}
			if (!call.state.rows("Gift", "BusinessAccount", call.session.business, "GiftTypeGuid", type.get("Guid")).isEmpty())
			{
				return new Object[] { "false", "类别[" + type.get("Name") + "]下还有礼品，不能删除" };
			}
			types.add(type);
		}
		call.state.table("GiftType").removeAll(types);
		return new Object[] { "true", "删除成功" };
	}
}
