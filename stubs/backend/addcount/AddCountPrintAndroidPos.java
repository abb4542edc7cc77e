/*
 * Stand-in for the business backend: AddCount/AddCountPrintAndroidPos, the receipt of added counts
 * for the app's print view.
 */
package backend.addcount;

import backend.Call;
import backend.RpcAction;
import backend.billmanagement.GetPrintAndroidPos;

/**
 * Argument: the bill number. Answers [html] laid out as BillManagement/GetPrintAndroidPos does
 * ("增加计次小票").
 */
public class AddCountPrintAndroidPos implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { GetPrintAndroidPos.receipt(call, call.arg(0).trim(), "小票") };
	}
}
