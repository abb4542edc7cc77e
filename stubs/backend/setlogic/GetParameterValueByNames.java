/*
 * Stand-in for the business backend: SetLogic/GetParameterValueByNames, the values of the
 * business's settings named in one comma-separated argument.
 */
package backend.setlogic;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: names joined by ",". Answers their values joined by "," in the same order, each from
 * the business's Parameter row, else its Business row ("" when neither has it).
 */
public class GetParameterValueByNames implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		Map<String, String> business = call.business();
		StringBuilder values = new StringBuilder();
		String[] names = call.arg(0).split(",");
		for (int i = 0; i < names.length; i++)
		{
			String name = names[i].trim();
			String value = parameter == null ? null : parameter.get(name);
			if (value == null)
			{
				value = business.get(name);
			}
			values.append(i > 0 ? "," : "").append(value == null ? "" : value);
		}
		return new Object[] { values.toString() };
	}
}
