/*
 * Stand-in for the business backend: the RPC actions of count consumption (计次消费).
 */
package backend.countconsume;

import backend.Registry;

public class CountConsumeModule
{
	public static void register(Registry registry)
	{
		registry.add("CountConsume/GetMemberCount_New", new GetMemberCount_New());
		registry.add("CountConsume/CheckIsRepeat", new CheckIsRepeat());
		registry.add("CountConsume/CutCountConsumeNew", new CutCountConsumeNew());
		registry.add("CountConsume/GetPositionsAndStaffs", new GetPositionsAndStaffs());
		registry.add("CountConsume/CountConsumePrintAndroidPos", new CountConsumePrintAndroidPos());
	}
}
