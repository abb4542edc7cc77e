/*
 * Stand-in for the business backend: MessageAlert/GetServiceNoteList, the service notes of a day.
 */
package backend.messagealert;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the day ("yyyy-MM-dd"). Answers [record of Id, Title, Status, ServiceTime] of the
 * caller's visible notes (its own and the public ones) to be done that day, in time order.
 */
public class GetServiceNoteList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		LocalDate day = Times.day(call.arg(0));
		List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
		for (Map<String, String> note : Notes.visible(call))
		{
			if (day.equals(Times.dayOf(note.get("ServiceTime"))))
			{
				notes.add(note);
			}
		}
		notes.sort((a, b) -> a.get("ServiceTime").compareTo(b.get("ServiceTime")));
		return new Object[] { State.record(notes, "Id", "Title", "Status", "ServiceTime").toString() };
	}
}
