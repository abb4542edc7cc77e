/*
 * Stand-in for the business backend: ReturnConsume/GetReturnGoodsNoteByGuid, the consume bills a
 * customer can return.
 */
package backend.returnconsume;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;
import backend.Where;

/**
 * Arguments: the member's Guid ("" for all), the condition on the bills (see Where, e.g. "1=1 AND
 * BillNumber like '%123%'"), offset, page size. Answers [record of the page of the business's
 * consume bills (BillType 6) that are neither undone nor returned and meet the condition, the
 * member's only when one is given, newest first: Guid (the bill number, the key GetReturnConsumeItem takes),
 * BillNumber, OperateTime, Money (paid), count of all of them].
 */
public class GetReturnGoodsNoteByGuid implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String member = call.arg(0).trim();
		Where where = new Where(call.arg(1));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "BillType", ReturnConsumeModule.CONSUME))
		{
			if (ReturnConsumeModule.undone(bill) || ReturnConsumeModule.returnOf(call, bill.get("BillNumber")) != null
					|| member.length() > 0 && !member.equals(bill.get("MemberGuid")) || !where.holds(bill))
			{
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("Guid", bill.get("BillNumber"));
			row.put("BillNumber", bill.get("BillNumber"));
			row.put("OperateTime", bill.get("OperateTime"));
			row.put("Money", bill.get("TotalPaid"));
			found.add(row);
		}
		Collections.sort(found, (a, b) -> b.get("OperateTime").compareTo(a.get("OperateTime")));
		int from = Math.max(0, Math.min(call.intArg(2, 0), found.size()));
		int to = Math.min(found.size(), from + Math.max(0, call.intArg(3, 20)));
		return new Object[] { State.record(found.subList(from, to), "Guid", "BillNumber", "OperateTime", "Money").toString(),
				String.valueOf(found.size()) };
	}
}
