/*
 * Stand-in for the business backend: ShiftLogin/GetShiftStatics, the figures of the caller's shift.
 */
package backend.shiftlogin;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * No arguments. Answers a one-row record of the caller's shift (see Shift): StartTime, EndTime,
 * UserAccount, LastTotalMoney (balance kept by the last hand-over), TotalIn and TotalCashIn (cash
 * taken in), TotalCardIn and TotalCardMoney (bank card), TotalCouponSum, TotalThirdPayMoney and
 * TotalOtherMoney (the other payment ways of the bills that take money in), TotalValueIn
 * (top-ups), TotalCountIn (counts added), TotalValueOut (stored value spent on consumes and
 * counts added), TotalCount (count consumes), TotalGift (gift exchanges), TotalPointIn (points
 * given by consumes, top-ups and counts added), TotalPointOut (points spent on gifts and
 * deductions), UndoCount (bills undone), TotalMember (members registered in the shift),
 * TotalReturnCount (returns), ExchangeCardIdCount (cards changed).
 */
public class GetShiftStatics implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> figures = figures(call, new Shift(call));
		DataRecord record = new DataRecord();
		record.AddColumns(figures.keySet().toArray());
		record.AddRow(new java.util.ArrayList<Object>(figures.values()));
		return new Object[] { record.toString() };
	}

	/** The figures of the shift, by the names this action answers them under. */
	static Map<String, String> figures(Call call, Shift shift)
	{
		int members = 0;
		for (Map<String, String> member : call.state.rows("Member", "BusinessAccount", call.session.business))
		{
			String time = member.get("RegisterTime");
			members += time != null && time.compareTo(shift.start) >= 0 ? 1 : 0;
		}
		String cash = Shift.money(shift.cashIn());
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("StartTime", shift.start);
		row.put("EndTime", shift.end);
		row.put("UserAccount", call.session.user);
		row.put("LastTotalMoney", Shift.money(shift.lastTotal));
		row.put("TotalIn", cash);
		row.put("TotalCashIn", cash);
		row.put("TotalCardIn", Shift.money(shift.paidBy("PaidCard", Shift.TAKINGS)));
		row.put("TotalValueIn", Shift.money(shift.paid("2")));
		row.put("TotalCountIn", Shift.money(shift.paid("4")));
		row.put("TotalMember", String.valueOf(members));
		row.put("TotalCount", String.valueOf(shift.of("5").size()));
		row.put("TotalValueOut", Shift.money(shift.paidBy("PaidValue", "3", "6", "1", "4")));
		row.put("TotalGift", String.valueOf(shift.of("7").size()));
		row.put("TotalPointIn", Shift.money(shift.points("6", "1", "3", "2", "4")));
		row.put("TotalPointOut", Shift.money(shift.points("7", "14")));
		row.put("UndoCount", String.valueOf(shift.undone));
		row.put("TotalReturnCount", String.valueOf(shift.of("8").size()));
		row.put("ExchangeCardIdCount", String.valueOf(shift.cardChanges));
		row.put("TotalOtherMoney", Shift.money(shift.paidBy("PaidOther", Shift.TAKINGS)));
		row.put("TotalCardMoney", row.get("TotalCardIn"));
		row.put("TotalCouponSum", Shift.money(shift.paidBy("PaidCoupon", Shift.TAKINGS)));
		row.put("TotalThirdPayMoney", Shift.money(shift.paidBy("PaidThirdpay", Shift.TAKINGS)));
		return row;
	}
}
