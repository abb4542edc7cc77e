/*
 * Stand-in for the business backend: CountConsume/CheckPassword, the member's own password asked
 * before paying with stored value or points.
 */
package backend.checkout;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: member guid, password. Answers ["true"] when the member of the caller's business has
 * that password, ["false"] otherwise (also for an unknown member).
 */
public class CheckPassword implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "Guid", call.arg(0), "BusinessAccount", call.session.business);
		boolean right = member != null && call.arg(1).equals(member.get("Password"));
		return new Object[] { String.valueOf(right) };
	}
}
