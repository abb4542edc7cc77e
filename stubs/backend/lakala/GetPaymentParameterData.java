/*
 * Stand-in for the business backend: Cashier/GetPaymentParameterData, the business's wallet
 * parameters (Alipay, WeChat, Baidu).
 */
package backend.lakala;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * No arguments. Answers a one-row record of the business's PaymentParameter row: the parameters
 * it has set (an unset one is left out, which the cashier reads as "not configured"), and the
 * Alipay authorisation: AlipayAuthAddress (what the merchant scans to authorise) and, once the
 * authorisation was granted (only Alipay's side grants it; in tests the test), AlipayAuthToken and
 * AlipayAuthPID.
 */
public class GetPaymentParameterData implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("BusinessAccount", call.session.business);
		Map<String, String> stored = LakalaModule.parameters(call, false);
		if (stored != null)
		{
			for (String name : SetPaymentParameterData.NAMES)
			{
				if (stored.get(name) != null && stored.get(name).length() > 0)
				{
					row.put(name, stored.get(name));
				}
			}
			if ("1".equals(stored.get("AlipayAuthStatus")))
			{
				row.put("AlipayAuthToken", stored.get("AlipayAuthToken"));
				row.put("AlipayAuthPID", stored.get("AlipayAuthPID"));
			}
		}
		row.put("AlipayAuthAddress", "alipayauth://" + call.session.business);
		return new Object[] { State.record(row).toString() };
	}
}
