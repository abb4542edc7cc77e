/*
 * Stand-in for the business backend: BillManagement/UnDo, the undoing of a recorded bill.
 */
package backend.billmanagement;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: bill type, bill number, id. The bill of the business (table Bill), not yet undone,
 * gets its UndoTime and what it changed on its member is reversed: points got are taken back
 * (consumes, top-ups), points spent are given back (gift exchange 7, point deduction 14), stored
 * value spent is given back (stored-value consume 3, or a bill's PaidValue) and stored value
 * topped up is taken back (top-up 2). Answers ["true"], or ["false"] for a bill not found or
 * already undone.
 */
public class UnDo implements RpcAction
{
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> bill = call.state.row("Bill", "BusinessAccount", call.session.business, "BillNumber", call.arg(1).trim(),
				"BillType", call.arg(0).trim());
		if (bill == null || (bill.get("UndoTime") != null && bill.get("UndoTime").length() > 0))
		{
			return new Object[] { "false" };
		}
		Map<String, String> member = bill.get("MemberGuid") == null || bill.get("MemberGuid").length() == 0 ? null
				: call.state.row("Member", "BusinessAccount", call.session.business, "Guid", bill.get("MemberGuid"));
		if (member != null)
		{
			String type = bill.get("BillType");
			BigDecimal point = number(bill.get("Point"));
			BigDecimal value = BigDecimal.ZERO;
			if (type.equals("7") || type.equals("14"))
			{
				point = point.negate();
			}
			else if (type.equals("3"))
			{
				value = number(bill.get("TotalPaid"));
			}
			else if (type.equals("2"))
			{
				value = number(bill.get("TotalMoney")).negate();
			}
			else if (bill.get("PaidValue") != null)
			{
				value = number(bill.get("PaidValue"));
			}
			member.put("EnablePoint", number(member.get("EnablePoint")).subtract(point).stripTrailingZeros().toPlainString());
			member.put("EnableValue", number(member.get("EnableValue")).add(value).setScale(2, RoundingMode.HALF_UP).toPlainString());
		}
		synchronized (TIME)
		{
			bill.put("UndoTime", TIME.format(new Date()));
		}
		return new Object[] { "true" };
	}

	static BigDecimal number(String text)
	{
		return text == null || text.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(text.trim());
	}
}
