/*
 * Stand-in for the business backend: BillManagement/GetOperatorList, the business's operators for
 * the bill search.
 */
package backend.billmanagement;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * No arguments. Answers [record whose one column is named by the accounts of the business's users
 * (table User) joined by commas], the form the search screen reads.
 */
public class GetOperatorList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		StringBuilder accounts = new StringBuilder();
		for (java.util.Map<String, String> user : call.state.rows("User", "BusinessAccount", call.session.business))
		{
			accounts.append(accounts.length() > 0 ? "," : "").append(user.get("Account"));
		}
		DataRecord record = new DataRecord();
		record.AddColumns(accounts.toString());
		return new Object[] { record.toString() };
	}
}
