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
 * CardId, records the change (table CardChange: the user, the member, old and new card, time) and
 * answers ["true", message]; ["false", message] when the member is not the business's,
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
		Map<String, String> change = new java.util.LinkedHashMap<String, String>();
		change.put("BusinessAccount", call.session.business);
		change.put("UserAccount", call.session.user);
		change.put("MemberGuid", member.get("Guid"));
		change.put("OldCardId", member.get("CardId"));
		change.put("NewCardId", card);
		change.put("OperateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		call.state.table("CardChange").add(change);
		member.put("CardId", card);
		return new Object[] { "true", "换卡成功！" };
	}
}
