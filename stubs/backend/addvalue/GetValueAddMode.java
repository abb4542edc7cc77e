/*
 * Stand-in for the business backend: AddValue/GetValueAddMode, which ways of topping up the
 * business allows.
 */
package backend.addvalue;

import backend.Call;
import backend.RpcAction;

/**
 * No arguments. Answers [the business's ValueAddMode parameter: 1 typed amounts only, 2 rules only,
 * 0 (unset) both].
 */
public class GetValueAddMode implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { AddValueModule.parameter(call, "ValueAddMode", "0") };
	}
}
