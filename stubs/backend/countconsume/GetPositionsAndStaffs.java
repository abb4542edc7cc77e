/*
 * Stand-in for the business backend: CountConsume/GetPositionsAndStaffs, the positions that earn
 * commission on a goods item and the staff holding them.
 */
package backend.countconsume;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the goods item's Guid. Answers [record (Id, Name) of the positions named by the item's
 * DeductSettings rows, record (Id, Name, PositionId) of the caller's staff holding them]; a
 * position's name is the PositionName of its staff, and a position no staff holds is left out.
 */
public class GetPositionsAndStaffs implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return forGoodsItem(call, call.arg(0).trim());
	}

	/** The answer for the goods item of this Guid (AddCount's twin finds it by barcode). */
	public static Object[] forGoodsItem(Call call, String goodsItemGuid) throws Exception
	{
		List<Map<String, String>> positions = new ArrayList<Map<String, String>>();
		List<Map<String, String>> staffs = new ArrayList<Map<String, String>>();
		for (Map<String, String> setting : call.state.rows("DeductSettings", "GoodsItemGuid", goodsItemGuid))
		{
			List<Map<String, String>> holders = call.state.rows("Staff", "BusinessAccount", call.session.business, "PositionId",
					setting.get("PositionId"));
			if (holders.isEmpty())
			{
				continue;
			}
			Map<String, String> position = new LinkedHashMap<String, String>();
			position.put("Id", setting.get("PositionId"));
			position.put("Name", holders.get(0).get("PositionName"));
			positions.add(position);
			for (Map<String, String> holder : holders)
			{
				Map<String, String> staff = new LinkedHashMap<String, String>();
				staff.put("Id", holder.get("Guid"));
				staff.put("Name", holder.get("StaffName"));
				staff.put("PositionId", holder.get("PositionId"));
				staffs.add(staff);
			}
		}
		return new Object[] { State.record(positions, "Id", "Name").toString(),
				State.record(staffs, "Id", "Name", "PositionId").toString() };
	}
}
