/*
 * Stand-in for the business backend: MemberConsume/AddHangNote, which hangs (parks) a consume's
 * lines to finish later.
 */
package backend.memberconsume;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the member's Guid ("" for a non-member), the note's explanation, the lines as a
 * DataRecord of the screen's rows (Id, Name, Barcode, OldPrice, Price, IsBargain, TotalNum,
 * TotalDicount, PointRate, TotalMoney, TotalAllPoint, DeductStaffIds, IsAssignItems, Meno, IsDeduct,
 * AllowBargainDiscount, AllowBargainPoint, GoodsPackageId, BatchNumber, UniqueNumbers, HasUnique).
 * Adds a HangNote row (with the member's card and the operator) and one HangNoteItem row per line;
 * answers the message.
 */
public class AddHangNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> member = MemberConsumeModule.member(call, call.arg(0));
		String id = UUID.randomUUID().toString();
		Map<String, String> note = new java.util.LinkedHashMap<String, String>();
		note.put("Id", id);
		note.put("BusinessAccount", call.session.business);
		note.put("MemberGuid", member == null ? "" : member.get("Guid"));
		note.put("CardId", member == null ? "" : member.get("CardId"));
		note.put("Meno", call.arg(1));
		note.put("UserAccount", call.session.user);
		note.put("CreateTime", MemberConsumeModule.now());
		call.state.table("HangNote").add(note);
		List<Map<String, String>> items = call.state.table("HangNoteItem");
		for (Map<String, String> line : DataRecord.Parse(call.arg(2)).getRows())
		{
			Map<String, String> item = new java.util.LinkedHashMap<String, String>();
			item.put("HangNoteId", id);
			item.put("GoodsItemId", line.get("Id"));
			item.put("GoodsItemName", line.get("Name"));
			item.put("Barcode", line.get("Barcode"));
			item.put("OldPrice", line.get("OldPrice"));
			item.put("Price", line.get("Price"));
			item.put("IsBargain", line.get("IsBargain"));
			item.put("Number", line.get("TotalNum"));
			item.put("DiscountRate", line.get("TotalDicount"));
			item.put("PointRate", line.get("PointRate"));
			item.put("TotalMoney", line.get("TotalMoney"));
			item.put("TotalPoint", line.get("TotalAllPoint"));
			item.put("DeductStaffIds", line.get("DeductStaffIds"));
			item.put("IsAssignItems", line.get("IsAssignItems"));
			item.put("Meno", line.get("Meno"));
			item.put("IsDeduct", line.get("IsDeduct"));
			item.put("AllowBargainDiscount", line.get("AllowBargainDiscount"));
			item.put("AllowBargainPoint", line.get("AllowBargainPoint"));
			item.put("GoodsPackageId", line.get("GoodsPackageId"));
			item.put("BatchNumber", line.get("BatchNumber"));
			item.put("UniqueNumbers", line.get("UniqueNumbers"));
			item.put("HasUnique", line.get("HasUnique"));
			items.add(item);
		}
		return new Object[] { "挂单成功" };
	}
}
