/*
 * Stand-in for the business backend: AddCount/GetGoodsItemPrice_New (by barcode) and
 * AddCount/GetGoodsItemPrice_New_Guid (by Guid), a goods item priced for adding counts.
 */
package backend.addcount;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the item's barcode (or Guid), the member's Guid. Answers [record of Id, GoodsItemName,
 * Barcode, Price (the item's price), PointRate (the member's level PointRate, 0 without a member),
 * Point (one count's points: Price × PointRate), Count 1], or [""] when the business has no such
 * item.
 */
public class GetGoodsItemPrice implements RpcAction
{
	private final boolean byGuid;

	GetGoodsItemPrice(boolean byGuid)
	{
		this.byGuid = byGuid;
	}

	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> goods = call.state.row("GoodsItem", "BusinessAccount", call.session.business, byGuid ? "Guid" : "Barcode",
				call.arg(0).trim());
		if (goods == null)
		{
			return new Object[] { "" };
		}
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", call.arg(1).trim());
		Map<String, String> level = member == null ? null : call.state.row("MemberGroup", "Guid", member.get("MemberGroupGuid"));
		BigDecimal price = AddCountModule.number(goods.get("Price"));
		BigDecimal rate = AddCountModule.number(level == null ? null : level.get("PointRate"));
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("Id", goods.get("Guid"));
		row.put("GoodsItemName", goods.get("Name"));
		row.put("Barcode", goods.get("Barcode"));
		row.put("Price", AddCountModule.plain(price));
		row.put("PointRate", rate.stripTrailingZeros().toPlainString());
		row.put("Point", AddCountModule.plain(price.multiply(rate)));
		row.put("Count", "1");
		return new Object[] { State.record(row).toString() };
	}
}
