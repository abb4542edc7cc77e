/*
 * Stand-in for the business backend: BillManagement/UnDoPrintAndroidPos, the receipt of an undone
 * bill for the app's print view.
 */
package backend.billmanagement;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: bill number, bill type. Answers [html] as GetPrintAndroidPos, headed "撤销小票", with
 * the time it was undone.
 */
public class UnDoPrintAndroidPos implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String html = GetPrintAndroidPos.receipt(call, call.arg(0).trim(), "撤销小票");
		String undone = call.state.row("Bill", "BusinessAccount", call.session.business, "BillNumber", call.arg(0).trim()).get("UndoTime");
		return new Object[] { html.replace("</table></body>", "<tr><td>撤销时间：" + (undone == null ? "" : undone) + "</td></tr></table></body>") };
	}
}
