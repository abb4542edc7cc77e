/*
 * Stand-in for the business backend: MemberList/AddDurationDate, which sets members' expiry date.
 */
package backend.memberlist;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Arguments: the members - their Guids separated by commas, or a condition (see MemberListModule;
 * empty for all) -, the new expiry date (yyyy-MM-dd, "" for no end), whether the condition is XML,
 * the remark. Sets each member's DurationTime; answers ["true", message], or ["false", message]
 * when no member is selected. A date that is not yyyy-MM-dd is refused.
 */
public class AddDurationDate implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String date = call.arg(1).trim();
		if (date.length() > 0)
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			try
			{
				date = format.format(format.parse(date));
			}
			catch (ParseException e)
			{
				throw new ServiceError("有效期输入有误");
			}
		}
		String where = call.arg(0);
		boolean xml = Boolean.parseBoolean(call.arg(2));
		List<Map<String, String>> members = !xml && where.length() > 0 && MemberListModule.isGuidList(where)
				? MemberListModule.byGuids(call, where) : MemberListModule.select(call, where, xml);
		if (members.isEmpty())
		{
			return new Object[] { "false", "没有符合条件的会员" };
		}
		for (Map<String, String> member : members)
		{
			member.put("DurationTime", date);
		}
		return new Object[] { "true", "已为" + members.size() + "位会员延期至" + (date.length() == 0 ? "永久" : date) };
	}
}
