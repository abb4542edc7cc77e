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
 * No arguments. Answers [count, record (id Name Meno)], id being the type's Guid, in the order the
 * types were added.
 */
public class GetGiftTypeList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> types = call.state.rows("GiftType", "BusinessAccount", call.session.business);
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
