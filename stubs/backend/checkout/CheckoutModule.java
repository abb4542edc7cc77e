/*
 * Stand-in for the business backend: the actions the check-out and payment screens call.
 */
package backend.checkout;

import backend.Registry;

public class CheckoutModule
{
	public static void register(Registry registry)
	{
		registry.add("CountConsume/CheckPassword", new CheckPassword());
		registry.add("BusinessCenter/GetDynamicPassword", new GetDynamicPassword());
		registry.add("BusinessCenter/CheckDynamicPassword", new CheckDynamicPassword());
		registry.add("BusinessCenter/PaymentCheckDynamicPassword", new PaymentCheckDynamicPassword());
	}
}
