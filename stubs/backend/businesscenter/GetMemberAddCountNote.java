/*
 * Stand-in for the business backend: BusinessCenter/GetMemberAddCountNote, the bills that added
 * counts to a member.
 */
package backend.businesscenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the offset, the page size, a filter (unused). The member's
 * added-count bills of the journal Bill (BillType 4). Answers [record of Id (the bill number),
 * BillNumber, TotalMoney, TotalPaid, Point, OperateTime, IsUndo; the number of all such bills].
 */
public class GetMemberAddCountNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> bills = new ArrayList<Map<String, String>>();
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "MemberGuid", call.arg(0).trim(),
				"BillType", "4"))
		{
			Map<String, String> row = new LinkedHashMap<String, String>(bill);
			row.put("Id", bill.get("BillNumber"));
			row.put("IsUndo", GetConsumeRecordForAndroid.undone(bill));
			bills.add(row);
		}
		return GetConsumeRecordForAndroid.page(call, bills, "Id", "BillNumber", "TotalMoney", "TotalPaid", "Point", "OperateTime", "IsUndo");
	}
}
