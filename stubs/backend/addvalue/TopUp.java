/*
 * Stand-in for the business backend: AddValue/QuickAddValueForStaffNew (a typed amount with its
 * bonus) and AddValue/AddValueForStaffNew (a top-up rule), the member's top-up once paid.
 */
package backend.addvalue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.cashier.CashierModule;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the member's Guid, the paid note (record of TotalPaid, PaidMoney, PaidValue,
 * thirdPaid ...), the amount paid, the bonus (quick) or the rule's Id (rule), the commission staff
 * Ids, the remark. Raises the member's EnableValue by the amount and the bonus (a rule gives its
 * ValuePlus and PointPlus, its ValueAdd being the amount), records the bill (BillType 2) in Bill
 * with the note's payment ways (Call.paidWays) and answers ["true", "充值成功！...", bill number,
 * coupons record (""), time, bill number, "", the member's mobile]. Answers ["false", message, "", "", "", "", "", ""] when the member or the rule
 * is unknown or the amount is not above zero, changing nothing. A part paid through an outside card
 * app or wallet (thirdPaid, thirdpayType) opens an unpaid order instead, the top-up done once it is
 * paid (CashierModule.hold): ["True", order number, order number, "", time, order number, the code
 * a wallet shows, the member's mobile].
 */
public class TopUp implements RpcAction
{
	/** The actions, also the Kinds of the orders a top-up with a third-party part waits on (see CashierModule.hold). */
	static final String QUICK = "AddValue/QuickAddValueForStaffNew", RULE = "AddValue/AddValueForStaffNew";

	final boolean byRule;

	TopUp(boolean byRule)
	{
		this.byRule = byRule;
	}

	@Override
	public Object[] run(Call call) throws Exception
	{
		String business = call.session.business;
		Map<String, String> member = call.state.row("Member", "BusinessAccount", business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return refused("会员不存在！");
		}
		List<Map<String, String>> paid = DataRecord.Parse(call.arg(1)).getRows();
		BigDecimal amount = AddValueModule.number(call.arg(2));
		BigDecimal bonus;
		BigDecimal point = BigDecimal.ZERO;
		if (byRule)
		{
			List<Map<String, String>> rules = AddValueModule.rules(call, member.get("Guid"));
			int index;
			try
			{
				index = Integer.parseInt(call.arg(3).trim());
			}
			catch (NumberFormatException e)
			{
				index = -1;
			}
			if (index < 0 || index >= rules.size())
			{
				return refused("充值规则不存在");
			}
			Map<String, String> rule = rules.get(index);
			amount = AddValueModule.number(rule.get("ValueAdd"));
			bonus = AddValueModule.number(rule.get("ValuePlus"));
			point = AddValueModule.number(rule.get("PointPlus"));
		}
		else
		{
			bonus = AddValueModule.number(call.arg(3));
		}
		if (amount.signum() <= 0)
		{
			return refused("充值金额必须大于0");
		}
		String mobile = member.get("Mobile") == null ? "" : member.get("Mobile");
		if (!paid.isEmpty() && AddValueModule.number(paid.get(0).get("thirdPaid")).signum() > 0 && call.order == null)
		{
			Map<String, String> sale = new java.util.LinkedHashMap<String, String>();
			sale.put("MemberGuid", member.get("Guid"));
			sale.put("TotalMoney", AddValueModule.plain(amount.add(bonus)));
			sale.put("TotalPaid", AddValueModule.plain(amount));
			sale.put("PaidThirdpay", AddValueModule.plain(AddValueModule.number(paid.get(0).get("thirdPaid"))));
			sale.put("ThirdpayType", paid.get(0).get("thirdpayType") == null ? "" : paid.get(0).get("thirdpayType").trim());
			sale.put("Meno", call.arg(5));
			Map<String, String> order = CashierModule.hold(call, byRule ? RULE : QUICK, sale);
			return new Object[] { "True", order.get("OrderNo"), order.get("OrderNo"), "", order.get("OrderTime"), order.get("OrderNo"),
					order.get("CodeUrl"), mobile };
		}
		BigDecimal value = AddValueModule.number(member.get("EnableValue")).add(amount).add(bonus);
		member.put("EnableValue", AddValueModule.plain(value));
		member.put("EnablePoint", AddValueModule.number(member.get("EnablePoint")).add(point).stripTrailingZeros().toPlainString());

		Map<String, String> bill = call.bill(new Date(), AddValueModule.BILL_TYPE, member.get("Guid"), AddValueModule.plain(amount.add(bonus)),
				AddValueModule.plain(amount), point.stripTrailingZeros().toPlainString(), call.arg(5));
		Call.paidWays(bill, paid.isEmpty() ? new java.util.HashMap<String, String>() : paid.get(0), "PaidMoney", "BankCardMoney", "PaidValue",
				"PaidPoint", "PaidCoupon", "thirdPaid", "PaidOther");
		String number = bill.get("BillNumber");
		String time = bill.get("OperateTime");
		return new Object[] { "true", "充值成功！充值" + AddValueModule.plain(amount) + "元，赠送" + AddValueModule.plain(bonus) + "元，可用储值"
				+ member.get("EnableValue") + "元", number, "", time, number, "", mobile };
	}

	private static Object[] refused(String message)
	{
		return new Object[] { "false", message, "", "", "", "", "", "" };
	}
}
