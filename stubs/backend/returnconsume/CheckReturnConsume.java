/*
 * Stand-in for the business backend: ReturnConsume/CheckReturnConsume, whether a bill can be
 * returned (its shift handed over) or only undone.
 */
package backend.returnconsume;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the bill number. Answers ["true"] when the caller's consume bill is in a shift its
 * operator has handed over (a ShiftNote of that user whose EndTime is not before the bill's
 * OperateTime), else ["false"]: a bill of a shift not yet handed over can only be undone.
 */
public class CheckReturnConsume implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> bill = ReturnConsumeModule.consume(call, call.arg(0));
		boolean settled = false;
		if (bill != null)
		{
			for (Map<String, String> note : call.state.rows("ShiftNote", "BusinessAccount", call.session.business, "UserAccount",
					bill.get("UserAccount")))
			{
				settled |= note.get("EndTime") != null && note.get("EndTime").compareTo(bill.get("OperateTime")) >= 0;
			}
		}
		return new Object[] { String.valueOf(settled) };
	}
}
