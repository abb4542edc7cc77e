/*
 * Stand-in for the business backend: the RPC module GiftExchange (gifts exchanged for a member's
 * points), with the BusinessCenter and BillManagement look-ups the exchange screen calls.
 */
package backend.giftexchange;

import backend.Registry;

public class GiftExchangeModule
{
	public static void register(Registry registry)
	{
		registry.add("GiftExchange/GetParameter", new GetParameter());
		registry.add("GiftExchange/GetGiftByAccount", new GetGiftByAccount());
		registry.add("GiftExchange/GetExchangeInfo_POS", new GetExchangeInfo());
		registry.add("GiftExchange/CheckIsRepeat", new CheckIsRepeat());
		registry.add("GiftExchange/DoExchange", new DoExchange());
		registry.add("GiftExchange/GiftExchangePrintAndroidPos", new GiftExchangePrintAndroidPos());
		registry.add("BusinessCenter/IsUserToken", new IsUserToken());
		registry.add("BusinessCenter/GetMemberAvailableData", new GetMemberAvailableData());
		registry.add("BillManagement/GetBillDataByBillNumber", new GetBillDataByBillNumber());
	}
}
