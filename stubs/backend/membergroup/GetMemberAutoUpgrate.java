/*
 * Stand-in for the business backend: MemberGroup/GetMemberAutoUpgrate, whether members move up
 * levels by the upgrade rules on their own.
 */
package backend.membergroup;

import backend.Call;
import backend.RpcAction;

/**
 * No arguments. Answers ["True"] or ["False"], the business's IsAutoUpgrate (off when unset).
 */
public class GetMemberAutoUpgrate implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { MemberGroupModule.value(call.business(), "IsAutoUpgrate", "False") };
	}
}
