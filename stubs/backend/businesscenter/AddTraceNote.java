/*
 * Stand-in for the business backend: BusinessCenter/AddTraceNote, a follow-up record added to a
 * member.
 */
package backend.businesscenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the content. Adds a row (Id, MemberGuid, Content, the operator's
 * UserAccount, OperateTime now) to TraceNote and answers ["true"]; ["false", message] when the
 * member is not the business's or the content is empty.
 */
public class AddTraceNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		if (call.arg(1).trim().length() == 0)
		{
			return new Object[] { "false", "内容不能为空" };
		}
		Map<String, String> note = new LinkedHashMap<String, String>();
		note.put("Id", UUID.randomUUID().toString());
		note.put("BusinessAccount", call.session.business);
		note.put("MemberGuid", member.get("Guid"));
		note.put("Content", call.arg(1));
		note.put("UserAccount", call.session.user);
		note.put("OperateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		call.state.table("TraceNote").add(note);
		return new Object[] { "true" };
	}
}
