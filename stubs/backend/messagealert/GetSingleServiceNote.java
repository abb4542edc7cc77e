/*
 * Stand-in for the business backend: MessageAlert/GetSingleServiceNote, one service note to edit.
 */
package backend.messagealert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;
import backend.State;

/**
 * Argument: the note's Id. Answers [record of Title, ServiceTime, IsPublic, Status, Detail,
 * AlertDateType, AlertTime].
 */
public class GetSingleServiceNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> note = Notes.find(call, call.arg(0));
		if (note == null)
		{
			throw new ServiceError("待办事项不存在");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(note);
		return new Object[] { State.record(rows, "Title", "ServiceTime", "IsPublic", "Status", "Detail", "AlertDateType", "AlertTime").toString() };
	}
}
