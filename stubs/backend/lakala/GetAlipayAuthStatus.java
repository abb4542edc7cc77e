/*
 * Stand-in for the business backend: Cashier/GetAlipayAuthStatus, whether Alipay has authorised
 * the merchant (the authorisation is Alipay's: only its side grants it, in tests the test).
 */
package backend.lakala;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * No arguments. Answers ["True", "1", the authorised PID] once granted (the business's
 * PaymentParameter row has AlipayAuthStatus "1"), ["True", "-1", message] when refused ("-1"),
 * else ["True", "0", ""] (pending).
 */
public class GetAlipayAuthStatus implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> row = LakalaModule.parameters(call, false);
		String status = row == null || row.get("AlipayAuthStatus") == null ? "0" : row.get("AlipayAuthStatus");
		if ("1".equals(status))
		{
			return new Object[] { "True", "1", row.get("AlipayAuthPID") };
		}
		if ("-1".equals(status))
		{
			return new Object[] { "True", "-1", "支付宝授权未通过" };
		}
		return new Object[] { "True", "0", "" };
	}
}
