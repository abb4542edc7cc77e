/*
 * Stand-in for the business backend: ValueConsume/GetStoredDeductions, an amount taken from one
 * member's stored value.
 */
package backend.valueconsume;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the amount, the remark, the member's password. Takes the amount
 * from the member's EnableValue, adds the points it earns (amount times the level's PointRate) to
 * EnablePoint, records a bill (BillType 3) in the journal Bill and answers ["true", message, bill
 * number, the points earned]; ["false", message] when the member is not the business's, the amount
 * is not above zero or more than the member holds, or the business asks for the password
 * (ValueConsumeNeedPwd) and it is wrong.
 */
public class GetStoredDeductions implements RpcAction
{
	static final String BILL_TYPE = "3";

	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public Object[] run(Call call) throws Exception
	{
		String business = call.session.business;
		Map<String, String> member = call.state.row("Member", "BusinessAccount", business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		BigDecimal value;
		try
		{
			value = new BigDecimal(call.arg(1).trim());
		}
		catch (NumberFormatException e)
		{
			return new Object[] { "false", "扣除储值输入有误" };
		}
		if (value.signum() <= 0)
		{
			return new Object[] { "false", "扣除储值必须大于0" };
		}
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", business);
		if (parameter != null && "true".equalsIgnoreCase(parameter.get("ValueConsumeNeedPwd"))
				&& !call.arg(3).equals(member.get("Password") == null ? "" : member.get("Password")))
		{
			return new Object[] { "false", "会员密码错误！" };
		}
		String have = member.get("EnableValue");
		BigDecimal left = (have == null || have.length() == 0 ? BigDecimal.ZERO : new BigDecimal(have)).subtract(value);
		if (left.signum() < 0)
		{
			return new Object[] { "false", "会员可用储值不足！" };
		}
		member.put("EnableValue", left.setScale(2, RoundingMode.HALF_UP).toPlainString());

		Map<String, String> group = call.state.row("MemberGroup", "Guid", member.get("MemberGroupGuid"));
		String rate = group == null ? null : group.get("PointRate");
		BigDecimal point = rate == null || rate.length() == 0 ? BigDecimal.ZERO
				: value.multiply(new BigDecimal(rate)).setScale(0, RoundingMode.DOWN);
		String points = member.get("EnablePoint");
		member.put("EnablePoint", (points == null || points.length() == 0 ? BigDecimal.ZERO : new BigDecimal(points)).add(point)
				.stripTrailingZeros().toPlainString());

		String paid = value.setScale(2, RoundingMode.HALF_UP).toPlainString();
		String number = call.bill(new Date(), BILL_TYPE, member.get("Guid"), paid, paid, point.toPlainString(), call.arg(2)).get("BillNumber");
		return new Object[] { "true", "扣除储值成功！", number, point.toPlainString() };
	}
}
