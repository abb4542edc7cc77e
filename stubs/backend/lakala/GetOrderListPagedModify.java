/*
 * Stand-in for the business backend: Cashier/GetOrderListPagedModify, the payment search (交易查询)
 * over the wallet and bank-card orders.
 */
package backend.lakala;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;
import backend.State;

/**
 * Arguments: condition, first row (offset), row count. The condition is "" or conditions
 * "Column = 'value'" joined by AND, on PayChannelKeyName or Status. Answers [number of matching
 * orders, record of that page: OrderNo, TotalMoney (paid through the channel), PayChannelKeyName,
 * CreateTime, UserAccount, StoreName, Status ("0" waiting, "1" paid, "-1" failed, "-2" revoked)],
 * newest first.
 */
public class GetOrderListPagedModify implements RpcAction
{
	private static final Pattern CONDITION = Pattern.compile("\\s*(PayChannelKeyName|Status)\\s*=\\s*'([^']*)'\\s*");

	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> wanted = new LinkedHashMap<String, String>();
		String where = call.arg(0).trim();
		if (where.length() > 0)
		{
			for (String part : where.split("(?i)\\sAND\\s"))
			{
				Matcher m = CONDITION.matcher(part);
				if (!m.matches())
				{
					throw new ServiceError("查询条件有误");
				}
				wanted.put(m.group(1), m.group(2));
			}
		}
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : call.state.rows("PayOrder", "BusinessAccount", call.session.business))
		{
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("OrderNo", order.get("OrderNo"));
			row.put("TotalMoney", order.get("PaidThirdpay"));
			row.put("PayChannelKeyName", LakalaModule.channel(order.get("ThirdpayType")));
			row.put("CreateTime", order.get("OrderTime"));
			row.put("UserAccount", order.get("UserAccount"));
			row.put("StoreName", LakalaModule.storeName(call, order));
			row.put("Status", "2".equals(order.get("Status")) ? "-1" : order.get("Status"));
			boolean matches = true;
			for (Map.Entry<String, String> condition : wanted.entrySet())
			{
				matches &= condition.getValue().equals(row.get(condition.getKey()));
			}
			if (matches)
			{
				found.add(0, row);
			}
		}
		int first = Math.max(0, call.intArg(1, 0));
		int count = Math.max(0, call.intArg(2, 20));
		List<Map<String, String>> page = found.subList(Math.min(first, found.size()), (int) Math.min((long) first + count, found.size()));
		return new Object[] { String.valueOf(found.size()),
				State.record(page, "OrderNo", "TotalMoney", "PayChannelKeyName", "CreateTime", "UserAccount", "StoreName", "Status").toString() };
	}
}
