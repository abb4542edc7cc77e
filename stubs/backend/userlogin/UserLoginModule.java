/*
 * Stand-in for the business backend: the RPC module UserLogin (the socket login, the permission
 * menu, logout).
 */
package backend.userlogin;

import backend.Registry;

public class UserLoginModule
{
	public static void register(Registry registry)
	{
		registry.add("UserLogin/Login", new Login());
		registry.add("UserLogin/InitModuleMenu", new InitModuleMenu());
		registry.add("UserLogin/Logout", new Logout());
	}
}
