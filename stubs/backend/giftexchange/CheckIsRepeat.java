/*
 * Stand-in for the business backend: GiftExchange/CheckIsRepeat, whether the same exchange was
 * just made.
 */
package backend.giftexchange;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the number of lines. Answers ["true"] when the caller's business
 * has an exchange bill (BillType 7, not undone) of that member with as many lines made in the
 * last half hour, else ["false"].
 */
public class CheckIsRepeat implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		long since = System.currentTimeMillis() - 30 * 60 * 1000L;
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "BillType", DoExchange.BILL_TYPE,
				"MemberGuid", call.arg(0).trim()))
		{
			if ((bill.get("UndoTime") == null || bill.get("UndoTime").length() == 0)
					&& call.arg(1).trim().equals(bill.get("GiftCount"))
					&& DoExchange.time().parse(bill.get("OperateTime")).getTime() >= since)
			{
				return new Object[] { "true" };
			}
		}
		return new Object[] { "false" };
	}
}
