/*
 * Stand-in for the business backend: SetLogic/GetParameterValueByName, the value of one of the
 * business's settings (e.g. CouponUsedNeedPwd, whether using coupons asks for the password).
 */
package backend.setlogic;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the setting's name. Answers [value] from the business's Parameter row, else its
 * Business row, or [""] when neither has it.
 */
public class GetParameterValueByName implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		String name = call.arg(0).trim();
		String value = parameter == null ? null : parameter.get(name);
		if (value == null)
		{
			value = call.business().get(name);
		}
		return new Object[] { value == null ? "" : value };
	}
}
