/*
 * Stand-in for the business backend: Cashier/DeleteThridPaymentNote, the removal of an unpaid or
 * failed wallet or bank-card order.
 */
package backend.lakala;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: order number. An order of the business that is waiting (Status "0") or failed ("2")
 * is removed from PayOrder. Answers ["True", message] or ["False", message].
 */
public class DeleteThridPaymentNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> order = call.state.row("PayOrder", "BusinessAccount", call.session.business, "OrderNo", call.arg(0).trim());
		if (order == null)
		{
			return new Object[] { "False", "订单不存在" };
		}
		if (!"0".equals(order.get("Status")) && !"2".equals(order.get("Status")))
		{
			return new Object[] { "False", "已支付的订单不能删除" };
		}
		call.state.table("PayOrder").remove(order);
		return new Object[] { "True", "订单" + order.get("OrderNo") + "已删除" };
	}
}
