/*
 * Stand-in for the business backend: BusinessCenter/FreezingMemberValue, part of a member's
 * stored value frozen or unfrozen.
 */
package backend.businesscenter;

import java.math.BigDecimal;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the amount, "1" to freeze or "0" to unfreeze. Freezing moves the
 * amount from the member's EnableValue to FreezedValue, unfreezing back; answers ["true"];
 * ["false", message] when the member is not the business's, the amount is not a number above
 * zero or is more than there is to move.
 */
public class FreezingMemberValue implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		BigDecimal amount;
		try
		{
			amount = new BigDecimal(call.arg(1).trim());
		}
		catch (NumberFormatException e)
		{
			return new Object[] { "false", "储值输入有误！" };
		}
		if (amount.signum() <= 0)
		{
			return new Object[] { "false", "储值必须大于0！" };
		}
		boolean freeze = "1".equals(call.arg(2).trim());
		String from = freeze ? "EnableValue" : "FreezedValue";
		String to = freeze ? "FreezedValue" : "EnableValue";
		BigDecimal have = number(member.get(from));
		if (have.compareTo(amount) < 0)
		{
			return new Object[] { "false", freeze ? "冻结储值不能超过会员的当前可用储值！" : "解冻储值不能超过本店冻结储值！" };
		}
		member.put(from, have.subtract(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		member.put(to, number(member.get(to)).add(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		return new Object[] { "true" };
	}

	private static BigDecimal number(String text)
	{
		return text == null || text.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(text.trim());
	}
}
