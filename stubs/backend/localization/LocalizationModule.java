/*
 * Stand-in for the business backend: the RPC module Localization (the settings a client loads
 * after login).
 */
package backend.localization;

import backend.Registry;

public class LocalizationModule
{
	public static void register(Registry registry)
	{
		registry.add("Localization/GetLoginParameters", new GetLoginParameters());
		registry.add("Localization/GetCheckOutPayWaySetting", new GetCheckOutPayWaySetting());
	}
}
