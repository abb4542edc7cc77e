/*
 * Stand-in for the business backend: the bill management module (单据管理) actions the app calls.
 */
package backend.billmanagement;

import backend.Registry;

public class BillManagementModule
{
	public static void register(Registry registry)
	{
		registry.add("BillManagement/GetPrintAndroidPos", new GetPrintAndroidPos());
		registry.add("BillManagement/GetBillManagementList", new GetBillManagementList());
		registry.add("BillManagement/UnDo", new UnDo());
		registry.add("BillManagement/UnDoPrintAndroidPos", new UnDoPrintAndroidPos());
		registry.add("BillManagement/GetOperatorList", new GetOperatorList());
		registry.add("BillManagement/GetEverBillList", new GetEverBillList());
		registry.add("BillManagement/GetGiftPaged", new GetGiftPaged());
		registry.add("GiftExchange/GetPointExchangeItemList", new GetPointExchangeItemList());
	}
}
