/*
 * Stand-in for the business backend: ReturnConsume/GetAllReturn, how a bill to return was paid.
 */
package backend.returnconsume;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the bill number. Answers [record of the caller's consume bill: TotalPaid, its parts
 * PaidMoney, PaidValue, PaidPoint (in yuan) and Point, the points it gave]; no rows for a bill not
 * found.
 */
public class GetAllReturn implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Map<String, String> bill = ReturnConsumeModule.consume(call, call.arg(0));
		if (bill != null)
		{
			java.math.BigDecimal[] paid = ReturnConsumeModule.paid(bill);
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("TotalPaid", ReturnConsumeModule.text(bill.get("TotalPaid")));
			row.put("PaidMoney", ReturnConsumeModule.money(paid[0]));
			row.put("PaidValue", ReturnConsumeModule.money(paid[1]));
			row.put("PaidPoint", ReturnConsumeModule.money(paid[2]));
			row.put("Point", ReturnConsumeModule.text(bill.get("Point")));
			rows.add(row);
		}
		return new Object[] { State.record(rows, "TotalPaid", "PaidMoney", "PaidValue", "PaidPoint", "Point").toString() };
	}
}
