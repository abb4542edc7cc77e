/*
 * Stand-in for the business backend: BillManagement/GetEverBillList, the undone bills of one kind
 * (the bill management history).
 */
package backend.billmanagement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: bill type, first row, row count. Answers [record of one page of the business's undone
 * bills of that type (table Bill), latest undone first: BillNumber, OldOperateTime (when the bill
 * was made), DetailContent (its amounts), Meno, CardId and TrueName of its member, OldAccount (who
 * made it), OperateAccount and OperateTime (who undid it, when), total of such bills].
 */
public class GetEverBillList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", call.session.business, "BillType", call.arg(0).trim()))
		{
			String undone = bill.get("UndoTime");
			if (undone == null || undone.length() == 0)
			{
				continue;
			}
			Map<String, String> member = bill.get("MemberGuid") == null || bill.get("MemberGuid").length() == 0 ? null
					: call.state.row("Member", "BusinessAccount", call.session.business, "Guid", bill.get("MemberGuid"));
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("BillNumber", bill.get("BillNumber"));
			row.put("OldOperateTime", bill.get("OperateTime"));
			row.put("DetailContent", "应付:" + bill.get("TotalMoney") + " 实付:" + bill.get("TotalPaid") + " 积分:" + bill.get("Point"));
			row.put("Meno", bill.get("Meno"));
			row.put("CardId", member == null ? "" : member.get("CardId"));
			row.put("TrueName", member == null ? "" : member.get("TrueName"));
			row.put("OldAccount", bill.get("UserAccount"));
			row.put("OperateAccount", bill.get("UndoAccount"));
			row.put("OperateTime", undone);
			int at = 0;
			while (at < found.size() && found.get(at).get("OperateTime").compareTo(undone) >= 0)
			{
				at++;
			}
			found.add(at, row);
		}
		int first = Math.max(0, call.intArg(1, 0));
		int count = Math.max(0, call.intArg(2, found.size()));
		List<Map<String, String>> page = new ArrayList<Map<String, String>>();
		for (int i = first; i < found.size() && i - first < count; i++)
		{
			page.add(found.get(i));
		}
		return new Object[] { State.record(page, "BillNumber", "OldOperateTime", "DetailContent", "Meno", "CardId", "TrueName", "OldAccount",
				"OperateAccount", "OperateTime").toString(), String.valueOf(found.size()) };
	}
}
