/*
 * Stand-in for the business backend: BusinessCenter/GetMemberPointNote, a member's manual point
 * records.
 */
package backend.businesscenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the offset, the page size, a filter (unused). The member's points
 * given by hand (table PointNote, written by GivePoint) and the point deductions of the journal
 * Bill (BillType 14). Answers [record of Way, Type, Point, OperateTime, Meno, IsUndo; the number
 * of all such records].
 */
public class GetMemberPointNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String member = call.arg(0).trim();
		List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
		for (Map<String, String> note : call.state.rows("PointNote", "BusinessAccount", call.session.business, "MemberGuid", member))
		{
			Map<String, String> row = new LinkedHashMap<String, String>(note);
			row.put("IsUndo", "false");
			notes.add(row);
		}
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "MemberGuid", member, "BillType", "14"))
		{
			Map<String, String> row = new LinkedHashMap<String, String>(bill);
			row.put("Way", "积分扣减");
			row.put("Type", "收银台");
			row.put("Point", "-" + bill.get("Point"));
			row.put("IsUndo", GetConsumeRecordForAndroid.undone(bill));
			notes.add(row);
		}
		return GetConsumeRecordForAndroid.page(call, notes, "Way", "Type", "Point", "OperateTime", "Meno", "IsUndo");
	}
}
