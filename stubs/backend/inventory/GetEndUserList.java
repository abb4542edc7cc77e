/*
 * Stand-in for the business backend: Inventory/GetEndUserList, the business's users for the search
 * screens' creator choice.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/** No arguments. Answers [record of Text, Id (both the user's account)]. */
public class GetEndUserList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		for (Map<String, String> user : InventoryModule.rows(call, "User"))
		{
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("Text", user.get("Account"));
			row.put("Id", user.get("Account"));
			users.add(row);
		}
		return new Object[] { State.record(users, "Text", "Id").toString() };
	}
}
