/*
 * Stand-in for the business backend: MemberConsume/GetConsumeParaMeter, the business's
 * consumption settings.
 */
package backend.pointdeduct;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * No arguments. Answers [record of the caller's business parameters: IsPointConsume,
 * PointConsumeNeedPwd, ValueConsumeNeedPwd, PwdMode, PayGatewayType (the ThirdpayChannel),
 * ConsumeMoneyIndexChoice, ConsumePointIndexChoice (the rounding of totals), PointPerYuan,
 * PaidMoneyMaxRate (paying with points)].
 */
public class GetConsumeParaMeter implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		java.util.Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		if (parameter == null)
		{
			return new Object[0];
		}
		java.util.Map<String, String> row = new java.util.LinkedHashMap<String, String>(parameter);
		row.put("PayGatewayType", parameter.get("ThirdpayChannel") == null ? "" : parameter.get("ThirdpayChannel"));
		return new Object[] { State.record(java.util.Collections.singletonList(row), "IsPointConsume", "PointConsumeNeedPwd",
				"ValueConsumeNeedPwd", "PwdMode", "PayGatewayType", "ConsumeMoneyIndexChoice", "ConsumePointIndexChoice",
				"PointPerYuan", "PaidMoneyMaxRate").toString() };
	}
}
