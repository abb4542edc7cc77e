/*
 * Stand-in for the business backend: MemberGroup/GetMemberGroupCountByTypeId, the initial counts
 * of a member level.
 */
package backend.membergroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the level's Guid. Answers [count, record] of MemberGroupGuid, GoodsItemGuid,
 * GoodsItemName, Count, Duration, DurationDateType.
 */
public class GetMemberGroupCountByTypeId implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (MemberGroupModule.group(call, call.arg(0)) != null)
		{
			for (Map<String, String> count : call.state.rows("MemberGroupCount", "MemberGroupGuid", call.arg(0)))
			{
				Map<String, String> goods = call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Guid",
						count.get("GoodsItemGuid"));
				Map<String, String> row = MemberGroupModule.newRow("GoodsItemName", goods == null ? "" : goods.get("Name"));
				row.putAll(count);
				rows.add(row);
			}
		}
		return MemberGroupModule.list(rows, "MemberGroupGuid", "GoodsItemGuid", "GoodsItemName", "Count", "Duration",
				"DurationDateType");
	}
}
