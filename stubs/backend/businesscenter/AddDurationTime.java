/*
 * Stand-in for the business backend: BusinessCenter/AddDurationTime, a member's card expiry
 * extended from the member information centre.
 */
package backend.businesscenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the new expiry (yyyy-M-d) or "永久有效". Sets the member's
 * DurationTime (as yyyy-MM-dd, or "永久有效") and answers ["true", message]; ["false", message] when
 * the date can't be read or the member is not the business's.
 */
public class AddDurationTime implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		String time = call.arg(1).trim();
		if (!time.equals("永久有效"))
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			try
			{
				time = format.format(format.parse(time));
			}
			catch (ParseException e)
			{
				return new Object[] { "false", "延期日期不正确！" };
			}
		}
		member.put("DurationTime", time);
		return new Object[] { "true", "延期成功！" };
	}
}
