/*
 * Stand-in for the business backend: ShiftLogin/GetShiftStatics_New, the caller's shift by
 * business kind and payment way.
 */
package backend.shiftlogin;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * No arguments. Answers a record with one row per business kind that has bills in the caller's
 * shift (see Shift): OperateWay (the kind's name), the money paid in each way - Cash, Point (for
 * gift exchanges and point deductions the points spent), StoreValue, BankCard, TotalCouponSum,
 * TotalThirdPayMoney, Other - and Total (the row's money).
 */
public class GetShiftStatics_New implements RpcAction
{
	private static final String[][] KINDS = { { "6", "消费收银" }, { "1", "快速消费" }, { "3", "储值扣费" }, { "5", "计次消费" }, { "2", "会员充值" },
			{ "4", "增加计次" }, { "7", "礼品兑换" }, { "14", "积分扣减" } };

	@Override
	public Object[] run(Call call) throws Exception
	{
		Shift shift = new Shift(call);
		DataRecord record = new DataRecord();
		record.AddColumns("OperateWay", "Cash", "Point", "StoreValue", "BankCard", "TotalCouponSum", "TotalThirdPayMoney", "Other", "Total");
		for (String[] kind : KINDS)
		{
			if (shift.of(kind[0]).isEmpty())
			{
				continue;
			}
			boolean points = kind[0].equals("7") || kind[0].equals("14");
			record.AddRow(kind[1], Shift.money(shift.paidBy("PaidMoney", kind[0])),
					Shift.money(points ? shift.points(kind[0]) : shift.paidBy("PaidPoint", kind[0])), Shift.money(shift.paidBy("PaidValue", kind[0])),
					Shift.money(shift.paidBy("PaidCard", kind[0])), Shift.money(shift.paidBy("PaidCoupon", kind[0])),
					Shift.money(shift.paidBy("PaidThirdpay", kind[0])), Shift.money(shift.paidBy("PaidOther", kind[0])),
					Shift.money(points ? 0 : shift.paid(kind[0])));
		}
		return new Object[] { record.toString() };
	}
}
