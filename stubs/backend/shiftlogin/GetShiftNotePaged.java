/*
 * Stand-in for the business backend: ShiftLogin/GetShiftNotePaged, one page of the business's
 * hand-overs.
 */
package backend.shiftlogin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: user account (empty or null for all), day "yyyy-MM-dd" (empty or null for all),
 * offset, page size. Answers [record of the page's hand-overs (table ShiftNote, newest first, with
 * every column a note keeps), count of all that match].
 */
public class GetShiftNotePaged implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String account = given(call.arg(0));
		String day = given(call.arg(1));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> note : call.state.rows("ShiftNote", "BusinessAccount", call.session.business))
		{
			if ((account.length() == 0 || account.equals(note.get("UserAccount"))) && note.get("ShiftTime").startsWith(day))
			{
				found.add(note);
			}
		}
		Collections.sort(found, (a, b) -> b.get("ShiftTime").compareTo(a.get("ShiftTime")));
		int from = Math.max(0, Math.min(call.intArg(2, 0), found.size()));
		int to = Math.min(found.size(), from + Math.max(0, call.intArg(3, 20)));
		List<Map<String, String>> page = found.subList(from, to);
		String[] columns = page.isEmpty() ? new String[] { "Id", "ShiftTime", "UserAccount" } : page.get(0).keySet().toArray(new String[0]);
		return new Object[] { State.record(page, columns).toString(), String.valueOf(found.size()) };
	}

	private static String given(String arg)
	{
		return arg == null || arg.equals("null") ? "" : arg.trim();
	}
}
