/*
 * Stand-in for the business backend: the RPC actions of stored-value consumption (储值扣费).
 */
package backend.valueconsume;

import backend.Registry;

public class ValueConsumeModule
{
	public static void register(Registry registry)
	{
		registry.add("ValueConsume/CheckIsRepeat", new CheckIsRepeat());
		registry.add("ValueConsume/GetStoredDeductions", new GetStoredDeductions());
		registry.add("ValueConsume/ValueConsumePrintAndroidPos", new ValueConsumePrintAndroidPos());
	}
}
