/*
 * Stand-in for the business backend: PointDeduct/PointDeductPrintAndroidPos, the receipt of a
 * point deduction for the app's print view.
 */
package backend.pointdeduct;

import backend.Call;
import backend.RpcAction;
import backend.billmanagement.GetPrintAndroidPos;

/**
 * Argument: the bill number. Answers [html] laid out as BillManagement/GetPrintAndroidPos does
 * ("积分扣减小票").
 */
public class PointDeductPrintAndroidPos implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { GetPrintAndroidPos.receipt(call, call.arg(0).trim(), "小票") };
	}
}
