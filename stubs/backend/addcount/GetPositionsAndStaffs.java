/*
 * Stand-in for the business backend: AddCount/GetPositionsAndStaffs, the staff who may earn a
 * commission on a goods item.
 */
package backend.addcount;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the item's barcode. Answers [record (Id, Name) of the positions its DeductSettings rows
 * name that some staff of the business holds, record (Id, Name, PositionId) of those staff]; both
 * empty for an unknown item or one without settings.
 */
public class GetPositionsAndStaffs implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> positions = new ArrayList<Map<String, String>>();
		List<Map<String, String>> staffs = new ArrayList<Map<String, String>>();
		Map<String, String> goods = call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Barcode", call.arg(0).trim());
		if (goods != null)
		{
			for (Map<String, String> setting : call.state.rows("DeductSettings", "GoodsItemGuid", goods.get("Guid")))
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
		}
		return new Object[] { State.record(positions, "Id", "Name").toString(), State.record(staffs, "Id", "Name", "PositionId").toString() };
	}
}
