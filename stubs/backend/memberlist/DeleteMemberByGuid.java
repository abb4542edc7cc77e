/*
 * Stand-in for the business backend: MemberList/DeleteMemberByGuid, which puts a member into the
 * recycle bin.
 */
package backend.memberlist;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the member's Guid. Moves the member from the table Member to MemberRecycle (with its
 * DeleteTime); answers ["true", message], or ["false", message] for no such member.
 */
public class DeleteMemberByGuid implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(0));
		if (member == null)
		{
			return new Object[] { "false", "会员不存在" };
		}
		call.state.table("Member").remove(member);
		member.put("DeleteTime", MemberListModule.now());
		call.state.table("MemberRecycle").add(member);
		return new Object[] { "true", "会员[" + member.get("CardId") + "]已放入回收站" };
	}
}
