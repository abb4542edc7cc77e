/*
 * Stand-in for the business backend: MemberConsume/GetStaffListByPositionId, the staff holding a
 * position.
 */
package backend.memberconsume;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the position's Id. Answers a DataRecord (id, trueName) of the caller's staff with that
 * PositionId.
 */
public class GetStaffListByPositionId implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> staff = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : call.state.rows("Staff", "BusinessAccount", call.session.business, "PositionId", call.arg(0)))
		{
			Map<String, String> one = new java.util.LinkedHashMap<String, String>();
			one.put("id", row.get("Guid"));
			one.put("trueName", row.get("StaffName"));
			staff.add(one);
		}
		return new Object[] { State.record(staff, "id", "trueName").toString() };
	}
}
