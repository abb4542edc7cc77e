/*
 * Stand-in for the business backend: AddValue/CheckIsRepeat, whether the same top-up was just made.
 */
package backend.addvalue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the amount. Answers ["true"] when the caller's business has a
 * top-up bill (BillType 2, not undone) of that member for the same amount paid in the last five
 * minutes, else ["false"].
 */
public class CheckIsRepeat implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		BigDecimal amount = AddValueModule.number(call.arg(1));
		long since = System.currentTimeMillis() - 5 * 60 * 1000L;
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "BillType",
				AddValueModule.BILL_TYPE, "MemberGuid", call.arg(0).trim()))
		{
			if ((bill.get("UndoTime") == null || bill.get("UndoTime").length() == 0)
					&& AddValueModule.number(bill.get("TotalPaid")).compareTo(amount) == 0
					&& new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bill.get("OperateTime")).getTime() >= since)
			{
				return new Object[] { "true" };
			}
		}
		return new Object[] { "false" };
	}
}
