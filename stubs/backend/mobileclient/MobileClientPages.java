/*
 * Stand-in for the business backend: the form pages under /Interface/MobileClient/ and their
 * actions.
 */
package backend.mobileclient;

import backend.Registry;

public class MobileClientPages
{
	public static void register(Registry registry)
	{
		registry.addPage("Login.ashx", "UserLogin", new UserLogin());
		registry.addPage("Login.ashx", "GetAgentInfo", new GetAgentInfo());
		registry.addPage("Login.ashx", "CheckAndroidVersion", new CheckAndroidVersion());
		registry.addPage("Update.ashx", "AddUpdateNote", new AddUpdateNote());
	}
}
