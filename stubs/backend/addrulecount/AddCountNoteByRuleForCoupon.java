/*
 * Stand-in for the business backend: AddRuleCount/AddCountNoteByRuleForCoupon, counts added to a
 * member by rules once paid.
 */
package backend.addrulecount;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;
import backend.cashier.CashierModule;
import backend.addcount.AddCountModule;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the paid note (see AddCountModule.refusal; its meno is the bill's), a record of the
 * chosen rules (Id ...), the member's Guid, the member's password, the coupons used. Adds each
 * rule's counts of its item to the member's MemberCount rows (valid for its Duration days from
 * today, or with no end), takes the stored value and points paid, records the bill (BillType 4, its
 * TotalMoney the rules' prices) and answers [True, "操作成功", bill number, "", "", "", time];
 * [False, message, ...] changing nothing when the member or a rule is unknown, no rule is chosen,
 * or the payment cannot be taken. A part paid by bank card opens an unpaid order instead (cardOrder).
 */
public class AddCountNoteByRuleForCoupon implements RpcAction, CashierModule.Completion
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(2).trim());
		if (member == null)
		{
			return AddCountModule.refused("会员不存在！");
		}
		List<Map<String, String>> chosen = DataRecord.Parse(call.arg(1)).getRows();
		if (chosen.isEmpty())
		{
			return AddCountModule.refused("没有选择任何充次项！");
		}
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, String> row : chosen)
		{
			Map<String, String> rule = call.state.row("CountAddRule", "BusinessAccount", call.session.business, "Guid", row.get("Id"));
			if (rule == null || goods(call, rule) == null)
			{
				return AddCountModule.refused("充次规则不存在！");
			}
			total = total.add(AddCountModule.number(rule.get("TotalMoney")));
		}
		List<Map<String, String>> paidRows = DataRecord.Parse(call.arg(0)).getRows();
		Map<String, String> paid = paidRows.isEmpty() ? new java.util.HashMap<String, String>() : paidRows.get(0);
		if ("1".equals(paid.get("thirdPayType")) && AddCountModule.number(paid.get("thirdPaid")).signum() > 0)
		{
			return cardOrder(call, member, paid, total);
		}
		String refusal = AddCountModule.refusal(call, member, paid);
		if (refusal != null)
		{
			return AddCountModule.refused(refusal);
		}
		return AddCountModule.done(add(call, member, paid, chosen, total));
	}

	/**
	 * The bank card (thirdPayType "1", the outside HBimPOS app): an unpaid order (Kind
	 * "AddRuleCount", with the call's note and rules) whose counts are added by Lakala/PayCompleted
	 * only once the card side confirmed it. Answers [True, order number, "", "", "", "", time].
	 */
	private static Object[] cardOrder(Call call, Map<String, String> member, Map<String, String> paid, BigDecimal total) throws Exception
	{
		Map<String, String> held = new java.util.HashMap<String, String>(paid);
		held.remove("thirdPaid");
		String refusal = AddCountModule.refusal(call, member, held);
		if (refusal != null)
		{
			return AddCountModule.refused(refusal);
		}
		Map<String, String> sale = new java.util.LinkedHashMap<String, String>();
		sale.put("MemberGuid", member.get("Guid"));
		sale.put("TotalMoney", AddCountModule.plain(total));
		sale.put("TotalPaid", AddCountModule.plain(AddCountModule.number(paid.get("TotalPaid"))));
		sale.put("PaidValue", AddCountModule.plain(AddCountModule.number(paid.get("paidValue"))));
		sale.put("PaidThirdpay", AddCountModule.plain(AddCountModule.number(paid.get("thirdPaid"))));
		sale.put("ThirdpayType", "1");
		sale.put("Meno", paid.get("meno") == null ? "" : paid.get("meno"));
		sale.put("Kind", "AddRuleCount");
		sale.put("Note", call.arg(0));
		sale.put("Rules", call.arg(1));
		Map<String, String> order = CashierModule.openOrder(call, sale);
		return new Object[] { "True", order.get("OrderNo"), "", "", "", "", order.get("OrderTime") };
	}

	/** Adds the counts of the paid card order's rules, as the call would have; answers the bill number. */
	@Override
	public String complete(Call call, Map<String, String> order) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", order.get("MemberGuid"));
		if (member == null)
		{
			throw new ServiceError("会员不存在！");
		}
		Map<String, String> paid = new java.util.HashMap<String, String>(DataRecord.Parse(order.get("Note")).getRows().get(0));
		paid.remove("thirdPaid");
		String refusal = AddCountModule.refusal(call, member, paid);
		if (refusal != null)
		{
			throw new ServiceError(refusal);
		}
		return add(call, member, paid, DataRecord.Parse(order.get("Rules")).getRows(), AddCountModule.number(order.get("TotalMoney")))
				.get("BillNumber");
	}

	private static Map<String, String> add(Call call, Map<String, String> member, Map<String, String> paid, List<Map<String, String>> chosen,
			BigDecimal total) throws Exception
	{
		AddCountModule.pay(call, member, paid);
		Map<String, String> bill = AddCountModule.bill(call, member, total, AddCountModule.number(paid.get("TotalPaid")), BigDecimal.ZERO,
				chosen.size(), paid.get("meno"));
		for (Map<String, String> row : chosen)
		{
			Map<String, String> rule = call.state.row("CountAddRule", "BusinessAccount", call.session.business, "Guid", row.get("Id"));
			int days = Integer.parseInt(rule.get("Duration"));
			String end = "";
			if (days > 0)
			{
				Calendar date = Calendar.getInstance();
				date.add(Calendar.DAY_OF_MONTH, days);
				end = new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
			}
			AddCountModule.raise(call, bill, goods(call, rule), Integer.parseInt(rule.get("Count")), end);
		}
		return bill;
	}

	private static Map<String, String> goods(Call call, Map<String, String> rule)
	{
		return call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Guid", rule.get("GoodsItemGuid"));
	}
}
