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
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the member's Guid, the paid note (record of TotalPaid, PaidMoney, PaidValue,
 * thirdPaid ...), the amount paid, the bonus (quick) or the rule's Id (rule), the commission staff
 * Ids, the remark. Raises the member's EnableValue by the amount and the bonus (a rule gives its
 * ValuePlus and PointPlus, its ValueAdd being the amount), records the bill (BillType 2) in Bill
 * and answers ["true", "充值成功！...", bill number, coupons record (""), time, bill number, "",
 * the member's mobile]. Answers ["false", message, "", "", "", "", "", ""] when the member or the rule
 * is unknown, the amount is not above zero, or part is paid through an outside gateway (not
 * marked paid here), changing nothing.
 */
public class TopUp implements RpcAction
{
	private final boolean byRule;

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
		if (!paid.isEmpty() && AddValueModule.number(paid.get(0).get("thirdPaid")).signum() > 0)
		{
			return refused("第三方支付未确认到账");
		}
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
		BigDecimal value = AddValueModule.number(member.get("EnableValue")).add(amount).add(bonus);
		member.put("EnableValue", AddValueModule.plain(value));
		member.put("EnablePoint", AddValueModule.number(member.get("EnablePoint")).add(point).stripTrailingZeros().toPlainString());

		Map<String, String> bill = call.bill(new Date(), AddValueModule.BILL_TYPE, member.get("Guid"), AddValueModule.plain(amount.add(bonus)),
				AddValueModule.plain(amount), point.stripTrailingZeros().toPlainString(), call.arg(5));
		String number = bill.get("BillNumber");
		String time = bill.get("OperateTime");
		String mobile = member.get("Mobile") == null ? "" : member.get("Mobile");
		return new Object[] { "true", "充值成功！充值" + AddValueModule.plain(amount) + "元，赠送" + AddValueModule.plain(bonus) + "元，可用储值"
				+ member.get("EnableValue") + "元", number, "", time, number, "", mobile };
	}

	private static Object[] refused(String message)
	{
		return new Object[] { "false", message, "", "", "", "", "", "" };
	}
}
