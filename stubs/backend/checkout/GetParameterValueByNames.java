/*
 * Stand-in for the business backend: SetLogic/GetParameterValueByNames, the values of some of the
 * business's parameters (the check-out asks it for its third-party pay channel and its keys).
 */
package backend.checkout;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: parameter names separated by ",". Answers one text: their values in the business's
 * Parameter row, in the same order, separated by "," ("" for a parameter the row lacks).
 */
public class GetParameterValueByNames implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		StringBuilder values = new StringBuilder();
		String[] names = call.arg(0).split(",");
		for (int i = 0; i < names.length; i++)
		{
			String value = parameter == null ? null : parameter.get(names[i].trim());
			values.append(i == 0 ? "" : ",").append(value == null ? "" : value);
		}
		return new Object[] { values.toString() };
	}
}
