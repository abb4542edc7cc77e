/*
 * Stand-in for the business backend: AddValue/GetShortValueRate, the bonus rate of a typed top-up.
 */
package backend.addvalue;

import java.math.BigDecimal;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's level Guid, the amount. Answers ["true", rate] when a quick-recharge
 * rule of the level (MemberGroupShortValueRule) has ValueBegin &lt;= amount &lt;= ValueEnd, the rate
 * being its PresentationRate percent as a fraction; else ["false", "0"].
 */
public class GetShortValueRate implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		BigDecimal amount = AddValueModule.number(call.arg(1));
		for (Map<String, String> rule : call.state.rows("MemberGroupShortValueRule", "MemberGroupGuid", call.arg(0)))
		{
			if (AddValueModule.number(rule.get("ValueBegin")).compareTo(amount) <= 0
					&& AddValueModule.number(rule.get("ValueEnd")).compareTo(amount) >= 0)
			{
				return new Object[] { "true",
						AddValueModule.number(rule.get("PresentationRate")).movePointLeft(2).stripTrailingZeros().toPlainString() };
			}
		}
		return new Object[] { "false", "0" };
	}
}
