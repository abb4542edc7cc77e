/*
 * Stand-in for the business backend: BusinessCenter/GetMemberExchangeNote, a member's gift
 * exchanges.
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
 * exchange bills of the journal Bill (BillType 7). Answers [record of BillNumber, GiftName and
 * Number (the names, joined by "、", and the quantities added up of the bill's gift lines in
 * BillGoods), Point, OperateTime, Meno, IsUndo; the number of all such bills].
 */
public class GetMemberExchangeNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> bills = new ArrayList<Map<String, String>>();
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "MemberGuid", call.arg(0).trim(),
				"BillType", "7"))
		{
			Map<String, String> row = new LinkedHashMap<String, String>(bill);
			StringBuilder names = new StringBuilder();
			long number = 0;
			for (Map<String, String> line : call.state.rows("BillGoods", "BillNumber", bill.get("BillNumber")))
			{
				names.append(names.length() > 0 ? "、" : "").append(line.get("Name"));
				number += Long.parseLong(line.get("Number"));
			}
			row.put("GiftName", names.toString());
			row.put("Number", String.valueOf(number));
			row.put("IsUndo", GetConsumeRecordForAndroid.undone(bill));
			bills.add(row);
		}
		return GetConsumeRecordForAndroid.page(call, bills, "BillNumber", "GiftName", "Number", "Point", "OperateTime", "Meno", "IsUndo");
	}
}
