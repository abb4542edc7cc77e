/*
 * Stand-in for the business backend: SetLogic/EditUserInfo, with which a user changes his own
 * name and phone numbers.
 */
package backend.setlogic;

import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Argument: a DataRecord's text of one row with TrueName, Tel and Mobile (and GoodsItemId, which
 * is not kept). Sets them on the caller's user row and answers ["true", message]; an empty name
 * answers ["false", message].
 */
public class EditUserInfo implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> row = DataRecord.Parse(call.arg(0)).getRow(0);
		if (row.get("TrueName") == null || row.get("TrueName").trim().length() == 0)
		{
			return new Object[] { "false", "姓名不能为空" };
		}
		Map<String, String> user = call.user();
		user.put("TrueName", row.get("TrueName").trim());
		user.put("Tel", row.get("Tel") == null ? "" : row.get("Tel").trim());
		user.put("Mobile", row.get("Mobile") == null ? "" : row.get("Mobile").trim());
		return new Object[] { "true", "修改成功" };
	}
}
