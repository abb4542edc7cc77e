/*
 * Stand-in for the business backend: MemberConsume/CheckIsRepeat, whether the same consume was
 * just made.
 */
package backend.memberconsume;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid ("" for a non-member), the total. Answers ["true"] when the
 * caller's business has a consume bill (BillType 6, not undone) of that member for the same
 * TotalMoney made in the last five minutes, else ["false"].
 */
public class CheckIsRepeat implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String total = call.arg(1).trim();
		BigDecimal amount = total.length() == 0 ? BigDecimal.ZERO : new BigDecimal(total);
		long since = System.currentTimeMillis() - 5 * 60 * 1000L;
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "BillType",
				CompleteConsume.BILL_TYPE, "MemberGuid", call.arg(0).trim()))
		{
			if ((bill.get("UndoTime") == null || bill.get("UndoTime").length() == 0)
					&& CompleteConsume.number(bill, "TotalMoney").compareTo(amount) == 0
					&& new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bill.get("OperateTime")).getTime() >= since)
			{
				return new Object[] { "true" };
			}
		}
		return new Object[] { "false" };
	}
}
