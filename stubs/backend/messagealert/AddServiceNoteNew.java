/*
 * Stand-in for the business backend: MessageAlert/AddServiceNoteNew, a new service note.
 */
package backend.messagealert;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Argument: a record of one row with Title, IsPublic, ServiceTime, Detail, Status, AlertTime and
 * AlertDateType. Adds the caller's note with the next free Id; answers ["True", message], or
 * ["False", what is wrong].
 */
public class AddServiceNoteNew implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		DataRecord sent = DataRecord.Parse(call.arg(0));
		if (sent.getRows().isEmpty())
		{
			return new Object[] { "False", "没有待办事项" };
		}
		int id = 0;
		for (Map<String, String> note : call.state.table("ServiceNote"))
		{
			id = Math.max(id, Integer.parseInt(note.get("Id")));
		}
		Map<String, String> note = new LinkedHashMap<String, String>();
		note.put("Id", String.valueOf(id + 1));
		note.put("BusinessAccount", call.session.business);
		note.put("UserAccount", call.session.user);
		String wrong = Notes.fill(note, sent.getRow(0));
		if (wrong != null)
		{
			return new Object[] { "False", wrong };
		}
		call.state.table("ServiceNote").add(note);
		return new Object[] { "True", "添加成功" };
	}
}
