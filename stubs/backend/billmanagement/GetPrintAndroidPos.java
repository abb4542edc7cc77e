/*
 * Stand-in for the business backend: BillManagement/GetPrintAndroidPos, the receipt of a recorded
 * bill laid out as HTML for the app's print view (read by Components/HtmlAnalyzer).
 */
package backend.billmanagement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Arguments: bill type, bill number, id. Answers [html]: a heading table, then the receipt table
 * (style "border-collapse:collapse;") with one row per printed line, built from the caller's
 * business and store, the bill (table Bill) and its member. A bill that is not the business's
 * gives an error.
 */
public class GetPrintAndroidPos implements RpcAction
{
	/** BillType as the bill lists number the kinds, and the kinds' names. */
	private static final String[][] KINDS = { { "6", "消费收银" }, { "1", "快速消费" }, { "3", "储值扣费" }, { "5", "计次消费" }, { "2", "会员充值" },
			{ "4", "增加计次" }, { "7", "礼品兑换" }, { "14", "积分扣减" } };

	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { receipt(call, call.arg(1), "小票") };
	}

	/** The receipt of the business's bill with that number, headed by its kind and the heading. */
	public static String receipt(Call call, String number, String heading) throws Exception
	{
		Map<String, String> business = call.business();
		Map<String, String> bill = call.state.row("Bill", "BusinessAccount", business.get("Account"), "BillNumber", number);
		if (bill == null)
		{
			throw new ServiceError("单据不存在");
		}
		Map<String, String> store = call.state.row("ChainStore", "BusinessAccount", business.get("Account"), "Guid", bill.get("ChainStoreGuid"));
		Map<String, String> member = bill.get("MemberGuid").length() == 0 ? null
				: call.state.row("Member", "BusinessAccount", business.get("Account"), "Guid", bill.get("MemberGuid"));
		String kind = bill.get("BillType");
		for (String[] k : KINDS)
		{
			if (k[0].equals(bill.get("BillType")))
			{
				kind = k[1];
			}
		}
		List<String> lines = new ArrayList<String>();
		lines.add(business.get("BusinessName"));
		lines.add(store == null ? "" : store.get("StoreName"));
		lines.add(kind + heading);
		lines.add("单号：" + bill.get("BillNumber"));
		lines.add("时间：" + bill.get("OperateTime"));
		if (member != null)
		{
			lines.add("会员：" + member.get("TrueName") + "(" + member.get("CardId") + ")");
		}
		lines.add("应付金额：" + bill.get("TotalMoney"));
		lines.add("实付金额：" + bill.get("TotalPaid"));
		lines.add("操作员：" + bill.get("UserAccount"));
		if (store != null)
		{
			lines.add("电话：" + store.get("Telephone"));
		}
		lines.add(business.get("BillFooter"));
		StringBuilder html = new StringBuilder("<html><body><table><tr><td>" + escape(business.get("BusinessName")) + "</td></tr></table>");
		html.append("<table style=\"border-collapse:collapse;\">");
		for (String line : lines)
		{
			html.append("<tr><td>").append(escape(line)).append("</td></tr>");
		}
		html.append("</table></body></html>");
		return html.toString();
	}

	private static String escape(String text)
	{
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
