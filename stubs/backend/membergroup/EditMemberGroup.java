/*
 * Stand-in for the business backend: MemberGroup/EditMemberGroup, which changes a member level's
 * base information.
 */
package backend.membergroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Argument: the base record of AddMemberGroup, its guid naming the level. Sets the level's
 * columns from it; answers ["true", message], or ["false", message] when there is no such level
 * or the name or a number is refused (the level is then left as it was).
 */
public class EditMemberGroup implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> base = MemberGroupModule.rows(call.arg(0));
		if (base.isEmpty())
		{
			return new Object[] { "false", "缺少会员级别信息" };
		}
		Map<String, String> group = MemberGroupModule.group(call, base.get(0).get("guid"));
		if (group == null)
		{
			return new Object[] { "false", "会员级别不存在" };
		}
		Map<String, String> changed = new LinkedHashMap<String, String>(group);
		try
		{
			AddMemberGroup.fill(changed, base.get(0));
		}
		catch (ServiceError refused)
		{
			return new Object[] { "false", refused.getMessage() };
		}
		group.putAll(changed);
		return new Object[] { "true", "保存成功" };
	}
}
