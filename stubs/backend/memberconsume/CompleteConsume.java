/*
 * Stand-in for the business backend: MemberConsume/CompleteConsume, a consume (消费收银) paid at
 * the check-out.
 */
package backend.memberconsume;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;
import backend.cashier.CashierModule;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the lines (record of Id, Name, TotalNum, OldPrice, TotalMoney, DeductStaffIds ...),
 * the paid note (record of TotalMoney, TotalPaid, PaidMoney, PaidValue, PaidPoint, BankCardMoney,
 * TotalPoint, Meno, PaidOther, CouponMoney, thirdPaid ...), the member's Guid ("" for a
 * non-member), the password, the coupons used (record of CouponSendId). Takes PaidValue from the
 * member's EnableValue, PaidPoint times the business's PointPerYuan from its EnablePoint and adds
 * the note's TotalPoint; marks the coupons used; records the bill (BillType 6) in Bill and its
 * lines in BillGoods. Answers ["true", message, bill number, record of the coupons the consume
 * earns (guid, title "Title(Count)", number; rows of ConsumeSendCoupon whose MinConsume the paid
 * total reaches), the member's mobile, record of each line's OldPrice and PaidMoney, "", time].
 * Answers ["false", message, "", "", "", "", "", ""] and changes nothing for an unknown member,
 * stored value or points the member lacks, or a used or unknown coupon. A part paid through an
 * outside gateway or card app (thirdPaid, thirdpayType) opens an unpaid order instead, the consume
 * done once it is paid (CashierModule.hold): ["True", order number, order number, coupons, mobile,
 * lines, the code a wallet shows, time].
 */
public class CompleteConsume implements RpcAction
{
	static final String BILL_TYPE = "6";

	/** The Kind of the order a consume with a third-party part waits on (see CashierModule.hold). */
	static final String KIND = "MemberConsume/CompleteConsume";

	@Override
	public Object[] run(Call call) throws Exception
	{
		String business = call.session.business;
		List<Map<String, String>> lines = DataRecord.Parse(call.arg(0)).getRows();
		List<Map<String, String>> notes = DataRecord.Parse(call.arg(1)).getRows();
		if (lines.isEmpty() || notes.isEmpty())
		{
			return refused("没有消费项目");
		}
		Map<String, String> note = notes.get(0);
		Map<String, String> member = null;
		if (call.arg(2).trim().length() > 0)
		{
			member = MemberConsumeModule.member(call, call.arg(2).trim());
			if (member == null)
			{
				return refused("会员不存在！");
			}
		}
		BigDecimal paidValue = number(note, "PaidValue");
		BigDecimal pointPerYuan = new BigDecimal(parameter(call, "PointPerYuan", "0"));
		BigDecimal usedPoint = number(note, "PaidPoint").multiply(pointPerYuan);
		BigDecimal earned = number(note, "TotalPoint");
		if (member == null && (paidValue.signum() > 0 || usedPoint.signum() > 0))
		{
			return refused("非会员不能使用储值或积分支付");
		}
		if (member != null && paidValue.compareTo(number(member, "EnableValue")) > 0)
		{
			return refused("会员储值余额不足");
		}
		if (member != null && usedPoint.compareTo(number(member, "EnablePoint")) > 0)
		{
			return refused("会员积分不足");
		}
		List<Map<String, String>> coupons = new ArrayList<Map<String, String>>();
		for (Map<String, String> used : DataRecord.Parse(call.arg(4)).getRows())
		{
			Map<String, String> given = call.state.row("MemberCoupon", "BusinessAccount", business, "Guid", used.get("CouponSendId"));
			if (given == null || Boolean.parseBoolean(given.get("IsUsed")))
			{
				return refused("优惠券不存在或已使用");
			}
			coupons.add(given);
		}

		List<Map<String, String>> paidLines = new ArrayList<Map<String, String>>();
		for (Map<String, String> line : lines)
		{
			Map<String, String> paid = new LinkedHashMap<String, String>();
			paid.put("OldPrice", line.get("OldPrice"));
			paid.put("PaidMoney", plain(number(line, "TotalMoney")));
			paidLines.add(paid);
		}
		List<Map<String, String>> earnedCoupons = earnedCoupons(call, number(note, "TotalPaid"));
		String mobile = member == null || member.get("Mobile") == null ? "" : member.get("Mobile");
		if (number(note, "thirdPaid").signum() > 0 && call.order == null)
		{
			Map<String, String> order = CashierModule.hold(call, KIND, sale(note, member));
			return new Object[] { "True", order.get("OrderNo"), order.get("OrderNo"), State.record(earnedCoupons, "guid", "title", "number").toString(),
					mobile, State.record(paidLines, "OldPrice", "PaidMoney").toString(), order.get("CodeUrl"), order.get("OrderTime") };
		}

		Date now = new Date();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		if (member != null)
		{
			member.put("EnableValue", plain(number(member, "EnableValue").subtract(paidValue)));
			member.put("EnablePoint", number(member, "EnablePoint").subtract(usedPoint).add(earned).stripTrailingZeros().toPlainString());
		}
		for (Map<String, String> given : coupons)
		{
			given.put("IsUsed", "True");
			given.put("UseTime", time);
			given.put("UserAccount", call.session.user);
		}
		Map<String, String> bill = call.bill(now, BILL_TYPE, member == null ? "" : member.get("Guid"), plain(number(note, "TotalMoney")),
				plain(number(note, "TotalPaid")), earned.stripTrailingZeros().toPlainString(), note.get("Meno") == null ? "" : note.get("Meno").trim());
		String billNumber = bill.get("BillNumber");
		Call.paidWays(bill, note, "PaidMoney", "BankCardMoney", "PaidValue", "PaidPoint", "CouponMoney", "thirdPaid", "PaidOther");

		for (int i = 0; i < lines.size(); i++)
		{
			Map<String, String> line = lines.get(i);
			Map<String, String> item = call.line(bill, line.get("Id"), line.get("Name"), line.get("TotalNum"));
			item.putAll(paidLines.get(i));
			item.put("DeductStaffIds", line.get("DeductStaffIds") == null ? "" : line.get("DeductStaffIds"));
		}
		String message = "消费成功！实付" + bill.get("TotalPaid") + "元" + (member == null ? "" : "，本次积分" + bill.get("Point") + "，可用储值" + member.get("EnableValue") + "元");
		return new Object[] { "true", message, billNumber, State.record(earnedCoupons, "guid", "title", "number").toString(), mobile,
				State.record(paidLines, "OldPrice", "PaidMoney").toString(), "", time };
	}

