/*
 * Stand-in for the business backend: AddValue/AddValuePrintAndroidPos, the receipt of a top-up for
 * the app's print view.
 */
package backend.addvalue;

import backend.Call;
import backend.RpcAction;
import backend.billmanagement.GetPrintAndroidPos;

/**
 * Arguments: the member's Guid, the bill number. Answers [html] laid out as
 * BillManagement/GetPrintAndroidPos does ("会员充值小票").
 */
public class AddValuePrintAndroidPos implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { GetPrintAndroidPos.receipt(call, call.arg(1).trim(), "小票") };
	}
}
