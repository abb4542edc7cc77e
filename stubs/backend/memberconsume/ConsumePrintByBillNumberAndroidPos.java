/*
 * Stand-in for the business backend: MemberConsume/ConsumePrintByBillNumberAndroidPos, the receipt
 * of a consume for the app's print view.
 */
package backend.memberconsume;

import backend.Call;
import backend.RpcAction;
import backend.billmanagement.GetPrintAndroidPos;

/**
 * Argument: the bill number. Answers [html] laid out as BillManagement/GetPrintAndroidPos does
 * ("消费收银小票").
 */
public class ConsumePrintByBillNumberAndroidPos implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { GetPrintAndroidPos.receipt(call, call.arg(0).trim(), "小票") };
	}
}
