/*
 * Stand-in for the business backend: BillManagement/GetBillDataByBillNumber, one bill of the
 * journal.
 */
package backend.giftexchange;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the bill type, the bill number. Answers [record (BillNumber, Point, Meno,
 * OperateTime, TotalMoney, TotalPaid and the parts paid: PaidMoney, PaidValue, PaidPoint, PaidCard,
 * PaidCoupon, PaidThirdpay, PaidOther)] of the business's bill of that type and number, or [] when there is none.
 */
public class GetBillDataByBillNumber implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> bill = call.state.row("Bill", "BusinessAccount", call.session.business, "BillType", call.arg(0).trim(),
				"BillNumber", call.arg(1).trim());
		if (bill == null)
		{
			return new Object[0];
		}
		Map<String, String> row = new LinkedHashMap<String, String>(bill);
		if (row.get("Meno") == null)
		{
			row.put("Meno", "");
		}
		return new Object[] { State.record(java.util.Collections.singletonList(row), "BillNumber", "Point", "Meno", "OperateTime",
				"TotalMoney", "TotalPaid", "PaidMoney", "PaidValue", "PaidPoint", "PaidCard", "PaidCoupon", "PaidThirdpay", "PaidOther").toString() };
	}
}
