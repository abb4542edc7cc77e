/*
 * Stand-in for the business backend: the RPC module ShiftLogin (the user's shift: its figures and
 * the hand-over that ends it).
 */
package backend.shiftlogin;

import backend.Registry;

public class ShiftLoginModule
{
	public static void register(Registry registry)
	{
		registry.add("ShiftLogin/GetShiftStatics", new GetShiftStatics());
		registry.add("ShiftLogin/GetShiftStatics_New", new GetShiftStatics_New());
		registry.add("ShiftLogin/AddShiftNote_New", new AddShiftNote_New());
		registry.add("ShiftLogin/ShiftPrintAndroidPos", new ShiftPrintAndroidPos());
		registry.add("ShiftLogin/GetShiftNotePaged", new GetShiftNotePaged());
		registry.add("ShiftLogin/GetUserList", new GetUserList());
	}
}
