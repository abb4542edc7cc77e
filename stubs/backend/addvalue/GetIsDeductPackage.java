/*
 * Stand-in for the business backend: AddValue/GetIsDeductPackage, whether top-ups name the staff
 * who earn a commission.
 */
package backend.addvalue;

import backend.Call;
import backend.RpcAction;

/**
 * No arguments. Answers [the business's IsDeductPackage parameter, "false" when unset].
 */
public class GetIsDeductPackage implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { AddValueModule.parameter(call, "IsDeductPackage", "false").toLowerCase() };
	}
}
