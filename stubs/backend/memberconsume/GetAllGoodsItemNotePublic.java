/*
 * Stand-in for the business backend: MemberConsume/GetAllGoodsItemNote_Public, one goods item
 * priced for a consume.
 */
package backend.memberconsume;

import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: the goods item's Guid, the member's Guid ("" for a non-member), the client kind.
 * Answers a one-row DataRecord: Id, Name, Barcode, OldPrice, the discount (TotalDicount) and point
 * rate (PointRate) for the caller's store and the member's level (the store's rates, times the
 * level's when the store enables them; a non-member gets no discount and no points), IsDeduct
 * (the item has commission settings), and that it can be consumed. An unknown item gives a row
 * with an empty Id.
 */
public class GetAllGoodsItemNotePublic implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> goods = call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Guid", call.arg(0));
		Map<String, String> row = new java.util.LinkedHashMap<String, String>();
		if (goods == null)
		{
			row.put("Id", "");
			return new Object[] { State.record(row).toString() };
		}
		Map<String, String> store = call.store();
		Map<String, String> member = MemberConsumeModule.member(call, call.arg(1));
		Map<String, String> group = MemberConsumeModule.group(call, member);
		double discount = 1;
		double pointRate = 0;
		if (member != null)
		{
			discount = MemberConsumeModule.number(store, "StoreDiscountRate");
			pointRate = MemberConsumeModule.number(store, "StorePointRate");
			if (MemberConsumeModule.flag(store, "EnableMemberGroupDiscount") && group != null)
			{
				discount *= MemberConsumeModule.number(group, "DiscountRate");
			}
			if (MemberConsumeModule.flag(store, "EnableMemberGroupPoint") && group != null)
			{
				pointRate *= MemberConsumeModule.number(group, "PointRate");
			}
		}
		boolean deduct = !call.state.rows("DeductSettings", "GoodsItemGuid", goods.get("Guid")).isEmpty();
		row.put("Id", goods.get("Guid"));
		row.put("Name", goods.get("Name"));
		row.put("Barcode", goods.get("Barcode"));
		row.put("OldPrice", goods.get("Price"));
		row.put("Price", goods.get("Price"));
		row.put("TotalDicount", String.valueOf(discount));
		row.put("PointRate", String.valueOf(pointRate));
		row.put("IsBargain", "False");
		row.put("AllowBargainDiscount", goods.get("AllowBargainDiscount"));
		row.put("AllowBargainPoint", goods.get("AllowBargainPoint"));
		row.put("IsDeduct", deduct ? "True" : "False");
		row.put("isCanConsume", "True");
		row.put("IsAllowWithoutInventory", "True");
		return new Object[] { State.record(row).toString() };
	}
}
