/*
 * Stand-in for the business backend: MessageAlert/DeleteServiceNote, a service note removed.
 */
package backend.messagealert;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the note's Id. Removes that note (one the caller sees); answers ["True", message], or
 * ["False", message] when there is none.
 */
public class DeleteServiceNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> note = Notes.find(call, call.arg(0));
		if (note == null)
		{
			return new Object[] { "False", "待办事项不存在" };
		}
		call.state.table("ServiceNote").remove(note);
		return new Object[] { "True", "删除成功" };
	}
}
