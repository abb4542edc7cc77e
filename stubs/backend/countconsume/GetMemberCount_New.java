/*
 * Stand-in for the business backend: CountConsume/GetMemberCount_New, the counts a member holds.
 */
package backend.countconsume;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the member's Guid. Answers [record of the member's rows of MemberCount but the used-up
 * ones (Count 0 and Limited, see CutCountConsumeNew) (Id, GoodsItemId, GoodsItemName, Count (0 unlimited), CutCount 1, Flag: not past DurationTime, IsDeduct: True
 * when the goods item has DeductSettings rows,
 * DurationTime, RuleGuid), whether the business asks for the password (CountConsumeNeedPwd), the
 * PwdMode]. A row without a Guid gets one, as its Id.
 */
public class GetMemberCount_New implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> count : call.state.rows("MemberCount", "MemberGuid", call.arg(0).trim()))
		{
			if (count.get("Guid") == null)
			{
				count.put("Guid", UUID.randomUUID().toString());
			}
			if ("0".equals(count.get("Count")) && count.containsKey("Limited"))
			{
				continue;
			}
			String end = count.get("DurationTime") == null ? "" : count.get("DurationTime");
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("Id", count.get("Guid"));
			row.put("GoodsItemId", count.get("GoodsItemGuid"));
			row.put("GoodsItemName", count.get("GoodsItemName"));
			row.put("Count", count.get("Count"));
			row.put("CutCount", "1");
			row.put("Flag", String.valueOf(end.length() == 0 || end.compareTo(today) >= 0));
			row.put("IsDeduct", call.state.rows("DeductSettings", "GoodsItemGuid", count.get("GoodsItemGuid")).isEmpty() ? "False" : "True");
			row.put("DurationTime", end);
			row.put("RuleGuid", "");
			rows.add(row);
		}
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		String needPwd = parameter == null || parameter.get("CountConsumeNeedPwd") == null ? "False" : parameter.get("CountConsumeNeedPwd");
		String mode = parameter == null || parameter.get("PwdMode") == null ? "" : parameter.get("PwdMode");
		return new Object[] { State.record(rows, "Id", "GoodsItemId", "GoodsItemName", "Count", "CutCount", "Flag", "IsDeduct",
				"DurationTime", "RuleGuid").toString(), needPwd, mode };
	}
}
