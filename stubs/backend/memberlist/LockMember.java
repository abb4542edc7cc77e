/*
 * Stand-in for the business backend: MemberList/LockMember, which locks or unlocks members.
 */
package backend.memberlist;

import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the members' Guids separated by commas, "1" to lock or "0" to unlock, the reason.
 * Sets each member's IsLocked ("True" or "False") and LockReason; answers ["true"], or ["false"]
 * when no member of the business is named.
 */
public class LockMember implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> members = MemberListModule.byGuids(call, call.arg(0));
		if (members.isEmpty())
		{
			return new Object[] { "false" };
		}
		boolean lock = call.arg(1).equals("1");
		for (Map<String, String> member : members)
		{
			member.put("IsLocked", lock ? "True" : "False");
			member.put("LockReason", lock ? call.arg(2) : "");
		}
		return new Object[] { "true" };
	}
}
