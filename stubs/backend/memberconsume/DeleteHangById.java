/*
 * Stand-in for the business backend: MemberConsume/DeleteHangById, which removes a hung consume
 * once it is taken back.
 */
package backend.memberconsume;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the hung note's Id. Removes the caller's note and its lines; answers "true", or
 * "false" for an unknown note.
 */
public class DeleteHangById implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> note = call.state.row("HangNote", "BusinessAccount", call.session.business, "Id", call.arg(0));
		if (note == null)
		{
			return new Object[] { "false" };
		}
		call.state.table("HangNote").remove(note);
		call.state.table("HangNoteItem").removeAll(call.state.rows("HangNoteItem", "HangNoteId", call.arg(0)));
		return new Object[] { "true" };
	}
}
