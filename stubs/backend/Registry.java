/*
 * Stand-in for the business backend: which handler answers which action.
 */
package backend;

import java.util.HashMap;
import java.util.Map;

import backend.localization.LocalizationModule;
import backend.mobileclient.MobileClientPages;
import backend.setlogic.SetLogicModule;
import backend.userlogin.UserLoginModule;

/**
 * RPC actions are keyed "Module/Action" (the client's action name, which is also the HTTP path),
 * form-page actions by page and form action. Each module has a package backend.<module> with one
 * class per action and a class whose register(Registry) adds them; create() calls each module's
 * register once. A new module adds its package and one line in create().
 */
public class Registry
{
	private final Map<String, RpcAction> actions = new HashMap<String, RpcAction>();

	private final Map<String, FormAction> pageActions = new HashMap<String, FormAction>();

	static Registry create()
	{
		Registry registry = new Registry();
		registry.add("Heart", new Heart());
		MobileClientPages.register(registry);
		UserLoginModule.register(registry);
		LocalizationModule.register(registry);
		SetLogicModule.register(registry);
		backend.messagealert.MessageAlertModule.register(registry);
		backend.statistics.StatisticsPages.register(registry);
		backend.giftlist.GiftListModule.register(registry);
		backend.businesscenter.BusinessCenterModule.register(registry);
		backend.membergroup.MemberGroupModule.register(registry);
		backend.memberlist.MemberListModule.register(registry);
		backend.ecoupon.ECouponModule.register(registry);
		backend.memberregister.MemberRegisterModule.register(registry);
		backend.management.ManagementModule.register(registry);
		backend.billmanagement.BillManagementModule.register(registry);
		backend.checkout.CheckoutModule.register(registry);
		backend.cashier.CashierModule.register(registry);
		backend.shiftlogin.ShiftLoginModule.register(registry);
		backend.goodsitemlist.GoodsItemListModule.register(registry);
		backend.pointdeduct.PointDeductModule.register(registry);
		backend.addvalue.AddValueModule.register(registry);
		backend.valueconsume.ValueConsumeModule.register(registry);
		backend.countconsume.CountConsumeModule.register(registry);
		backend.addcount.AddCountModule.register(registry);
		backend.addrulecount.AddRuleCountModule.register(registry);
		backend.giftexchange.GiftExchangeModule.register(registry);
		backend.memberconsume.MemberConsumeModule.register(registry);
		backend.manualpoint.ManualPointModule.register(registry);
		backend.returnconsume.ReturnConsumeModule.register(registry);
		backend.inventory.InventoryModule.register(registry);
		backend.lakala.LakalaModule.register(registry);
		return registry;
	}

	/**
	 * Adds the RPC action name ("Module/Action", or a bare name such as "Heart").
	 */
	public void add(String name, RpcAction action)
	{
		actions.put(name, action);
	}

	/**
	 * Adds the action of a form page (page is the file name, e.g. "Login.ashx").
	 */
	public void addPage(String page, String action, FormAction handler)
	{
		pageActions.put(page + "?" + action, handler);
	}

	RpcAction action(String name)
	{
		return actions.get(name);
	}

	FormAction pageAction(String page, String action)
	{
		return pageActions.get(page + "?" + action);
	}
}
