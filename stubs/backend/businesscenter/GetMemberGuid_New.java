/*
 * Stand-in for the business backend: BusinessCenter/GetMemberGuid_New, the member a card number
 * that was read or typed belongs to.
 */
package backend.businesscenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the card number (or a mobile number). Answers ["true", record of MemberGuid, CardId]
 * for the business's member with that CardId, else for every member whose Mobile it is (one row
 * per card bound to that phone); locked members (IsLocked) are left out. ["false", "卡号不存在！"]
 * when none has it, ["false", "该卡已锁定！"] when all that have it are locked.
 */
public class GetMemberGuid_New implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String number = call.arg(0).trim();
		List<Map<String, String>> members = call.state.rows("Member", "BusinessAccount", call.session.business, "CardId", number);
		if (members.isEmpty() && number.length() > 0)
		{
			members = call.state.rows("Member", "BusinessAccount", call.session.business, "Mobile", number);
		}
		if (members.isEmpty())
		{
			return new Object[] { "false", "卡号不存在！" };
		}
		List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
		for (Map<String, String> member : members)
		{
			if (!Boolean.parseBoolean(member.get("IsLocked")))
			{
				Map<String, String> card = new LinkedHashMap<String, String>();
				card.put("MemberGuid", member.get("Guid"));
				card.put("CardId", member.get("CardId"));
				cards.add(card);
			}
		}
		if (cards.isEmpty())
		{
			return new Object[] { "false", "该卡已锁定！" };
		}
		return new Object[] { "true", State.record(cards, "MemberGuid", "CardId").toString() };
	}
}
