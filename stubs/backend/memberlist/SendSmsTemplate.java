/*
 * Stand-in for the business backend: MemberList/SendSmsTemplate, which sends an SMS to members,
 * now or at set times.
 */
package backend.memberlist;

import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Arguments: mode and condition (see MemberListModule), the text, the timing type (AlertDateType
 * Id), the time ("" to send now), the remark. Sent now: each member with a mobile number gets it
 * (SmsLog); a timed sending is recorded in SendPlan. Answers ["true", message], or ["false",
 * message] when no selected member has a mobile number. An empty text is refused.
 */
public class SendSmsTemplate implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		if (call.arg(2).trim().length() == 0)
		{
			throw new ServiceError("短信内容不能为空");
		}
		List<Map<String, String>> members = MemberListModule.targets(call);
		if (call.arg(4).length() > 0 && !members.isEmpty())
		{
			MemberListModule.plan(call, "Sms", call.arg(2), "1", call.arg(3), call.arg(4));
			return new Object[] { "true", "已设置定时发送短信" };
		}
		int sent = 0;
		for (Map<String, String> member : members)
		{
			if (MemberListModule.sms(call, member, call.arg(2), call.arg(5)))
			{
				sent++;
			}
		}
		if (sent == 0)
		{
			return new Object[] { "false", "没有可接收短信的会员" };
		}
		return new Object[] { "true", "已向" + sent + "位会员发送短信" };
	}
}
