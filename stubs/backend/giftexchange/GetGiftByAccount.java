/*
 * Stand-in for the business backend: GiftExchange/GetGiftByAccount, the gifts a member may pick.
 */
package backend.giftexchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the member's level Guid (unused here). Answers [record of the business's gifts (Guid,
 * Name, Point, Number, IsEnd: "True" once the EndTime's day has passed), whether gifts without
 * stock may be exchanged (Parameter GiftZeroStockExchange, "False" unless set)]; an empty record
 * when the business has no gifts.
 */
public class GetGiftByAccount implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<Map<String, String>> gifts = new ArrayList<Map<String, String>>();
		for (Map<String, String> gift : call.state.rows("Gift", "BusinessAccount", call.session.business))
		{
			Map<String, String> row = new LinkedHashMap<String, String>(gift);
			String end = gift.get("EndTime") == null ? "" : gift.get("EndTime").trim();
			row.put("IsEnd", String.valueOf(end.length() >= 10 && end.substring(0, 10).replace('/', '-').compareTo(today) < 0));
			gifts.add(row);
		}
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		return new Object[] { gifts.isEmpty() ? "" : State.record(gifts, "Guid", "Name", "Point", "Number", "IsEnd").toString(),
				String.valueOf(DoExchange.flag(parameter, "GiftZeroStockExchange")) };
	}
}
