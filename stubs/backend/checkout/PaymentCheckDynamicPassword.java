/*
 * Stand-in for the business backend: BusinessCenter/PaymentCheckDynamicPassword, the check of the
 * code GetDynamicPassword sent, asked before a payment.
 */
package backend.checkout;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: member guid, code. Answers as CheckDynamicPassword (which takes a purpose between the
 * two): ["true", message] for the member's last code sent, then used up; ["false", message] otherwise.
 */
public class PaymentCheckDynamicPassword implements RpcAction
{
	private final CheckDynamicPassword check = new CheckDynamicPassword();

	@Override
	public Object[] run(Call call) throws Exception
	{
		return check.run(call, call.arg(0), call.arg(1));
	}
}
