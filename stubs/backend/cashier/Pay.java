/*
 * Stand-in for the business backend: Cashier/Pay, a sale paid at the cashier.
 */
package backend.cashier;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Argument: a one-row record (MemberGuid, TotalMoney, TotalPaid, PaidMoney, PaidPoint, PaidValue,
 * PaidThirdpay, ThirdpayType, SmallMoney, Meno, PayCode). ThirdpayType "-1" (cash) or nothing
 * left for a third party: the sale is recorded at once, ["True", message, bill number, time, ""].
 * A wallet ("0" Alipay, "2" WeChat, "3" Baidu) or the bank card ("1") opens an unpaid order in
 * PayOrder: without a pay code ["True", order number, the code to show, time, ""]; with the
 * customer's pay code ["True", message, order number, time, order number]. ["False", message, "",
 * "", ""] when the sale is refused.
 */
public class Pay implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = DataRecord.Parse(call.arg(0)).getRows();
		if (rows.isEmpty())
		{
			return refused("支付信息有误");
		}
		Map<String, String> sale = rows.get(0);
		String type = sale.get("ThirdpayType") == null ? "" : sale.get("ThirdpayType").trim();
		String payCode = sale.get("PayCode") == null ? "" : sale.get("PayCode").trim();
		String memberGuid = sale.get("MemberGuid") == null ? "" : sale.get("MemberGuid").trim();
		if (memberGuid.length() > 0 && call.state.row("Member", "BusinessAccount", call.session.business, "Guid", memberGuid) == null)
		{
			return refused("会员不存在");
		}
		if (type.equals("-1") || CashierModule.number(sale.get("PaidThirdpay")).signum() <= 0)
		{
			try
			{
				String number = CashierModule.bill(call, sale);
				return new Object[] { "True", "支付成功", number, call.state.row("Bill", "BillNumber", number).get("OperateTime"), "" };
			}
			catch (ServiceError e)
			{
				return refused(e.getMessage());
			}
		}
		if (!type.equals("0") && !type.equals("1") && !type.equals("2") && !type.equals("3"))
		{
			return refused("不支持的支付方式");
		}
		Map<String, String> kept = new LinkedHashMap<String, String>(sale);
		kept.put("MemberGuid", memberGuid);
		kept.put("ThirdpayType", type);
		Map<String, String> order = CashierModule.openOrder(call, kept);
		order.put("PayCode", payCode);
		String orderNo = order.get("OrderNo");
		String time = order.get("OrderTime");
		if (payCode.length() > 0)
		{
			return new Object[] { "True", "等待顾客确认付款", orderNo, time, orderNo };
		}
		return new Object[] { "True", orderNo, order.get("CodeUrl"), time, "" };
	}

	private static Object[] refused(String message)
	{
		return new Object[] { "False", message, "", "", "" };
	}
}
