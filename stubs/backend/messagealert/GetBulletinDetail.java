/*
 * Stand-in for the business backend: MessageAlert/GetBulletinDetail, one bulletin read.
 */
package backend.messagealert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;
import backend.State;

/**
 * Argument: the bulletin's Id. Counts the reading (ReadCount goes up by one) and answers [record
 * of Title, ReadCount, PublishTime, Detail (HTML)].
 */
public class GetBulletinDetail implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> bulletin = call.state.row("Bulletin", "BusinessAccount", call.session.business, "Id", call.arg(0));
		if (bulletin == null)
		{
			throw new ServiceError("公告不存在");
		}
		bulletin.put("ReadCount", String.valueOf(Integer.parseInt(bulletin.get("ReadCount")) + 1));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(bulletin);
		return new Object[] { State.record(rows, "Title", "ReadCount", "PublishTime", "Detail").toString() };
	}
}
