/*
 * Stand-in for the business backend: BusinessCenter/GetMemberValueNote, a member's stored-value
 * records.
 */
package backend.businesscenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: the member's Guid, the offset, the page size, a filter (unused). The member's top-ups
 * (BillType 2) and stored-value deductions (BillType 3) of the journal Bill. Answers [record of
 * Way, Type (the store's name), PaidMoney (the bill's total), RealMoney (paid), OperateTime,
 * IsUndo; the number of all such bills].
 */
public class GetMemberValueNote implements RpcAction
{
	private static final String[][] WAYS = { { "2", "会员充值" }, { "3", "储值扣费" } };

	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> bills = new ArrayList<Map<String, String>>();
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "MemberGuid", call.arg(0).trim()))
		{
			for (String[] way : WAYS)
			{
				if (way[0].equals(bill.get("BillType")))
				{
					Map<String, String> store = call.state.row("ChainStore", "Guid", bill.get("ChainStoreGuid"));
					Map<String, String> row = new LinkedHashMap<String, String>(bill);
					row.put("Way", way[1]);
					row.put("Type", store == null ? "" : store.get("StoreName"));
					row.put("PaidMoney", bill.get("TotalMoney"));
					row.put("RealMoney", bill.get("TotalPaid"));
					row.put("IsUndo", GetConsumeRecordForAndroid.undone(bill));
					bills.add(row);
				}
			}
		}
		return GetConsumeRecordForAndroid.page(call, bills, "Way", "Type", "PaidMoney", "RealMoney", "OperateTime", "IsUndo");
	}
}
