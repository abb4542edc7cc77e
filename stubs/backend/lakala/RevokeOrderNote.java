/*
 * Stand-in for the business backend: Cashier/RevokeOrderNote, the revoke (refund) of a paid
 * wallet or bank-card order.
 */
package backend.lakala;

import java.math.BigDecimal;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: order number. A paid order of the business (Status "1") becomes revoked ("-2"), its
 * sale in Bill is undone (UndoTime, UndoAccount) and what it took from or gave its member is
 * reversed. Answers ["True", message] or ["False", message] for an order not found or not paid.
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
		if (bill != null)
		{
			bill.put("UndoTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			bill.put("UndoAccount", call.session.user);
			Map<String, String> member = call.state.row("Member", "Guid", bill.get("MemberGuid"));
			if (member != null)
			{
				Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
				BigDecimal points = number(order.get("PaidPoint")).multiply(number(parameter == null ? "" : parameter.get("PointPerYuan")));
				member.put("EnableValue", number(member.get("EnableValue")).add(number(order.get("PaidValue"))).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
				member.put("EnablePoint", number(member.get("EnablePoint")).add(points).subtract(number(bill.get("Point"))).stripTrailingZeros().toPlainString());
			}
		}
		return new Object[] { "True", "订单" + order.get("OrderNo") + "已撤销" };
	}

	private static BigDecimal number(String text)
	{
		try
		{
			return new BigDecimal(text == null ? "" : text.trim());
		}
		catch (NumberFormatException e)
		{
			return BigDecimal.ZERO;
		}
	}
}
