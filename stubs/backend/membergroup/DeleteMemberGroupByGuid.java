/*
 * Stand-in for the business backend: MemberGroup/DeleteMemberGroupByGuid, which removes a member
 * level.
 */
package backend.membergroup;

import java.util.Iterator;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the level's Guid. Removes the level with its counts, coupons, recharge and
 * quick-recharge rules and the upgrade rules from or to it; answers ["true", message], or
 * ["false", message] when there is no such level or members still hold it.
 */
public class DeleteMemberGroupByGuid implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String guid = call.arg(0);
		Map<String, String> group = MemberGroupModule.group(call, guid);
		if (group == null)
		{
			return new Object[] { "false", "会员级别不存在" };
		}
		if (!call.state.rows("Member", "BusinessAccount", call.session.business, "MemberGroupGuid", guid).isEmpty())
		{
			return new Object[] { "false", "该级别下还有会员，不能删除" };
		}
		call.state.table("MemberGroup").remove(group);
		MemberGroupModule.removeRows(call, "MemberGroupCount", guid);
		MemberGroupModule.removeRows(call, "MemberGroupCoupon", guid);
		MemberGroupModule.removeRows(call, "MemberGroupValueRule", guid);
		MemberGroupModule.removeRows(call, "MemberGroupShortValueRule", guid);
		Iterator<Map<String, String>> rules = call.state.table("MemberGroupUpgrateRule").iterator();
		while (rules.hasNext())
		{
			Map<String, String> rule = rules.next();
			if (guid.equals(rule.get("MemberGroupGuidBefore")) || guid.equals(rule.get("MemberGroupGuidAfter")))
			{
				rules.remove();
			}
		}
		return new Object[] { "true", "删除成功" };
	}
}
