/*
 * Stand-in for the business backend: Lakala/GetLakalaOrderList, the bank-card (Lakala) orders of
 * the business.
 */
package backend.lakala;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * No arguments. Answers the record of the business's PayOrder rows with ThirdpayType "1": OrderNo,
 * BusinessType (9, 直接收款: the cashier's sales), TotalMoney, status (the order's Status),
 * UserAccount, CreateTime, StoreName.
 */
public class GetLakalaOrderList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : call.state.rows("PayOrder", "BusinessAccount", call.session.business, "ThirdpayType", "1"))
		{
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("OrderNo", order.get("OrderNo"));
			row.put("BusinessType", "9");
			row.put("TotalMoney", order.get("TotalMoney"));
			row.put("status", order.get("Status"));
			row.put("UserAccount", order.get("UserAccount"));
			row.put("CreateTime", order.get("OrderTime"));
			row.put("StoreName", LakalaModule.storeName(call, order));
			rows.add(row);
		}
		return new Object[] { State.record(rows, "OrderNo", "BusinessType", "TotalMoney", "status", "UserAccount", "CreateTime", "StoreName").toString() };
	}
}
