/*
 * Stand-in for the business backend: BusinessCenter/GetMemberTracePaged, a member's follow-up
 * records.
 */
package backend.businesscenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: record of the filter (MemberGuid, Content, OperateTimeStart, OperateTimeEnd,
 * UserAccount; an empty value does not filter), "", the offset, the page size. The member's rows
 * of TraceNote whose Content contains the filter's, made by that operator, on or after the start
 * day and on or before the end day, newest first. Answers [record of Id, UserAccount, OperateTime,
 * Content; the number of all such rows].
 */
public class GetMemberTracePaged implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> filter = DataRecord.Parse(call.arg(0)).getRow(0);
		String content = text(filter, "Content");
		String start = text(filter, "OperateTimeStart");
		String end = text(filter, "OperateTimeEnd");
		String user = text(filter, "UserAccount");
		List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
		for (Map<String, String> note : call.state.rows("TraceNote", "BusinessAccount", call.session.business, "MemberGuid",
				text(filter, "MemberGuid")))
		{
			String day = note.get("OperateTime").substring(0, 10);
			if (note.get("Content").contains(content) && (user.length() == 0 || user.equals(note.get("UserAccount")))
					&& (start.length() == 0 || day.compareTo(start.substring(0, Math.min(10, start.length()))) >= 0)
					&& (end.length() == 0 || day.compareTo(end.substring(0, Math.min(10, end.length()))) <= 0))
			{
				notes.add(note);
			}
		}
		notes.sort((a, b) -> b.get("OperateTime").compareTo(a.get("OperateTime")));
		int from = Integer.parseInt(call.arg(2).trim());
		int size = Integer.parseInt(call.arg(3).trim());
		List<Map<String, String>> shown = notes.subList(Math.min(from, notes.size()), Math.min(from + size, notes.size()));
		return new Object[] { State.record(shown, "Id", "UserAccount", "OperateTime", "Content").toString(), String.valueOf(notes.size()) };
	}

	private static String text(Map<String, String> row, String column)
	{
		return row.get(column) == null ? "" : row.get(column).trim();
	}
}
