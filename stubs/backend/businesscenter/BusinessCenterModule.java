/*
 * Stand-in for the business backend: the RPC module BusinessCenter (members looked up by card or
 * phone, the card-reading settings, the operator's authorisation code, the member information
 * centre's records and operations).
 */
package backend.businesscenter;

import backend.Registry;

/**
 * Binds each of these RPC method names to the action object that answers it, by adding the pairs
 * to the given registry. Value and point transfers share TransferAccount, which is told which
 * member column to move, and two of the names carry the SetLogic and BillManagement prefixes.
 */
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
		registry.add("BusinessCenter/GetConsumeDetail", new GetConsumeDetail());
		registry.add("BusinessCenter/GetMemberPointNote", new GetMemberPointNote());
		registry.add("BusinessCenter/GetMemberExchangeNote", new GetMemberExchangeNote());
		registry.add("BusinessCenter/GetMemberValueNote", new GetMemberValueNote());
		registry.add("BusinessCenter/GetMemberCountLastNote", new GetMemberCountLastNote());
		registry.add("BusinessCenter/GetMemberAddCountNote", new GetMemberAddCountNote());
		registry.add("BillManagement/GetCountItemList", new GetCountItemList());
		registry.add("BusinessCenter/GetMemberTracePaged", new GetMemberTracePaged());
		registry.add("BusinessCenter/AddTraceNote", new AddTraceNote());
		registry.add("BusinessCenter/DeleteTraceNote", new DeleteTraceNote());
		registry.add("BusinessCenter/SmsResetPassword", new SmsResetPassword());
		registry.add("BusinessCenter/ExchangeCardIdModify", new ExchangeCardIdModify());
		registry.add("BusinessCenter/GetMemberName", new GetMemberName());
		registry.add("BusinessCenter/ValueTransfer_New", new TransferAccount("EnableValue"));
		registry.add("BusinessCenter/PointTransfer_New", new TransferAccount("EnablePoint"));
		registry.add("BusinessCenter/FreezingMemberValue", new FreezingMemberValue());
		registry.add("BusinessCenter/GetMemberGroupUpgradeRuleEnable", new GetMemberGroupUpgradeRuleEnable());
		registry.add("BusinessCenter/UpgrateMemberGroup", new UpgrateMemberGroup());
		registry.add("BusinessCenter/EditMemberInfo", new EditMemberInfo());
		registry.add("BusinessCenter/GetMemberImage", new GetMemberImage());
	}
}
