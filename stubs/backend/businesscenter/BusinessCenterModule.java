/*
 * Stand-in for the business backend: the RPC module BusinessCenter (members looked up by card or
 * phone, the card-reading settings, the operator's authorisation code).
 */
package backend.businesscenter;

import backend.Registry;

public class BusinessCenterModule
{
	public static void register(Registry registry)
	{
		registry.add("BusinessCenter/GetIsManualInputCardId", new GetIsManualInputCardId());
		registry.add("BusinessCenter/GetMemberGuid_New", new GetMemberGuid_New());
		registry.add("BusinessCenter/GetMemberInfoByPhone", new GetMemberInfoByPhone());
		registry.add("BusinessCenter/CheckUserToken", new CheckUserToken());
		registry.add("BusinessCenter/GetMemberInfo", new GetMemberInfo());
		registry.add("BusinessCenter/GivePoint", new GivePoint());
		registry.add("BusinessCenter/ReturnCard", new ReturnCard());
		registry.add("SetLogic/GetEndChainStoreList", new GetEndChainStoreList());
		registry.add("BusinessCenter/ChangePassword", new ChangePassword());
		registry.add("BusinessCenter/AddDurationTime", new AddDurationTime());
		registry.add("BusinessCenter/GetConsumeRecordForAndroid", new GetConsumeRecordForAndroid());
	}
}
