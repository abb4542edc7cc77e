/*
 * Stand-in for the business backend: BusinessCenter/DeleteTraceNote, a member's follow-up record
 * deleted.
 */
package backend.businesscenter;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the record's Id. Removes the business's row of TraceNote and answers ["true"];
 * ["false", message] when there is none.
 */
public class DeleteTraceNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> note = call.state.row("TraceNote", "BusinessAccount", call.session.business, "Id", call.arg(0).trim());
		if (note == null)
		{
			return new Object[] { "false", "记录不存在！" };
		}
		call.state.table("TraceNote").remove(note);
		return new Object[] { "true" };
	}
}
