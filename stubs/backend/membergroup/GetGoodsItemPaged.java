/*
 * Stand-in for the business backend: MemberConsume/GetGoodsItemPaged, the goods items (消费项目)
 * of the caller's business, a page at a time.
 */
package backend.membergroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: page index (from 0) and page size. Answers [count, record] of the page's rows:
 * GoodsItemId, GoodsName, Barcode, Price, GoodsItemTypeGuid, GoodsItemType (the type's name),
 * AllowBargainDiscount, AllowBargainPoint, Meno; count is the number of all the business's
 * goods items.
 */
public class GetGoodsItemPaged implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> goods : call.state.rows("GoodsItem", "BusinessAccount", call.session.business))
		{
			Map<String, String> type = call.state.row("GoodsItemType", "BusinessAccount", call.session.business, "Guid",
					MemberGroupModule.value(goods, "GoodsItemTypeGuid", ""));
			rows.add(MemberGroupModule.newRow("GoodsItemId", goods.get("Guid"), "GoodsName", goods.get("Name"),
					"Barcode", goods.get("Barcode"), "Price", goods.get("Price"),
					"GoodsItemTypeGuid", MemberGroupModule.value(goods, "GoodsItemTypeGuid", ""),
					"GoodsItemType", type == null ? "" : type.get("Name"),
					"AllowBargainDiscount", MemberGroupModule.value(goods, "AllowBargainDiscount", "False"),
					"AllowBargainPoint", MemberGroupModule.value(goods, "AllowBargainPoint", "False"),
					"Meno", MemberGroupModule.value(goods, "Meno", "")));
		}
		Object[] answer = MemberGroupModule.list(page(rows, call.intArg(0, 0), call.intArg(1, Integer.MAX_VALUE)),
				"GoodsItemId", "GoodsName", "Barcode", "Price", "GoodsItemTypeGuid", "GoodsItemType", "AllowBargainDiscount",
				"AllowBargainPoint", "Meno");
		answer[0] = String.valueOf(rows.size());
		return answer;
	}

	/**
	 * The rows of page index (from 0) of the given size.
	 */
	static List<Map<String, String>> page(List<Map<String, String>> rows, int index, int size)
	{
		long from = Math.max(0, (long) index * Math.max(size, 0));
		long to = Math.min(rows.size(), from + Math.max(size, 0));
		return from >= to ? new ArrayList<Map<String, String>>() : rows.subList((int) from, (int) to);
	}
}
