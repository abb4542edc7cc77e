/*
 * Stand-in for the business backend: MemberConsume/GetHangNote, the hung consumes.
 */
package backend.memberconsume;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: a member's Guid, a search text. The caller's hung notes of that member (all of them
 * when the Guid is ""), narrowed to those whose card or explanation holds the search text when one
 * is given. Answers a DataRecord (Id, MemberGuid, CardId, Meno, UserAccount, CreateTime), or no
 * items when none is found.
 */
public class GetHangNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String text = call.arg(1);
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> note : call.state.rows("HangNote", "BusinessAccount", call.session.business))
		{
			if (!call.arg(0).isEmpty() && !call.arg(0).equals(note.get("MemberGuid")))
			{
				continue;
			}
			if (!text.isEmpty() && !note.get("CardId").contains(text) && !note.get("Meno").contains(text))
			{
				continue;
			}
			found.add(note);
		}
		if (found.isEmpty())
		{
			return new Object[0];
		}
		return new Object[] { State.record(found, "Id", "MemberGuid", "CardId", "Meno", "UserAccount", "CreateTime").toString() };
	}
}
