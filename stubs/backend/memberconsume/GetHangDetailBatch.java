/*
 * Stand-in for the business backend: MemberConsume/GetHangDetail_Batch, the lines of a hung
 * consume.
 */
package backend.memberconsume;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the hung note's Id. Answers a DataRecord of its HangNoteItem rows.
 */
public class GetHangDetailBatch implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { State.record(call.state.rows("HangNoteItem", "HangNoteId", call.arg(0)), "GoodsItemId", "GoodsItemName",
				"Barcode", "OldPrice", "Price", "IsBargain", "Number", "DiscountRate", "PointRate", "TotalMoney", "TotalPoint",
				"DeductStaffIds", "IsAssignItems", "Meno", "IsDeduct", "AllowBargainDiscount", "AllowBargainPoint", "GoodsPackageId", "BatchNumber", "UniqueNumbers", "HasUnique").toString() };
	}
}
