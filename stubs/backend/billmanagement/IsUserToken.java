/*
 * Stand-in for the business backend: BusinessCenter/IsUserToken, whether the business asks for an
 * operator's authorisation code before an operation.
 */
package backend.billmanagement;

import java.util.Arrays;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the operation type. Answers ["true"] when the type is listed (comma separated) in
 * the business's parameter UserTokenOperateTypes, else ["false"].
 */
public class IsUserToken implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		String types = parameter == null || parameter.get("UserTokenOperateTypes") == null ? "" : parameter.get("UserTokenOperateTypes");
		return new Object[] { String.valueOf(Arrays.asList(types.split("\\s*,\\s*")).contains(call.arg(0).trim())) };
	}
}
