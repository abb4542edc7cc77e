/*
 * Stand-in for the business backend: MemberList/SendValue, which gives stored value to members.
 */
package backend.memberlist;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: mode and condition (see MemberListModule), the value given, the money received, whether
 * to send an SMS ("true"), the remark. Adds the value to each member's EnableValue (and sends the
 * SMS); answers ["true", message], or ["false", message] when no member is selected. Amounts that
 * are not numbers are refused.
 */
public class SendValue implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		BigDecimal value = MemberListModule.number(call.arg(2), "赠送储值输入有误");
		MemberListModule.number(call.arg(3), "实收金额输入有误");
		List<Map<String, String>> members = MemberListModule.targets(call);
		if (members.isEmpty())
		{
			return new Object[] { "false", "没有符合条件的会员" };
		}
		for (Map<String, String> member : members)
		{
			member.put("EnableValue", MemberListModule.add(member, "EnableValue", value, 2));
			if (Boolean.parseBoolean(call.arg(4)))
			{
				MemberListModule.sms(call, member, "您获赠储值" + value.toPlainString() + "元，当前余额" + member.get("EnableValue") + "元", call.arg(5));
			}
		}
		return new Object[] { "true", "已为" + members.size() + "位会员赠送储值" + value.toPlainString() + "元" };
	}
}
