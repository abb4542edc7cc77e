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
 * gets its UndoTime and UndoAccount (the caller) and what it changed on its member is reversed: points got are taken back
 * (consumes, top-ups), points spent are given back (gift exchange 7, point deduction 14), stored
 * value spent is given back (stored-value consume 3, or a bill's PaidValue) and stored value
 * topped up is taken back (top-up 2); a bill's PaidPoint (yuan paid by points) goes back at the
 * business's PointPerYuan. Its lines (BillGoods) are reversed too: the counts a line added to or
 * took from a MemberCount row (CountChange) are taken back or given back, and the gifts a line
 * exchanged (GiftGuid, Number) go back into stock. Answers ["true", "撤销成功(现金X元,储值Y元)" with "，扣回积分Z分" when
 * points got are taken back], or ["false", message] for a bill not found or already undone.
 */
public class UnDo implements RpcAction
{
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> bill = call.state.row("Bill", "BusinessAccount", call.session.business, "BillNumber", call.arg(1).trim(),
				"BillType", call.arg(0).trim());
		if (bill == null || undone(bill))
		{
			return new Object[] { "false", "单据不存在或已撤销" };
		}
		return new Object[] { "true", undo(call, bill) };
	}

	/** Whether the bill was already undone (has its UndoTime). */
	public static boolean undone(Map<String, String> bill)
	{
		return bill.get("UndoTime") != null && bill.get("UndoTime").length() > 0;
	}

	/**
	 * Undoes the bill as described above (also a revoked order's, see lakala.RevokeOrderNote) and
	 * answers the message.
	 */
	public static String undo(Call call, Map<String, String> bill)
	{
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
			Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
			BigDecimal pointsBack = number(bill.get("PaidPoint")).multiply(number(parameter == null ? null : parameter.get("PointPerYuan")));
			member.put("EnablePoint", number(member.get("EnablePoint")).subtract(point).add(pointsBack).stripTrailingZeros().toPlainString());
			member.put("EnableValue", number(member.get("EnableValue")).add(value).setScale(2, RoundingMode.HALF_UP).toPlainString());
		}
		for (Map<String, String> line : call.state.rows("BillGoods", "BillNumber", bill.get("BillNumber")))
		{
			Map<String, String> count = line.get("MemberCountGuid") == null ? null : call.state.row("MemberCount", "Guid", line.get("MemberCountGuid"));
			if (count != null)
			{
				count.put("Count", String.valueOf(Integer.parseInt(count.get("Count")) - Integer.parseInt(line.get("CountChange"))));
			}
			Map<String, String> gift = line.get("GiftGuid") == null ? null : call.state.row("Gift", "Guid", line.get("GiftGuid"));
			if (gift != null)
			{
				gift.put("Number", number(gift.get("Number")).add(number(line.get("Number"))).toPlainString());
			}
		}
		synchronized (TIME)
		{
			bill.put("UndoTime", TIME.format(new Date()));
		}
		bill.put("UndoAccount", call.session.user);
		BigDecimal value = bill.get("BillType").equals("3") ? number(bill.get("TotalPaid")) : number(bill.get("PaidValue"));
		BigDecimal cash = bill.get("PaidMoney") != null ? number(bill.get("PaidMoney"))
				: number(bill.get("TotalPaid")).subtract(value).subtract(number(bill.get("PaidPoint")));
		BigDecimal taken = number(bill.get("Point"));
		String message = "撤销成功(现金" + cash.setScale(2, RoundingMode.HALF_UP).toPlainString() + "元,储值"
				+ value.setScale(2, RoundingMode.HALF_UP).toPlainString() + "元)";
		if (taken.signum() > 0 && !bill.get("BillType").equals("7") && !bill.get("BillType").equals("14"))
		{
			message += "，扣回积分" + taken.stripTrailingZeros().toPlainString() + "分";
		}
		return message;
	}

	static BigDecimal number(String text)
	{
		return text == null || text.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(text.trim());
	}
}
