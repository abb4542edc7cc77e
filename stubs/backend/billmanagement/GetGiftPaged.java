/*
 * Stand-in for the business backend: BillManagement/GetGiftPaged, one page of the business's gifts
 * for picking a gift.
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
 * Arguments: part of a gift's name ("" for all), first row, row count. Answers [record of GiftId,
 * GiftName of the page's gifts (table Gift) whose name holds the text, total of such gifts].
 */
public class GetGiftPaged implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> gift : call.state.rows("Gift", "BusinessAccount", call.session.business))
		{
			if (gift.get("Name").contains(call.arg(0).trim()))
			{
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("GiftId", gift.get("Guid"));
				row.put("GiftName", gift.get("Name"));
				found.add(row);
			}
		}
		int first = Math.max(0, call.intArg(1, 0));
		int count = Math.max(0, call.intArg(2, found.size()));
		List<Map<String, String>> page = new ArrayList<Map<String, String>>();
		for (int i = first; i < found.size() && i - first < count; i++)
		{
			page.add(found.get(i));
		}
		return new Object[] { State.record(page, "GiftId", "GiftName").toString(), String.valueOf(found.size()) };
	}
}
