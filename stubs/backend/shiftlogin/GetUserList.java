/*
 * Stand-in for the business backend: ShiftLogin/GetUserList, the business's users to filter the
 * hand-overs by.
 */
package backend.shiftlogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * No arguments. Answers a record with one row per user of the caller's business: Text (the
 * account).
 */
public class GetUserList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		DataRecord record = new DataRecord();
		record.AddColumns("Text");
		List<Object> row = new ArrayList<Object>();
		for (Map<String, String> user : call.state.rows("User", "BusinessAccount", call.session.business))
		{
			row.clear();
			row.add(user.get("Account"));
			record.AddRow(row);
		}
		return new Object[] { record.toString() };
	}
}
