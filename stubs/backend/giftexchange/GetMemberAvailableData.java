/*
 * Stand-in for the business backend: BusinessCenter/GetMemberAvailableData, a member's balances.
 */
package backend.giftexchange;

import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the member's Guid. Answers [record (EnablePoint, EnableValue, CardId, TrueName)], or [] when the
 * business has no such member.
 */
public class GetMemberAvailableData implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return new Object[0];
		}
		return new Object[] { State.record(java.util.Collections.singletonList(member), "EnablePoint", "EnableValue", "CardId", "TrueName").toString() };
	}
}
