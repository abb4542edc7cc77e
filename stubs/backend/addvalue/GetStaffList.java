/*
 * Stand-in for the business backend: AddValue/GetStaffList, the staff who may earn a top-up's
 * commission.
 */
package backend.addvalue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the amount (not used here). Answers [record of the positions (Id, Name) the caller's
 * staff hold, record of the staff (Id, Name, PositionId)].
 */
public class GetStaffList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> positions = new ArrayList<Map<String, String>>();
		List<String> seen = new ArrayList<String>();
		List<Map<String, String>> staff = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : call.state.rows("Staff", "BusinessAccount", call.session.business))
		{
			if (!seen.contains(row.get("PositionId")))
			{
				seen.add(row.get("PositionId"));
				Map<String, String> position = new LinkedHashMap<String, String>();
				position.put("Id", row.get("PositionId"));
				position.put("Name", row.get("PositionName"));
				positions.add(position);
			}
			Map<String, String> one = new LinkedHashMap<String, String>();
			one.put("Id", row.get("Guid"));
			one.put("Name", row.get("StaffName"));
			one.put("PositionId", row.get("PositionId"));
			staff.add(one);
		}
		return new Object[] { State.record(positions, "Id", "Name").toString(), State.record(staff, "Id", "Name", "PositionId").toString() };
	}
}
