/*
 * Stand-in for the business backend: the mobile-payment module (移动支付): the Lakala screen's
 * actions, the Lakala bank-card orders, the payment search with its revoke and delete, and the
 * business's wallet parameters.
 */
package backend.lakala;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.Registry;

/**
 * The payments are the orders of Cashier/Pay and of the modules' check-outs in the table PayOrder
 * (see backend.cashier.CashierModule);
 * ThirdpayType 0 Alipay, 1 Lakala (bank card), 2 WeChat, 3 Baidu. Status "0" unpaid, "1" paid,
 * "2" failed, and "-2" once revoked here. The wallet parameters of a business are its row in
 * PaymentParameter; the Lakala screen's five actions are the business's rows in LakalaAction.
 */
public class LakalaModule
{
	static final String[] CHANNELS = { "AlipayChannel", "LakalaChannel", "WeixinChannel", "BaiduChannel" };

	public static void register(Registry registry)
	{
		registry.add("Lakala/GetLkalaAction", new GetLkalaAction());
		registry.add("Lakala/GetLakalaOrderList", new GetLakalaOrderList());
		registry.add("Cashier/GetOrderListPagedModify", new GetOrderListPagedModify());
		registry.add("Cashier/RevokeOrderNote", new RevokeOrderNote());
		registry.add("Cashier/DeleteThridPaymentNote", new DeleteThridPaymentNote());
		registry.add("Cashier/GetPaymentParameterData", new GetPaymentParameterData());
		registry.add("Cashier/SetPaymentParameterData", new SetPaymentParameterData());
		registry.add("Cashier/GetAlipayAuthStatus", new GetAlipayAuthStatus());
	}

	/** The channel key of a ThirdpayType ("" for none). */
	static String channel(String thirdpayType)
	{
		try
		{
			return CHANNELS[Integer.parseInt(thirdpayType.trim())];
		}
		catch (RuntimeException e)
		{
			return "";
		}
	}

	/** The name of the chain store of the order. */
	static String storeName(Call call, Map<String, String> order)
	{
		Map<String, String> store = call.state.row("ChainStore", "Guid", order.get("ChainStoreGuid"));
		return store == null ? "" : store.get("StoreName");
	}

	/** The business's row of PaymentParameter, made when asked for and missing. */
	static Map<String, String> parameters(Call call, boolean make)
	{
		Map<String, String> row = call.state.row("PaymentParameter", "BusinessAccount", call.session.business);
		if (row == null && make)
		{
			row = new LinkedHashMap<String, String>();
			row.put("BusinessAccount", call.session.business);
			call.state.table("PaymentParameter").add(row);
		}
		return row;
	}
}
