/*
 * Stand-in for the business backend: ShiftLogin/ShiftPrintAndroidPos, the receipt of a hand-over
 * laid out as HTML for the app's print view (read by Components/HtmlAnalyzer).
 */
package backend.shiftlogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Argument: the hand-over's Id (table ShiftNote). Answers [html]: a heading table, then the receipt
 * table (style "border-collapse:collapse;") with one row per printed line, from the caller's
 * business and store and the hand-over. A hand-over that is not the business's gives an error.
 */
public class ShiftPrintAndroidPos implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> business = call.business();
		Map<String, String> note = call.state.row("ShiftNote", "BusinessAccount", business.get("Account"), "Id", call.arg(0));
		if (note == null)
		{
			throw new ServiceError("交班记录不存在");
		}
		Map<String, String> store = call.store();
		List<String> lines = new ArrayList<String>();
		lines.add(business.get("BusinessName"));
		lines.add(store.get("StoreName"));
		lines.add("交班小票");
		lines.add("交班人：" + note.get("UserAccount"));
		lines.add("起始时间：" + note.get("StartTime"));
		lines.add("截止时间：" + note.get("EndTime"));
		lines.add("上一班结余：" + note.get("LastTotalMoney"));
		lines.add("本班收入：" + note.get("TotalIn"));
		lines.add("交给上级：" + note.get("MoneyUp"));
		lines.add("交给下级：" + note.get("MoneyDown"));
		lines.add("本班结存：" + note.get("HandAmount"));
		lines.add("备注：" + note.get("Meno"));
		lines.add("电话：" + store.get("Telephone"));
		lines.add(business.get("BillFooter"));
		StringBuilder html = new StringBuilder("<html><body><table><tr><td>" + escape(business.get("BusinessName")) + "</td></tr></table>");
		html.append("<table style=\"border-collapse:collapse;\">");
		for (String line : lines)
		{
			html.append("<tr><td>").append(escape(line)).append("</td></tr>");
		}
		html.append("</table></body></html>");
		return new Object[] { html.toString() };
	}

	private static String escape(String text)
	{
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
