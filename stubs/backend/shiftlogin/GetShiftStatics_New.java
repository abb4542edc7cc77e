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
 * shift (see Shift): OperateWay (the kind's name), Cash (paid in cash), Point (points spent),
 * StoreValue (paid from stored value), BankCard, TotalCouponSum, TotalThirdPayMoney, Other (0) and
 * Total (the row's money).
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
			boolean stored = kind[0].equals("3");
			boolean points = kind[0].equals("7") || kind[0].equals("14");
			double paid = points ? 0 : shift.paid(kind[0]);
			record.AddRow(kind[1], Shift.money(stored ? 0 : paid), Shift.money(points ? shift.points(kind[0]) : 0),
					Shift.money(stored ? paid : 0), "0.00", "0.00", "0.00", "0.00", Shift.money(paid));
		}
		return new Object[] { record.toString() };
	}
}
