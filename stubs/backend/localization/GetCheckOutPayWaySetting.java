/*
 * Stand-in for the business backend: Localization/GetCheckOutPayWaySetting, which ways of paying
 * the check-out offers.
 */
package backend.localization;

import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * No arguments. Answers [record] with the business's PayWaySetting row: IsCashPay, IsBankPay,
 * IsOtherPay, IsValuePay ("True"/"False"); no rows when the business has none.
 */
public class GetCheckOutPayWaySetting implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = call.state.rows("PayWaySetting", "BusinessAccount", call.session.business);
		return new Object[] { State.record(rows, "IsCashPay", "IsBankPay", "IsOtherPay", "IsValuePay").toString() };
	}
}
