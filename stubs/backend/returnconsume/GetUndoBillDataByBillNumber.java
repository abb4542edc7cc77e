/*
 * Stand-in for the business backend: BillManagement/GetUndoBillDataByBillNumber, what an undone
 * bill's local receipt prints.
 */
package backend.returnconsume;

import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: bill type, bill number. Answers [record of Meno (the bill's note), DetailContent (its
 * goods lines as "name x number", one a line), OperateTime (when it was undone)] for the caller's
 * bill of that type and number, or nothing for a bill not found.
 */
public class GetUndoBillDataByBillNumber implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> bill = call.state.row("Bill", "BusinessAccount", call.session.business, "BillNumber", call.arg(1).trim(),
				"BillType", call.arg(0).trim());
		if (bill == null)
		{
			return new Object[0];
		}
		StringBuilder detail = new StringBuilder();
		for (Map<String, String> line : ReturnConsumeModule.lines(call, call.arg(1)))
		{
			detail.append(ReturnConsumeModule.text(line.get("Name"))).append(" x ").append(ReturnConsumeModule.text(line.get("Number"))).append("\n");
		}
		Map<String, String> row = new java.util.LinkedHashMap<String, String>();
		row.put("Meno", ReturnConsumeModule.text(bill.get("Meno")));
		row.put("DetailContent", detail.toString().trim());
		row.put("OperateTime", ReturnConsumeModule.text(bill.get("UndoTime")));
		return new Object[] { State.record(row).toString() };
	}
}
