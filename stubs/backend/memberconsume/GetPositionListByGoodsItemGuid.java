/*
 * Stand-in for the business backend: MemberConsume/GetPositionListByGoodsItem_Guid, the staff
 * positions that earn commission on a goods item.
 */
package backend.memberconsume;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the goods item's Guid. Answers a DataRecord (Id, Name) of the positions named by the
 * item's DeductSettings rows (PositionId; the name is the PositionName of the staff holding it),
 * empty when it has none.
 */
public class GetPositionListByGoodsItemGuid implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> positions = new ArrayList<Map<String, String>>();
		for (Map<String, String> setting : call.state.rows("DeductSettings", "GoodsItemGuid", call.arg(0)))
		{
			Map<String, String> staff = call.state.row("Staff", "BusinessAccount", call.session.business, "PositionId", setting.get("PositionId"));
			if (staff != null)
			{
				Map<String, String> position = new java.util.LinkedHashMap<String, String>();
				position.put("Id", staff.get("PositionId"));
				position.put("Name", staff.get("PositionName"));
				positions.add(position);
			}
		}
		return new Object[] { State.record(positions, "Id", "Name").toString() };
	}
}
