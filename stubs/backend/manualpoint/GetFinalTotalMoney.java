/*
 * Stand-in for the business backend: ManualPoint/GetFinalTotalMoney, what a quick consume costs.
 */
package backend.manualpoint;

import java.math.BigDecimal;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid ("" for none), the amount. Answers [the amount times the member's
 * level's DiscountRate (none without a member), to the cent].
 */
public class GetFinalTotalMoney implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		BigDecimal total = new BigDecimal(call.arg(1).trim());
		if (call.arg(0).trim().length() > 0)
		{
			Map<String, String> member = ManualPointModule.member(call, call.arg(0));
			Map<String, String> level = member == null ? null : ManualPointModule.level(call, member);
			if (level != null && level.get("DiscountRate") != null && level.get("DiscountRate").length() > 0)
			{
				total = total.multiply(new BigDecimal(level.get("DiscountRate")));
			}
		}
		return new Object[] { total.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() };
	}
}
