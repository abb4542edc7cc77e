/*
 * Stand-in for the business backend: PointDeduct/CheckIsRepeat, whether the same deduction was
 * just made.
 */
package backend.pointdeduct;

import java.math.BigDecimal;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the points. Answers ["true"] when the caller's business has a
 * point-deduction bill (BillType 14, not undone) of that member for the same points made in the
 * last five minutes, else ["false"].
 */
public class CheckIsRepeat implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		BigDecimal point = new BigDecimal(call.arg(1).trim());
		long since = System.currentTimeMillis() - 5 * 60 * 1000L;
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "BillType", PointDeduct.BILL_TYPE,
				"MemberGuid", call.arg(0).trim()))
		{
			if ((bill.get("UndoTime") == null || bill.get("UndoTime").length() == 0)
					&& new BigDecimal(bill.get("Point")).compareTo(point) == 0
					&& PointDeduct.TIME.parse(bill.get("OperateTime")).getTime() >= since)
			{
				return new Object[] { "true" };
			}
		}
		return new Object[] { "false" };
	}
}
