/*
 * Stand-in for the business backend: CountConsume/CheckIsRepeat, whether the same count
 * consumption was just made.
 */
package backend.countconsume;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the total counts used. Answers ["true"] when the caller's business
 * has a count bill (BillType 5, not undone) of that member for the same total made in the last five
 * minutes, else ["false"].
 */
public class CheckIsRepeat implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		long since = System.currentTimeMillis() - 5 * 60 * 1000L;
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "BillType",
				CutCountConsumeNew.BILL_TYPE, "MemberGuid", call.arg(0).trim(), "Count", call.arg(1).trim()))
		{
			if (bill.get("UndoTime") == null || bill.get("UndoTime").length() == 0)
			{
				synchronized (CutCountConsumeNew.TIME)
				{
					if (CutCountConsumeNew.TIME.parse(bill.get("OperateTime")).getTime() >= since)
					{
						return new Object[] { "true" };
					}
				}
			}
		}
		return new Object[] { "false" };
	}
}
