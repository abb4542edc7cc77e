/*
 * Stand-in for the business backend: BusinessCenter/GivePoint, points given to one member from
 * the member information centre.
 */
package backend.businesscenter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the points, whether to send an SMS ("true"), the remark. Adds the
 * points to the member's EnablePoint, records them in PointNote and answers ["true"]; ["false",
 * message] when the points are not a number above zero or the member is not the business's.
 */
public class GivePoint implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		BigDecimal point;
		try
		{
			point = new BigDecimal(call.arg(1).trim());
		}
		catch (NumberFormatException e)
		{
			return new Object[] { "false", "积分输入有误" };
		}
		if (point.signum() <= 0)
		{
			return new Object[] { "false", "赠送积分必须大于0" };
		}
		String have = member.get("EnablePoint");
		BigDecimal total = (have == null || have.length() == 0 ? BigDecimal.ZERO : new BigDecimal(have)).add(point);
		member.put("EnablePoint", total.stripTrailingZeros().toPlainString());
		Map<String, String> note = new LinkedHashMap<String, String>();
		note.put("BusinessAccount", call.session.business);
		note.put("MemberGuid", member.get("Guid"));
		note.put("Way", "赠送积分");
		note.put("Type", "会员信息");
		note.put("Point", point.stripTrailingZeros().toPlainString());
		note.put("OperateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		note.put("Meno", call.arg(3));
		note.put("UserAccount", call.session.user);
		call.state.table("PointNote").add(note);
		return new Object[] { "true", "操作成功！" };
	}
}
