/*
 * Stand-in for the business backend: GiftExchange/GiftExchangePrintAndroidPos, the receipt of a
 * gift exchange for the app's print view.
 */
package backend.giftexchange;

import backend.Call;
import backend.RpcAction;
import backend.billmanagement.GetPrintAndroidPos;

/**
 * Argument: the bill number. Answers [html] laid out as BillManagement/GetPrintAndroidPos does
 * ("礼品兑换小票").
 */
public class GiftExchangePrintAndroidPos implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { GetPrintAndroidPos.receipt(call, call.arg(0).trim(), "小票") };
	}
}
