/*
 * Stand-in for the business backend: MessageAlert/GetStatistics, one day's figures of the
 * business for today's reminders.
 */
package backend.messagealert;

import java.time.LocalDate;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Argument: the day ("yyyy-MM-dd", or unpadded as the date picker writes it). Answers a one-row
 * record, counted from the caller's business:
 * MemberIncrease and MemberCardSum - members registered that day and the card price of their
 * levels; MemberBirthday - members whose birthday falls on that day of the year; from the bills
 * made that day and not undone (BillType as the bill lists number them: 6 consume, 1 quick
 * consume, 3 stored-value consume, 5 count consume, 2 top-up, 4 counts added): GoodsCount and
 * GoodsSum (consume and quick consume, paid), ValueConsume (stored-value consume, paid), ValueSum
 * (top-ups), CountConsume (count consumes), CountNote and CountNoteSum (counts added, paid);
 * UndoNoteCount - bills undone that day.
 */
public class GetStatistics implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		LocalDate day = Times.day(call.arg(0));
		String business = call.session.business;
		int members = 0, birthdays = 0;
		double cardSum = 0;
		for (Map<String, String> member : call.state.rows("Member", "BusinessAccount", business))
		{
			if (day.equals(Times.dayOf(member.get("RegisterTime"))))
			{
				members++;
				Map<String, String> level = call.state.row("MemberGroup", "BusinessAccount", business, "Guid", member.get("MemberGroupGuid"));
				cardSum += level == null ? 0 : number(level.get("CardPrice"));
			}
			LocalDate birthday = Times.dayOf(member.get("Birthday"));
			if (birthday != null && birthday.getMonthValue() == day.getMonthValue() && birthday.getDayOfMonth() == day.getDayOfMonth())
			{
				birthdays++;
			}
		}
		int goodsCount = 0, countConsume = 0, countNote = 0, undone = 0;
		double goodsSum = 0, valueConsume = 0, valueSum = 0, countNoteSum = 0;
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", business))
		{
			String undoTime = bill.get("UndoTime");
			if (undoTime != null && undoTime.length() > 0)
			{
				undone += day.equals(Times.dayOf(undoTime)) ? 1 : 0;
				continue;
			}
			if (!day.equals(Times.dayOf(bill.get("OperateTime"))))
			{
				continue;
			}
			double paid = number(bill.get("TotalPaid"));
			switch (bill.get("BillType"))
			{
			case "6":
			case "1":
				goodsCount++;
				goodsSum += paid;
				break;
			case "3":
				valueConsume += paid;
				break;
			case "5":
				countConsume++;
				break;
			case "2":
				valueSum += number(bill.get("TotalMoney"));
				break;
			case "4":
				countNote++;
				countNoteSum += paid;
				break;
			default:
				break;
			}
		}
		DataRecord record = new DataRecord();
		record.AddColumns("MemberIncrease", "MemberCardSum", "MemberBirthday", "GoodsCount", "GoodsSum", "ValueConsume", "ValueSum",
				"CountConsume", "CountNote", "CountNoteSum", "UndoNoteCount");
		record.AddRow(members, money(cardSum), birthdays, goodsCount, money(goodsSum), money(valueConsume), money(valueSum), countConsume,
				countNote, money(countNoteSum), undone);
		return new Object[] { record.toString() };
	}

	private static double number(String text)
	{
		return text == null || text.length() == 0 ? 0 : Double.parseDouble(text);
	}

	private static String money(double value)
	{
		return String.format("%.2f", value);
	}
}
