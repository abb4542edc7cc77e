/*
 * Stand-in for the business backend: the RPC module MemberRegister (the extension fields a new
 * member is asked for, registering a member).
 */
package backend.memberregister;

import backend.Registry;

public class MemberRegisterModule
{
	public static void register(Registry registry)
	{
		registry.add("MemberRegister/GetMemberExtensionField", new GetMemberExtensionField());
		registry.add("MemberRegister/AddMember", new AddMember());
	}
}
