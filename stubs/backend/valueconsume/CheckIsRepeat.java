/*
 * Stand-in for the business backend: ValueConsume/CheckIsRepeat, whether the same stored-value
 * deduction was just made.
 */
package backend.valueconsume;

import java.math.BigDecimal;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the amount. Answers ["true"] when the caller's business has a
 * stored-value bill (BillType 3, not undone) of that member for the same amount made in the last
 * five minutes, else ["false"].
 */
public class CheckIsRepeat implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		BigDecimal value = new BigDecimal(call.arg(1).trim());
		long since = System.currentTimeMillis() - 5 * 60 * 1000L;
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "BillType",
				GetStoredDeductions.BILL_TYPE, "MemberGuid", call.arg(0).trim()))
		{
			if ((bill.get("UndoTime") == null || bill.get("UndoTime").length() == 0)
					&& new BigDecimal(bill.get("TotalMoney")).compareTo(value) == 0)
			{
				synchronized (GetStoredDeductions.TIME)
				{
					if (GetStoredDeductions.TIME.parse(bill.get("OperateTime")).getTime() >= since)
					{
						return new Object[] { "true" };
					}
				}
			}
		}
		return new Object[] { "false" };
	}
}
