/*
 * Stand-in for the business backend: MessageAlert/GetLastBulletin, a page of the business's
 * bulletins, the latest first.
 */
package backend.messagealert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: page index (from 0), page size, a condition (unused). Answers [record of Id, Title,
 * PublishTime, how many bulletins there are].
 */
public class GetLastBulletin implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> all = new ArrayList<Map<String, String>>(call.state.rows("Bulletin", "BusinessAccount", call.session.business));
		all.sort((a, b) -> b.get("PublishTime").compareTo(a.get("PublishTime")));
		int size = Math.max(call.intArg(1, 20), 1);
		int from = Math.min(Math.max(call.intArg(0, 0), 0) * size, all.size());
		List<Map<String, String>> page = all.subList(from, Math.min(from + size, all.size()));
		return new Object[] { State.record(page, "Id", "Title", "PublishTime").toString(), String.valueOf(all.size()) };
	}
}
