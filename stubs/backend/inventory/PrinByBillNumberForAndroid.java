/*
 * Stand-in for the business backend: Inventory/PrinByBillNumberForAndroid, a purchase, transfer or
 * stock check order laid out as HTML for the app's print view.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Arguments: the print kind (Print_Purchase, Print_Transfer, Print_StockTaking) and the bill
 * number. Answers [html]: a heading table, then a table (style "border-collapse:collapse;") with
 * one row per printed line: the business, the order's kind, number, time, operator, then a line
 * per goods item with its quantity. An unknown kind or an order that is not the business's gives an
 * error.
 */
public class PrinByBillNumberForAndroid implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String kind = call.arg(0);
		String number = call.arg(1).trim();
		List<String> lines = new ArrayList<String>();
		lines.add(call.business().get("BusinessName"));
		Map<String, String> order;
		if (kind.equals("Print_Purchase"))
		{
			order = found(InventoryModule.row(call, "Procurement", "BillNumber", number));
			lines.add("2".equals(order.get("Type")) ? "采购退货单" : "采购进货单");
			head(lines, order, order.get("CreateTime"));
			for (Map<String, String> item : call.state.rows("ProcurementItem", "ProcureId", order.get("Id")))
			{
				Map<String, String> view = InventoryModule.view(call, item);
				lines.add(view.get("GoodsItemName") + "(" + view.get("Barcode") + ") " + view.get("ChainStoreName") + " 数量：" + item.get("Number"));
			}
		}
		else if (kind.equals("Print_Transfer"))
		{
			order = found(InventoryModule.row(call, "Transfer", "BillNumber", number));
			lines.add("调拨单");
			head(lines, order, order.get("TransferTime"));
			lines.add("调出：" + InventoryModule.storeName(call, order.get("OutChainStoreGuid")));
			lines.add("调入：" + InventoryModule.storeName(call, order.get("InChainStoreGuid")));
			for (Map<String, String> item : call.state.rows("TransferItem", "TransferId", order.get("Id")))
			{
				Map<String, String> view = InventoryModule.view(call, item);
				lines.add(view.get("GoodsItemName") + "(" + view.get("Barcode") + ") 数量：" + item.get("Number"));
			}
		}
		else if (kind.equals("Print_StockTaking"))
		{
			order = found(InventoryModule.row(call, "InventoryCheck", "BillNumber", number));
			lines.add("盘点单");
			head(lines, order, order.get("CreateTime"));
			lines.add("店面：" + InventoryModule.storeName(call, order.get("ChainStoreGuid")));
			for (Map<String, String> item : call.state.rows("InventoryCheckItem", "CheckId", order.get("Id")))
			{
				Map<String, String> view = InventoryModule.view(call, item);
				lines.add(view.get("GoodsItemName") + "(" + view.get("Barcode") + ") 库存：" + item.get("InventoryNumber") + " 盘点："
						+ item.get("CheckNumber"));
			}
		}
		else
		{
			throw new ServiceError("打印类型有误");
		}
		StringBuilder html = new StringBuilder("<html><body><table><tr><td>" + escape(lines.get(0)) + "</td></tr></table>");
		html.append("<table style=\"border-collapse:collapse;\">");
		for (String line : lines)
		{
			html.append("<tr><td>").append(escape(line)).append("</td></tr>");
		}
		html.append("</table></body></html>");
		return new Object[] { html.toString() };
	}

	private static void head(List<String> lines, Map<String, String> order, String time)
	{
		lines.add("单号：" + order.get("BillNumber"));
		lines.add("时间：" + time);
		lines.add("操作员：" + order.get("UserAccount"));
	}

	private static Map<String, String> found(Map<String, String> order) throws ServiceError
	{
		if (order == null)
		{
			throw new ServiceError("单据不存在");
		}
		return order;
	}

	private static String escape(String text)
	{
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
