/*
 * Stand-in for the business backend: BusinessCenter/ValueTransfer_New and
 * BusinessCenter/PointTransfer_New, stored value or points moved from one member to another.
 */
package backend.businesscenter;

import java.math.BigDecimal;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the giving member's card, the receiving member's card, the amount, the giving
 * member's password, the remark. Moves the amount of the column (EnableValue or EnablePoint) from
 * the one to the other and answers ["true", message]; ["false", message] when a card is not a
 * member's of the business, both are the same, the password is wrong, the amount is not a number
 * above zero or is more than the giver has.
 */
public class TransferAccount implements RpcAction
{
	private final String column;

	public TransferAccount(String column)
	{
		this.column = column;
	}

	@Override
	public Object[] run(Call call) throws Exception
	{
		String business = call.session.business;
		Map<String, String> from = call.state.row("Member", "BusinessAccount", business, "CardId", call.arg(0).trim());
		Map<String, String> to = call.state.row("Member", "BusinessAccount", business, "CardId", call.arg(1).trim());
		if (from == null || to == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		if (from == to)
		{
			return new Object[] { "false", "不能转账给自己！" };
		}
		if (!call.arg(3).equals(from.get("Password") == null ? "" : from.get("Password")))
		{
			return new Object[] { "false", "会员密码错误！" };
		}
		BigDecimal amount;
		try
		{
			amount = new BigDecimal(call.arg(2).trim());
		}
		catch (NumberFormatException e)
		{
			return new Object[] { "false", "转账数量输入有误！" };
		}
		if (amount.signum() <= 0)
		{
			return new Object[] { "false", "转账数量必须大于0！" };
		}
		BigDecimal have = number(from.get(column));
		if (have.compareTo(amount) < 0)
		{
			return new Object[] { "false", "EnableValue".equals(column) ? "可用储值不足！" : "可用积分不足！" };
		}
		from.put(column, format(have.subtract(amount)));
		to.put(column, format(number(to.get(column)).add(amount)));
		return new Object[] { "true", "转账成功！" };
	}

	private String format(BigDecimal value)
	{
		return "EnableValue".equals(column) ? value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() : value.stripTrailingZeros().toPlainString();
	}

	private static BigDecimal number(String text)
	{
		return text == null || text.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(text.trim());
	}
}
