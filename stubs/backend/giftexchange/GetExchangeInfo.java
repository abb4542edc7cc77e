/*
 * Stand-in for the business backend: GiftExchange/GetExchangeInfo_POS, one gift's exchange terms
 * for a member.
 */
package backend.giftexchange;

import java.util.Collections;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the member's card number, the gift's Guid. Answers ["0", record (Guid, Name, Point,
 * Number)] for a gift in stock, ["1", record] for one without stock, ["-1", "", message] when the
 * card is not a member of the business, and [message] when the gift no longer exists.
 */
public class GetExchangeInfo implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "CardId", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "-1", "", "会员不存在！" };
		}
		Map<String, String> gift = call.state.row("Gift", "BusinessAccount", call.session.business, "Guid", call.arg(1).trim());
		if (gift == null)
		{
			return new Object[] { "该礼品已不存在，是否重新同步礼品？" };
		}
		String record = State.record(Collections.singletonList(gift), "Guid", "Name", "Point", "Number").toString();
		return new Object[] { DoExchange.number(gift.get("Number")) > 0 ? "0" : "1", record };
	}
}
