/*
 * Stand-in for the business backend: ManualPoint/PointDeduct, points taken from one member.
 */
package backend.pointdeduct;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the points, the remark, the member's password. Takes the points
 * from the member's EnablePoint, records a bill (BillType 14) in the journal Bill and answers
 * ["true", message, the points left, bill number]; ["false", message] when the member is not the
 * business's, the points are not above zero or more than the member holds, or the business asks
 * for the password (PointConsumeNeedPwd) and it is wrong.
 */
public class PointDeduct implements RpcAction
{
	static final String BILL_TYPE = "14";

	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public Object[] run(Call call) throws Exception
	{
		String business = call.session.business;
		Map<String, String> member = call.state.row("Member", "BusinessAccount", business, "Guid", call.arg(0).trim());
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
			return new Object[] { "false", "扣除积分必须大于0" };
		}
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", business);
		if (parameter != null && "true".equalsIgnoreCase(parameter.get("PointConsumeNeedPwd"))
				&& !call.arg(3).equals(member.get("Password") == null ? "" : member.get("Password")))
		{
			return new Object[] { "false", "会员密码错误！" };
		}
		String have = member.get("EnablePoint");
		BigDecimal left = (have == null || have.length() == 0 ? BigDecimal.ZERO : new BigDecimal(have)).subtract(point);
		if (left.signum() < 0)
		{
			return new Object[] { "false", "会员可用积分不足！" };
		}
		member.put("EnablePoint", left.stripTrailingZeros().toPlainString());

		String number = call.bill(new Date(), BILL_TYPE, member.get("Guid"), "0", "0", point.stripTrailingZeros().toPlainString(), call.arg(2))
				.get("BillNumber");
		return new Object[] { "true", "扣除积分成功！", member.get("EnablePoint"), number };
	}
}
