/*
 * Stand-in for the business backend: CountConsume/CountConsumePrintAndroidPos, the receipt of a
 * count consumption for the app's print view.
 */
package backend.countconsume;

import backend.Call;
import backend.RpcAction;
import backend.billmanagement.GetPrintAndroidPos;

/**
 * Argument: the bill number. Answers [html] laid out as BillManagement/GetPrintAndroidPos does
 * ("计次消费小票").
 */
public class CountConsumePrintAndroidPos implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { GetPrintAndroidPos.receipt(call, call.arg(0).trim(), "小票") };
	}
}
