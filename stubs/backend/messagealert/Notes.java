/*
 * Stand-in for the business backend: the service notes (待办事项) of the MessageAlert module,
 * table ServiceNote: Id, BusinessAccount, UserAccount (who wrote it), Title, IsPublic, ServiceTime,
 * Detail, Status ("0" open, "1" done), AlertTime (when its reminder falls due next),
 * AlertDateType (0 once, 1 daily, 2 weekly, 3 monthly, 4 yearly).
 */
package backend.messagealert;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;

class Notes
{
	/**
	 * The notes the caller sees: its own and the public ones of its business.
	 */
	static List<Map<String, String>> visible(Call call)
	{
		List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
		for (Map<String, String> note : call.state.rows("ServiceNote", "BusinessAccount", call.session.business))
		{
			if (note.get("UserAccount").equals(call.session.user) || Boolean.parseBoolean(note.get("IsPublic")))
			{
				notes.add(note);
			}
		}
		return notes;
	}

	/**
	 * The visible note with that Id, or null.
	 */
	static Map<String, String> find(Call call, String id)
	{
		for (Map<String, String> note : visible(call))
		{
			if (note.get("Id").equals(id))
			{
				return note;
			}
		}
		return null;
	}

	/**
	 * Sets the note from the fields the client sent (Title, IsPublic, ServiceTime, Detail, Status,
	 * AlertTime, AlertDateType): the times are stored as "yyyy-MM-dd HH:mm:ss", the reminder as
	 * the time it falls due next. Answers null, or what is wrong (and then changes nothing).
	 */
	static String fill(Map<String, String> note, Map<String, String> sent)
	{
		String title = text(sent.get("Title")).trim();
		if (title.length() == 0)
		{
			return "主题不能为空";
		}
		LocalDateTime serviceTime = Times.time(sent.get("ServiceTime"));
		if (serviceTime == null)
		{
			return "执行时间格式不正确";
		}
		int type;
		try
		{
			type = Integer.parseInt(text(sent.get("AlertDateType")));
		}
		catch (NumberFormatException e)
		{
			type = -1;
		}
		LocalDateTime due = Times.nextDue(sent.get("AlertTime"), type, LocalDateTime.now());
		if (due == null)
		{
			return "提醒时间格式不正确";
		}
		note.put("Title", title);
		note.put("IsPublic", Boolean.parseBoolean(sent.get("IsPublic")) ? "True" : "False");
		note.put("ServiceTime", serviceTime.format(Times.FORMAT));
		note.put("Detail", text(sent.get("Detail")));
		note.put("Status", "1".equals(sent.get("Status")) ? "1" : "0");
		note.put("AlertTime", due.format(Times.FORMAT));
		note.put("AlertDateType", String.valueOf(type));
		return null;
	}

	private static String text(String value)
	{
		return value == null ? "" : value;
	}
}
