/*
 * Stand-in for the business backend: the RPC actions of point deduction (积分扣除) and the
 * consumption parameters its screen reads.
 */
package backend.pointdeduct;

import backend.Registry;

public class PointDeductModule
{
	public static void register(Registry registry)
	{
		registry.add("MemberConsume/GetConsumeParaMeter", new GetConsumeParaMeter());
		registry.add("PointDeduct/CheckIsRepeat", new CheckIsRepeat());
		registry.add("ManualPoint/PointDeduct", new PointDeduct());
		registry.add("PointDeduct/PointDeductPrintAndroidPos", new PointDeductPrintAndroidPos());
	}
}
