/*
 * Stand-in for the business backend: BusinessCenter/SmsResetPassword, a member's password reset
 * and sent to the member's mobile.
 */
package backend.businesscenter;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the member's Guid. Sets the member's Password to six random digits, records the SMS
 * telling it (SmsLog) and answers ["true"]; ["false", message] when the member is not the
 * business's or has no mobile number.
 */
public class SmsResetPassword implements RpcAction
{
	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		String mobile = member.get("Mobile");
		if (mobile == null || mobile.trim().length() == 0)
		{
			return new Object[] { "false", "会员没有手机号码，无法发送短信！" };
		}
		String password = String.format("%06d", RANDOM.nextInt(1000000));
		member.put("Password", password);
		Map<String, String> sms = new LinkedHashMap<String, String>();
		sms.put("BusinessAccount", call.session.business);
		sms.put("MemberGuid", member.get("Guid"));
		sms.put("Mobile", mobile);
		sms.put("Content", "您的会员卡" + member.get("CardId") + "密码已重置为" + password);
		sms.put("SendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		sms.put("Memo", "密码重置");
		call.state.table("SmsLog").add(sms);
		return new Object[] { "true" };
	}
}
