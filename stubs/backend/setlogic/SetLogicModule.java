/*
 * Stand-in for the business backend: the RPC module SetLogic (the user's and the business's
 * settings).
 */
package backend.setlogic;

import backend.Registry;

public class SetLogicModule
{
	public static void register(Registry registry)
	{
		registry.add("SetLogic/EditUSerChainStoreGuid", new EditUSerChainStoreGuid());
		registry.add("SetLogic/ModifyBuinessInfo", new ModifyBuinessInfo());
		registry.add("SetLogic/GetUserInfo", new GetUserInfo());
		registry.add("SetLogic/EditUserInfo", new EditUserInfo());
		registry.add("SetLogic/UpdatePassWord", new UpdatePassWord());
		registry.add("SetLogic/GetParameterValueByNames", new GetParameterValueByNames());
		registry.add("SetLogic/GetParameterValueByName", new GetParameterValueByName());
	}
}
