/*
 * Stand-in for the business backend: ValueConsume/ValueConsumePrintAndroidPos, the receipt of a
 * stored-value deduction for the app's print view.
 */
package backend.valueconsume;

import backend.Call;
import backend.RpcAction;
import backend.billmanagement.GetPrintAndroidPos;

/**
 * Argument: the bill number. Answers [html] laid out as BillManagement/GetPrintAndroidPos does
 * ("储值扣费小票").
 */
public class ValueConsumePrintAndroidPos implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { GetPrintAndroidPos.receipt(call, call.arg(0).trim(), "小票") };
	}
}
