/*
 * Stand-in for the business backend: ShiftLogin/AddShiftNote_New, the hand-over that ends the
 * caller's shift.
 */
package backend.shiftlogin;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: money handed up, money handed down, balance kept, memo, whether to send an SMS
 * ("true"/"false"). Adds a ShiftNote row for the caller's shift (see Shift) and answers
 * ["true", message, the note's Id] (the note keeps the shift's figures, see GetShiftStatics, with
 * ShiftTime, MoneyUp, MoneyDown, MoneyShift - the shift's takings - and HandAmount); ["false", message, ""]
 * when the amounts are not numbers or the money handed up is more than the shift's total.
 */
public class AddShiftNote_New implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Shift shift = new Shift(call);
		double up, down, kept;
		try
		{
			up = Shift.number(call.arg(0).trim());
			down = Shift.number(call.arg(1).trim());
			kept = Shift.number(call.arg(2).trim());
		}
		catch (NumberFormatException e)
		{
			return new Object[] { "false", "交班金额不正确", "" };
		}
		double total = shift.cashIn() + shift.lastTotal;
		if (up > total + 0.005)
		{
			return new Object[] { "false", "交给上级的金额不能大于合计金额", "" };
		}
		synchronized (call.state)
		{
			String id = String.valueOf(call.state.table("ShiftNote").size() + 1);
			Map<String, String> note = new LinkedHashMap<String, String>();
			note.put("Id", id);
			note.put("BusinessAccount", call.session.business);
			note.putAll(GetShiftStatics.figures(call, shift));
			note.put("ShiftTime", shift.end);
			note.put("MoneyUp", Shift.money(up));
			note.put("MoneyDown", Shift.money(down));
			note.put("MoneyShift", Shift.money(shift.cashIn()));
			note.put("HandAmount", Shift.money(kept));
			note.put("Meno", call.arg(3));
			note.put("IsSendSms", call.arg(4));
			call.state.table("ShiftNote").add(note);
			return new Object[] { "true", "交班成功", id };
		}
	}
}
