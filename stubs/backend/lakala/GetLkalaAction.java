/*
 * Stand-in for the business backend: Lakala/GetLkalaAction, the actions of the Lakala screen.
 */
package backend.lakala;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * No arguments. Answers a one-row record whose columns are the business's LakalaAction rows in
 * their order: the column is the action's label, its value the page address ("" for the actions
 * the app does itself).
 */
public class GetLkalaAction implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (Map<String, String> action : call.state.rows("LakalaAction", "BusinessAccount", call.session.business))
		{
			row.put(action.get("Name"), action.get("Url"));
		}
		return new Object[] { State.record(row).toString() };
	}
}
