/*
 * Stand-in for the business backend: the management site's pages under /Management/Business/
 * that the app opens in a WebView.
 */
package backend.management;

import backend.Registry;

public class ManagementModule
{
	public static void register(Registry registry)
	{
		// the page opened without a form action shows the form
		registry.addPage(BusinessRegister.PAGE, null, new BusinessRegister());
		registry.addPage(BusinessRegister.PAGE, "Register", new BusinessRegister());
	}
}
