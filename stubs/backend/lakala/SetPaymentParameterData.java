/*
 * Stand-in for the business backend: Cashier/SetPaymentParameterData, saving the business's
 * wallet parameters.
 */
package backend.lakala;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Argument: a one-row record of some of the parameters. Each column given is stored in the
 * business's PaymentParameter row (an empty value unsets it); the others keep their values.
 * Answers ["True", message] or ["False", message] for an unknown column.
 */
public class SetPaymentParameterData implements RpcAction
{
	static final List<String> NAMES = Arrays.asList("AlipayPartner", "AlipayPrivatekey", "WeixinAppId", "WeixinMchId", "WeixinSubMchId",
			"WeixinPayKey", "WeixinPayInterfaceType", "BaiduSpNo", "BaiduPayKey");

	@Override
	public Object[] run(Call call) throws Exception
	{
		DataRecord record = DataRecord.Parse(call.arg(0));
		if (record.getRows().isEmpty())
		{
			return new Object[] { "False", "参数有误" };
		}
		Map<String, String> given = record.getRow(0);
		for (String name : given.keySet())
		{
			if (!NAMES.contains(name))
			{
				return new Object[] { "False", "未知参数" + name };
			}
		}
		Map<String, String> row = LakalaModule.parameters(call, true);
		for (Map.Entry<String, String> entry : given.entrySet())
		{
			row.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().trim());
		}
		return new Object[] { "True", "保存成功" };
	}
}