	/**
	 * The sale of the order a consume's third-party part waits on (see CashierModule.openOrder),
	 * from its paid note (TotalMoney, TotalPaid, PaidMoney, PaidValue, PaidPoint, thirdPaid,
	 * thirdpayType, Meno).
	 */
	public static Map<String, String> sale(Map<String, String> note, Map<String, String> member)
	{
		Map<String, String> sale = new LinkedHashMap<String, String>();
		sale.put("MemberGuid", member == null ? "" : member.get("Guid"));
		for (String column : new String[] { "TotalMoney", "TotalPaid", "PaidMoney", "PaidValue", "PaidPoint" })
		{
			sale.put(column, plain(number(note, column)));
		}
		sale.put("PaidThirdpay", plain(number(note, "thirdPaid")));
		sale.put("ThirdpayType", note.get("thirdpayType") == null ? "" : note.get("thirdpayType").trim());
		sale.put("Meno", note.get("Meno") == null ? "" : note.get("Meno").trim());
		return sale;
	}

	/**
	 * The coupons a consume of that paid total earns (guid, title "Title(Count)", number): the
	 * business's rows of ConsumeSendCoupon whose MinConsume it reaches.
	 */
	public static List<Map<String, String>> earnedCoupons(Call call, BigDecimal paid)
	{
		List<Map<String, String>> earned = new ArrayList<Map<String, String>>();
		for (Map<String, String> rule : call.state.rows("ConsumeSendCoupon", "BusinessAccount", call.session.business))
		{
			Map<String, String> coupon = call.state.row("Coupon", "BusinessAccount", call.session.business, "Guid", rule.get("CouponGuid"));
			if (coupon != null && paid.compareTo(number(rule, "MinConsume")) >= 0)
			{
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("guid", coupon.get("Guid"));
				row.put("title", coupon.get("Title") + "(" + rule.get("Count") + ")");
				row.put("number", rule.get("Count"));
				earned.add(row);
			}
		}
		return earned;
	}

	private static String parameter(Call call, String column, String fallback)
	{
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		String value = parameter == null ? null : parameter.get(column);
		return value == null || value.trim().length() == 0 ? fallback : value.trim();
	}

	static BigDecimal number(Map<String, String> row, String column)
	{
		String value = row.get(column);
		return value == null || value.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(value.trim());
	}

	static String plain(BigDecimal value)
	{
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static Object[] refused(String message)
	{
		return new Object[] { "false", message, "", "", "", "", "", "" };
	}
}
