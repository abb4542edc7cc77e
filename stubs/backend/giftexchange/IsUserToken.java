/*
 * Stand-in for the business backend: BusinessCenter/IsUserToken, whether an operation needs an
 * operator's authorisation code.
 */
package backend.giftexchange;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the operation type (3 is the gift exchange). Answers ["true"] when the type is in the
 * business's Parameter UserTokenOperateTypes (comma separated), else ["false"].
 */
public class IsUserToken implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		String types = parameter == null || parameter.get("UserTokenOperateTypes") == null ? "" : parameter.get("UserTokenOperateTypes");
		return new Object[] { String.valueOf(("," + types.replace(" ", "") + ",").contains("," + call.arg(0).trim() + ",")) };
	}
}
