/*
 * Stand-in for the business backend: Cashier/ValidateMobile, the member the cashier reads by
 * mobile number or card number.
 */
package backend.cashier;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: mobile or card number. Answers ["True", one-row record (CardId, TrueName,
 * AvailablePoint, AvailableValue, MemberGuid, PointDiscount and PriceDiscount of the member's
 * level, PointPerYuan, PaidMoneyMaxRate, ValueConsumeNeedPwd, PointConsumeNeedPwd, PwdMode of the
 * business's parameters), the member's mobile]; ["False", message] for no such member.
 */
public class ValidateMobile implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String key = call.arg(0).trim();
		Map<String, String> member = key.length() == 0 ? null : call.state.row("Member", "BusinessAccount", call.session.business, "Mobile", key);
		if (member == null && key.length() > 0)
		{
			member = call.state.row("Member", "BusinessAccount", call.session.business, "CardId", key);
		}
		if (member == null)
		{
			return new Object[] { "False", "会员不存在" };
		}
		Map<String, String> group = call.state.row("MemberGroup", "Guid", member.get("MemberGroupGuid"));
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("CardId", member.get("CardId"));
		row.put("TrueName", member.get("TrueName"));
		row.put("AvailablePoint", member.get("EnablePoint"));
		row.put("AvailableValue", member.get("EnableValue"));
		row.put("MemberGuid", member.get("Guid"));
		row.put("PointDiscount", group == null ? "0" : group.get("PointRate"));
		row.put("PriceDiscount", group == null ? "1" : group.get("DiscountRate"));
		for (String name : new String[] { "PointPerYuan", "PaidMoneyMaxRate", "ValueConsumeNeedPwd", "PointConsumeNeedPwd", "PwdMode" })
		{
			row.put(name, parameter == null ? "" : parameter.get(name));
		}
		return new Object[] { "True", State.record(row).toString(), member.get("Mobile") == null ? "" : member.get("Mobile") };
	}
}
