/*
 * Stand-in for the business backend: ManualPoint/ManualPointPrintAndroidPos, the receipt of a quick
 * consume for the app's print view.
 */
package backend.manualpoint;

import backend.Call;
import backend.RpcAction;
import backend.billmanagement.GetPrintAndroidPos;

/**
 * Arguments: the member's Guid, the bill number. Answers [html] laid out as
 * BillManagement/GetPrintAndroidPos does ("快速消费小票").
 */
public class ManualPointPrintAndroidPos implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { GetPrintAndroidPos.receipt(call, call.arg(1).trim(), "小票") };
	}
}
