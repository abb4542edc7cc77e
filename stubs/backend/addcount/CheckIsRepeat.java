/*
 * Stand-in for the business backend: AddCount/CheckIsRepeat, whether the same counts were just
 * added.
 */
package backend.addcount;

import java.text.SimpleDateFormat;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the number of items. Answers ["true"] when the caller's business
 * has a bill adding counts (BillType 4, not undone) to that member for as many items in the last
 * five minutes, else ["false"].
 */
public class CheckIsRepeat implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		long since = System.currentTimeMillis() - 5 * 60 * 1000L;
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "BillType",
				AddCountModule.BILL_TYPE, "MemberGuid", call.arg(0).trim(), "ItemCount", call.arg(1).trim()))
		{
			if ((bill.get("UndoTime") == null || bill.get("UndoTime").length() == 0)
					&& new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bill.get("OperateTime")).getTime() >= since)
			{
				return new Object[] { "true" };
			}
		}
		return new Object[] { "false" };
	}
}
