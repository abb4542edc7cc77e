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
import backend.addcount.AddCountModule;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the paid note (see AddCountModule.refusal; its meno is the bill's), a record of the
 * chosen rules (Id ...), the member's Guid, the member's password, the coupons used. Adds each
 * rule's counts of its item to the member's MemberCount rows (valid for its Duration days from
 * today, or with no end), takes the stored value and points paid, records the bill (BillType 4, its
 * TotalMoney the rules' prices) and answers [True, "操作成功", bill number, "", "", "", time];
 * [False, message, ...] changing nothing when the member or a rule is unknown, no rule is chosen,
 * or the payment cannot be taken. A part paid through an outside card app or wallet waits in an
 * unpaid order (see AddCountModule.held).
 */
public class AddCountNoteByRuleForCoupon implements RpcAction
{
	/** The Kind of the order a part paid through an outside card app or wallet waits on (see AddCountModule.held). */
	static final String KIND = "AddRuleCount/AddCountNoteByRuleForCoupon";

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
		String refusal = AddCountModule.refusal(call, member, paid);
		if (refusal != null)
		{
			return AddCountModule.refused(refusal);
		}
		Object[] held = AddCountModule.held(call, KIND, member, paid, total);
		if (held != null)
		{
			return held;
		}
		return AddCountModule.done(add(call, member, paid, chosen, total));
	}

	private static Map<String, String> add(Call call, Map<String, String> member, Map<String, String> paid, List<Map<String, String>> chosen,
			BigDecimal total) throws Exception
	{
		AddCountModule.pay(call, member, paid);
		Map<String, String> bill = AddCountModule.bill(call, member, total, AddCountModule.number(paid.get("TotalPaid")), BigDecimal.ZERO,
				chosen.size(), paid);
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
