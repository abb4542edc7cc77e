/*
 * Stand-in for the business backend: BusinessCenter/GetIsManualInputCardId, how the card number
 * may be entered on the card-reading screen.
 */
package backend.businesscenter;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * No arguments. Answers [IsManualInputCardId, IsSafetyCardId] of the business's Parameter row
 * ("True"/"False"): whether the number may be typed (else only read by a reader), and whether it
 * is hidden as a password. Without a Parameter row typing is allowed and nothing is hidden.
 */
public class GetIsManualInputCardId implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		if (parameter == null)
		{
			return new Object[] { "True", "False" };
		}
		return new Object[] { parameter.get("IsManualInputCardId"), parameter.get("IsSafetyCardId") };
	}
}
