/*
 * Stand-in for the business backend: Cashier/GetOrderStatus, the state of a wallet order.
 */
package backend.cashier;

import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Argument: order number. Answers [status, message, time, bill or order number, points earned]:
 * "0" while the order is unpaid (only the wallet's side marks it paid), "1" once it is paid - it
 * is then recorded, once (see CashierModule.finish) - and "2" when it failed or is unknown.
 */
public class GetOrderStatus implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String orderNo = call.arg(0).trim();
		Map<String, String> order = call.state.row("PayOrder", "BusinessAccount", call.session.business, "OrderNo", orderNo);
		if (order == null)
		{
			return new Object[] { "2", "订单不存在", "", orderNo, "0" };
		}
		String status = order.get("Status");
		if ("1".equals(status))
		{
			try
			{
				CashierModule.finish(call, order);
			}
			catch (ServiceError e)
			{
				order.put("Status", "2");
				order.put("Message", e.getMessage());
				return failed(order);
			}
			Map<String, String> bill = call.state.row("Bill", "BillNumber", order.get("BillNumber"));
			return new Object[] { "1", "支付成功", bill.get("OperateTime"), bill.get("BillNumber"), bill.get("Point") };
		}
		if ("2".equals(status))
		{
			return failed(order);
		}
		return new Object[] { "0", "等待付款", order.get("OrderTime"), orderNo, "0" };
	}

	private static Object[] failed(Map<String, String> order)
	{
		String message = order.get("Message") == null || order.get("Message").length() == 0 ? "支付失败" : order.get("Message");
		return new Object[] { "2", message, order.get("OrderTime"), order.get("OrderNo"), "0" };
	}
}
