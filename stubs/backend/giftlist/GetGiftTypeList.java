/*
 * Stand-in for the business backend: GiftList/GetGiftTypeList, the business's gift types.
 */
package backend.giftlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * No arguments. Answers [count, record (id Name Meno)], id being the type's Guid: the business's
 * types in the order they were added, with the kinds of gift that turn points into counts, stored
 * value and coupons (table GiftKind, the same for every business) at positions 1, 2 and 3, where
 * the gift form takes them.
 */
public class GetGiftTypeList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> types = new ArrayList<Map<String, String>>(call.state.rows("GiftType", "BusinessAccount", call.session.business));
		types.addAll(Math.min(1, types.size()), call.state.table("GiftKind"));
		DataRecord record = new DataRecord();
		record.AddColumns("id", "Name", "Meno");
		for (Map<String, String> type : types)
		{
			List<String> values = new ArrayList<String>();
			values.add(type.get("Guid"));
			values.add(type.get("Name"));
			values.add(type.get("Meno"));
			record.AddRow(values);
		}
		return new Object[] { String.valueOf(types.size()), record.toString() };
	}
}
