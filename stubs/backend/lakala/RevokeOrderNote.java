/*
 * Stand-in for the business backend: Cashier/RevokeOrderNote, the revoke (refund) of a paid
 * wallet or bank-card order.
 */
package backend.lakala;

import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.billmanagement.UnDo;

/**
 * Argument: order number. A paid order of the business (Status "1") becomes revoked ("-2"), its
 * bill is undone as BillManagement/UnDo undoes one (billmanagement.UnDo.undo): what it took from
 * or gave its member, and the value or counts it added, are reversed (a bill already undone is
 * left as it is). Answers ["True", message]
 * or ["False", message] for an order not found or not paid.
 */
public class RevokeOrderNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> order = call.state.row("PayOrder", "BusinessAccount", call.session.business, "OrderNo", call.arg(0).trim());
		if (order == null)
		{
			return new Object[] { "False", "订单不存在" };
		}
		if (!"1".equals(order.get("Status")))
		{
			return new Object[] { "False", "只有支付成功的订单可以撤销" };
		}
		order.put("Status", "-2");
		Map<String, String> bill = call.state.row("Bill", "BillNumber", order.get("BillNumber") == null ? "" : order.get("BillNumber"));
		if (bill != null && !UnDo.undone(bill))
		{
			UnDo.undo(call, bill);
		}
		return new Object[] { "True", "订单" + order.get("OrderNo") + "已撤销" };
	}
}
