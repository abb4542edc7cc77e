/*
 * Stand-in for the business backend: ManualPoint/CheckIsRepeat, whether the same quick consume was
 * just made.
 */
package backend.manualpoint;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid ("" for none), the amount. Answers ["true"] when the caller's
 * business has a quick-consume bill (not undone) of that member for the same amount (TotalMoney)
 * made in the last half hour, else ["false"].
 */
public class CheckIsRepeat implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		BigDecimal amount = new BigDecimal(call.arg(1).trim());
		long since = System.currentTimeMillis() - 30 * 60 * 1000L;
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "BillType",
				ManualPointModule.BILL_TYPE, "MemberGuid", call.arg(0).trim()))
		{
			if ((bill.get("UndoTime") == null || bill.get("UndoTime").length() == 0)
					&& ManualPointModule.number(bill, "TotalMoney").compareTo(amount) == 0
					&& time.parse(bill.get("OperateTime")).getTime() >= since)
			{
				return new Object[] { "true" };
			}
		}
		return new Object[] { "false" };
	}
}
