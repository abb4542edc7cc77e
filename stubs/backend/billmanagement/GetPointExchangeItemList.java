/*
 * Stand-in for the business backend: GiftExchange/GetPointExchangeItemList, the gifts of one gift
 * exchange bill.
 */
package backend.billmanagement;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the bill's Id (its number, as the bill lists give it). Answers [record of Name, Number,
 * Point of the lines (table BillGoods) of the business's gift exchange bill (BillType 7)], no rows
 * for a bill that is not the business's.
 */
public class GetPointExchangeItemList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String number = call.arg(0).trim();
		boolean ours = call.state.row("Bill", "BusinessAccount", call.session.business, "BillNumber", number, "BillType", "7") != null;
		return new Object[] { State.record(ours ? call.state.rows("BillGoods", "BillNumber", number)
				: new java.util.ArrayList<java.util.Map<String, String>>(), "Name", "Number", "Point").toString() };
	}
}
