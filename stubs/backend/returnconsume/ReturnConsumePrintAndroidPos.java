/*
 * Stand-in for the business backend: ReturnConsume/ReturnConsumePrintAndroidPos, the receipt of a
 * return laid out as HTML for the app's print view (read by Components/HtmlAnalyzer).
 */
package backend.returnconsume;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Argument: the return's bill number (as ReturnGoodNote_New gave it). Answers [html]: a heading
 * table, then the receipt table (style "border-collapse:collapse;") with one row per printed line:
 * business, store, "顾客退货小票", the return's and the returned bill's numbers, time, member, the
 * goods returned, the refund and its parts, the points given back and taken back, operator, footer.
 * A return that is not the business's gives an error.
 */
public class ReturnConsumePrintAndroidPos implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> business = call.business();
		Map<String, String> bill = call.state.row("Bill", "BusinessAccount", call.session.business, "BillNumber", call.arg(0).trim(),
				"BillType", ReturnConsumeModule.RETURN);
		if (bill == null)
		{
			throw new ServiceError("单据不存在");
		}
		Map<String, String> store = call.state.row("ChainStore", "BusinessAccount", call.session.business, "Guid", bill.get("ChainStoreGuid"));
		Map<String, String> member = bill.get("MemberGuid").length() == 0 ? null
				: call.state.row("Member", "BusinessAccount", call.session.business, "Guid", bill.get("MemberGuid"));
		List<String> lines = new ArrayList<String>();
		lines.add(business.get("BusinessName"));
		lines.add(store == null ? "" : store.get("StoreName"));
		lines.add("顾客退货小票");
		lines.add("单号：" + bill.get("BillNumber"));
		lines.add("原单号：" + bill.get("OldBillNumber"));
		lines.add("时间：" + bill.get("OperateTime"));
		if (member != null)
		{
			lines.add("会员：" + member.get("TrueName") + "(" + member.get("CardId") + ")");
		}
		for (Map<String, String> line : ReturnConsumeModule.lines(call, bill.get("OldBillNumber")))
		{
			lines.add("退货：" + line.get("Name") + " x " + line.get("Number"));
		}
		lines.add("退款金额：" + bill.get("TotalPaid"));
		lines.add("退现金：" + bill.get("PaidMoney"));
		lines.add("退储值：" + bill.get("PaidValue"));
		lines.add("退积分：" + bill.get("ReturnPoint"));
		lines.add("扣回积分：" + bill.get("Point"));
		lines.add("操作员：" + bill.get("UserAccount"));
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
