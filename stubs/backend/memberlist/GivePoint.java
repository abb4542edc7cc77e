/*
 * Stand-in for the business backend: MemberList/GivePoint, which gives points to members.
 */
package backend.memberlist;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: mode and condition (see MemberListModule), the points, whether to send an SMS
 * ("true"), the remark. Adds the points to each member's EnablePoint (and sends the SMS);
 * answers ["true", message], or ["false", message] when no member is selected. Points that are
 * not a number are refused.
 */
public class GivePoint implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		BigDecimal point = MemberListModule.number(call.arg(2), "积分输入有误");
		List<Map<String, String>> members = MemberListModule.targets(call);
		if (members.isEmpty())
		{
			return new Object[] { "false", "没有符合条件的会员" };
		}
		for (Map<String, String> member : members)
		{
			member.put("EnablePoint", MemberListModule.add(member, "EnablePoint", point, 0));
			if (Boolean.parseBoolean(call.arg(3)))
			{
				MemberListModule.sms(call, member, "您获赠积分" + point.toPlainString() + "，当前可用积分" + member.get("EnablePoint"), call.arg(4));
			}
		}
		return new Object[] { "true", "已为" + members.size() + "位会员赠送积分" + point.toPlainString() };
	}
}
