/*
 * Stand-in for the business backend: ReturnConsume/ReturnGoodNote_New, the return of a whole
 * consume bill.
 */
package backend.returnconsume;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid (as the screen knows it, "" when no card was read), the bill number.
 * The caller's consume bill, neither undone nor returned before, is refunded as it was paid: the
 * stored value paid goes back to its member's EnableValue, the part paid by points goes back to
 * EnablePoint at GetMoneyToPointRate's rate (points per yuan), the cash is handed back, and the
 * points the bill gave (its Point) are taken back. The return is recorded in Bill (BillType 8,
 * OldBillNumber the bill returned, TotalPaid the refund, Point the points taken back, PaidMoney,
 * PaidValue, PaidPoint the refund's parts, ReturnPoint the points given back). Answers ["true",
 * message, the return's bill number], or ["false", message, ""] for a bill not found, undone or
 * already returned (nothing more to return).
 */
public class ReturnGoodNote_New implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String number = call.arg(1).trim();
		Map<String, String> bill = ReturnConsumeModule.consume(call, number);
		if (bill == null)
		{
			return new Object[] { "false", "单据[" + number + "]不存在", "" };
		}
		if (ReturnConsumeModule.undone(bill))
		{
			return new Object[] { "false", "单据[" + number + "]已撤销，不能退货", "" };
		}
		if (ReturnConsumeModule.returnOf(call, number) != null)
		{
			return new Object[] { "false", "单据[" + number + "]已退货，没有可退的商品", "" };
		}
		BigDecimal[] paid = ReturnConsumeModule.paid(bill);
		BigDecimal pointsBack = paid[2].multiply(ReturnConsumeModule.pointPerYuan(call));
		BigDecimal taken = ReturnConsumeModule.number(bill.get("Point"));
		Map<String, String> member = bill.get("MemberGuid") == null || bill.get("MemberGuid").length() == 0 ? null
				: call.state.row("Member", "BusinessAccount", call.session.business, "Guid", bill.get("MemberGuid"));
		if (member != null)
		{
			member.put("EnableValue", ReturnConsumeModule.money(ReturnConsumeModule.number(member.get("EnableValue")).add(paid[1])));
			member.put("EnablePoint",
					ReturnConsumeModule.points(ReturnConsumeModule.number(member.get("EnablePoint")).add(pointsBack).subtract(taken)));
		}
		Date now = new Date();
		String returnNumber = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%03d", call.state.table("Bill").size() + 1);
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("BillNumber", returnNumber);
		row.put("BusinessAccount", call.session.business);
		row.put("ChainStoreGuid", call.user().get("ChainStoreGuid"));
		row.put("BillType", ReturnConsumeModule.RETURN);
		row.put("MemberGuid", ReturnConsumeModule.text(bill.get("MemberGuid")));
		row.put("TotalMoney", ReturnConsumeModule.text(bill.get("TotalMoney")));
		row.put("TotalPaid", ReturnConsumeModule.money(paid[0].add(paid[1]).add(paid[2])));
		row.put("Point", ReturnConsumeModule.points(taken));
		row.put("UserAccount", call.session.user);
		row.put("OperateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		row.put("UndoTime", "");
		row.put("OldBillNumber", number);
		row.put("PaidMoney", ReturnConsumeModule.money(paid[0]));
		row.put("PaidValue", ReturnConsumeModule.money(paid[1]));
		row.put("PaidPoint", ReturnConsumeModule.money(paid[2]));
		row.put("ReturnPoint", ReturnConsumeModule.points(pointsBack));
		call.state.table("Bill").add(row);
		return new Object[] { "true", "退货成功！退现金" + row.get("PaidMoney") + "元，退储值" + row.get("PaidValue") + "元，退积分"
				+ row.get("ReturnPoint") + "，扣回积分" + row.get("Point"), returnNumber };
	}
}
