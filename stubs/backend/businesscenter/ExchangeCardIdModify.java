/*
 * Stand-in for the business backend: BusinessCenter/ExchangeCardIdModify, a member given a new
 * card.
 */
package backend.businesscenter;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the new card number, the member's password. Sets the member's
 * CardId and answers ["true", message]; ["false", message] when the member is not the business's,
 * the password is not the member's, or another of the business's members has that card.
 */
public class ExchangeCardIdModify implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		if (!call.arg(2).equals(member.get("Password") == null ? "" : member.get("Password")))
		{
			return new Object[] { "false", "会员密码错误！" };
		}
		String card = call.arg(1).trim();
		Map<String, String> holder = call.state.row("Member", "BusinessAccount", call.session.business, "CardId", card);
		if (holder != null && holder != member)
		{
			return new Object[] { "false", "卡号已存在！" };
		}
		member.put("CardId", card);
		return new Object[] { "true", "换卡成功！" };
	}
}
