/*
 * Stand-in for the business backend: Lakala/PayCompleted, the client's word that the outside card
 * app took the money for an order.
 */
package backend.cashier;

import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Argument: order number (of Cashier/Pay with the bank card). The payment counts only once the
 * card side has confirmed it (the order's Status "1"; in tests set by the test): it is then
 * recorded, once (see CashierModule.finish).
 * Answers [ok, message, bill number, order number, amount, points earned,
 * time]; ok "false" (bill number, points and time blank) while unconfirmed or refused.
 */
public class PayCompleted implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> order = call.state.row("PayOrder", "BusinessAccount", call.session.business, "OrderNo", call.arg(0).trim());
		if (order == null)
		{
			return refused(call.arg(0).trim(), "", "订单不存在");
		}
		if (!"1".equals(order.get("Status")))
		{
			return refused(order.get("OrderNo"), order.get("PaidThirdpay"), "银行卡支付未确认到账");
		}
		try
		{
			CashierModule.finish(call, order);
		}
		catch (ServiceError e)
		{
			return refused(order.get("OrderNo"), order.get("PaidThirdpay"), e.getMessage());
		}
		Map<String, String> bill = call.state.row("Bill", "BillNumber", order.get("BillNumber"));
		return new Object[] { "true", "支付成功", bill.get("BillNumber"), order.get("OrderNo"), order.get("PaidThirdpay"), bill.get("Point"),
				bill.get("OperateTime") };
	}

	private static Object[] refused(String orderNo, String amount, String message)
	{
		return new Object[] { "false", message, "", orderNo, amount, "0", "" };
	}
}
