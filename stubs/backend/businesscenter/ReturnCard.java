/*
 * Stand-in for the business backend: BusinessCenter/ReturnCard, a member's card handed back with
 * its stored value refunded.
 */
package backend.businesscenter;

import java.math.BigDecimal;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the money refunded, the member's password. The card is locked
 * (IsLocked) and its stored value (EnableValue) emptied; answers ["true"]. ["false", message] when
 * the password is not the member's, the money is not a number above zero or above the stored
 * value, or the member is not the business's.
 */
public class ReturnCard implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		String password = member.get("Password") == null ? "" : member.get("Password");
		if (!password.equals(call.arg(2)))
		{
			return new Object[] { "false", "会员密码错误！" };
		}
		BigDecimal money;
		try
		{
			money = new BigDecimal(call.arg(1).trim());
		}
		catch (NumberFormatException e)
		{
			return new Object[] { "false", "退卡金额输入有误！" };
		}
		String value = member.get("EnableValue");
		if (money.signum() <= 0 || money.compareTo(value == null || value.length() == 0 ? BigDecimal.ZERO : new BigDecimal(value)) > 0)
		{
			return new Object[] { "false", "退卡金额不能大于剩余储值！" };
		}
		member.put("EnableValue", "0.00");
		member.put("IsLocked", "True");
		return new Object[] { "true", "退卡成功!" };
	}
}
