/*
 * Stand-in for the business backend: ManualPoint/CompleteConsumeOverride, a quick consume (快速消费)
 * paid at the check-out.
 */
package backend.manualpoint;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;
import backend.cashier.CashierModule;
import backend.memberconsume.CompleteConsume;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the lines (unused), the paid note (record of OldTotalMoney, TotalMoney, TotalPaid,
 * PaidMoney, PaidValue, PaidPoint, BankCardMoney, TotalPoint, Meno, PaidOther, CouponMoney,
 * thirdPaid ...), the member's Guid ("" for none), the password, the coupons used (record of
 * CouponSendId). Takes PaidValue from the member's EnableValue, PaidPoint times the business's
 * PointPerYuan from its EnablePoint and adds the note's TotalPoint; marks the coupons used; records
 * the bill (BillType 1) in Bill. Answers ["true", message, bill number, record of the coupons the
 * consume earns (guid, title "Title(Count)", number; rows of ConsumeSendCoupon whose MinConsume the
 * paid total reaches), the member's mobile, "", time]; ["false", message, "", "", "", "", ""] and
 * nothing changed for an unknown member, stored value or points the member lacks or a non-member
 * paying with them, or a used or unknown coupon. A part paid through an outside card app or wallet
 * (thirdPaid, thirdpayType) opens an unpaid order instead, the consume done once it is paid
 * (CashierModule.hold): ["True", order number, order number, coupons, mobile, the code a wallet
 * shows, time].
 */
public class CompleteConsumeOverride implements RpcAction
{
	/** The Kind of the order a quick consume with a third-party part waits on (see CashierModule.hold). */
	static final String KIND = "ManualPoint/CompleteConsumeOverride";

	@Override
	public Object[] run(Call call) throws Exception
	{
		String business = call.session.business;
		List<Map<String, String>> notes = DataRecord.Parse(call.arg(1)).getRows();
		if (notes.isEmpty())
		{
			return refused("没有消费金额");
		}
		Map<String, String> note = notes.get(0);
		Map<String, String> member = null;
		if (call.arg(2).trim().length() > 0)
		{
			member = ManualPointModule.member(call, call.arg(2));
			if (member == null)
			{
				return refused("会员不存在！");
			}
		}
		BigDecimal paidValue = ManualPointModule.number(note, "PaidValue");
		BigDecimal usedPoint = ManualPointModule.number(note, "PaidPoint").multiply(
				new BigDecimal(ManualPointModule.parameter(call, "PointPerYuan", "0")));
		if (member == null && (paidValue.signum() > 0 || usedPoint.signum() > 0))
		{
			return refused("非会员不能使用储值或积分支付");
		}
		if (member != null && paidValue.compareTo(ManualPointModule.number(member, "EnableValue")) > 0)
		{
			return refused("会员储值余额不足");
		}
		if (member != null && usedPoint.compareTo(ManualPointModule.number(member, "EnablePoint")) > 0)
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
		List<Map<String, String>> earnedCoupons = CompleteConsume.earnedCoupons(call, ManualPointModule.number(note, "TotalPaid"));
		String mobile = member == null || member.get("Mobile") == null ? "" : member.get("Mobile");
		if (ManualPointModule.number(note, "thirdPaid").signum() > 0 && call.order == null)
		{
			Map<String, String> order = CashierModule.hold(call, KIND, CompleteConsume.sale(note, member));
			return new Object[] { "True", order.get("OrderNo"), order.get("OrderNo"), State.record(earnedCoupons, "guid", "title", "number").toString(),
					mobile, order.get("CodeUrl"), order.get("OrderTime") };
		}

		Date now = new Date();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		BigDecimal earned = member == null ? BigDecimal.ZERO : ManualPointModule.number(note, "TotalPoint");
		if (member != null)
		{
			member.put("EnableValue", money(ManualPointModule.number(member, "EnableValue").subtract(paidValue)));
			member.put("EnablePoint", ManualPointModule.number(member, "EnablePoint").subtract(usedPoint).add(earned)
					.stripTrailingZeros().toPlainString());
		}
		for (Map<String, String> given : coupons)
		{
			given.put("IsUsed", "True");
			given.put("UseTime", time);
			given.put("UserAccount", call.session.user);
		}
		Map<String, String> bill = call.bill(now, ManualPointModule.BILL_TYPE, member == null ? "" : member.get("Guid"), money(ManualPointModule.number(note, "TotalMoney")),
				money(ManualPointModule.number(note, "TotalPaid")), earned.stripTrailingZeros().toPlainString(), note.get("Meno") == null ? "" : note.get("Meno").trim());
		String billNumber = bill.get("BillNumber");
		bill.put("PaidMoney", money(ManualPointModule.number(note, "PaidMoney")));
		bill.put("PaidValue", money(paidValue));
		bill.put("PaidPoint", money(ManualPointModule.number(note, "PaidPoint")));
		bill.put("PaidCard", money(ManualPointModule.number(note, "BankCardMoney")));
		bill.put("PaidCoupon", money(ManualPointModule.number(note, "CouponMoney")));
		bill.put("PaidOther", money(ManualPointModule.number(note, "PaidOther")));
		bill.put("PaidThirdpay", money(ManualPointModule.number(note, "thirdPaid")));

		String message = "消费成功！实付" + bill.get("TotalPaid") + "元" + (member == null ? "" : "，本次积分" + bill.get("Point"));
		return new Object[] { "true", message, billNumber, State.record(earnedCoupons, "guid", "title", "number").toString(), mobile, "",
				time };
	}

	private static String money(BigDecimal value)
	{
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static Object[] refused(String message)
	{
		return new Object[] { "false", message, "", "", "", "", "" };
	}
}
