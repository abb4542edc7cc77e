/*
 * Stand-in for the business backend: the caller's current shift, worked out from the bill journal.
 */
package backend.shiftlogin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;

/**
 * The shift of the calling user runs from the end of the user's last hand-over (table ShiftNote)
 * to now; before any hand-over it takes in all the user's bills. Its bills are the business's
 * bills (table Bill) the user made in it (BillType as the bill lists number them: 6 consume, 1
 * quick consume, 3 stored-value consume, 5 count consume, 2 top-up, 4 counts added, 7 gift
 * exchange, 14 point deduction, 8 return). A bill that records its payment ways (PaidMoney, PaidCard,
 * PaidValue, PaidPoint, PaidCoupon, PaidThirdpay, PaidOther: consumes, quick consumes, cashier
 * sales, top-ups and counts added) is counted by them; one that records none was paid its TotalPaid in cash, or
 * from stored value for a stored-value consume.
 */
class Shift
{
	static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final String start;

	final String end;

	/** The balance the last hand-over kept ("0.00" before any). */
	final double lastTotal;

	/** The bills of the shift that were not undone. */
	final List<Map<String, String>> bills = new ArrayList<Map<String, String>>();

	/** How many bills of the user were undone in the shift. */
	int undone;

	/** How many cards the user changed in the shift (table CardChange, see businesscenter.ExchangeCardIdModify). */
	int cardChanges;

	Shift(Call call)
	{
		String business = call.session.business;
		String user = call.session.user;
		Map<String, String> last = null;
		for (Map<String, String> note : call.state.rows("ShiftNote", "BusinessAccount", business, "UserAccount", user))
		{
			if (last == null || note.get("EndTime").compareTo(last.get("EndTime")) > 0)
			{
				last = note;
			}
		}
		end = LocalDateTime.now().format(FORMAT);
		lastTotal = last == null ? 0 : number(last.get("HandAmount"));
		String from = last == null ? "" : last.get("EndTime");
		String first = end;
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", business, "UserAccount", user))
		{
			String undoTime = bill.get("UndoTime");
			if (undoTime != null && undoTime.length() > 0)
			{
				undone += undoTime.compareTo(from) > 0 ? 1 : 0;
				continue;
			}
			if (bill.get("OperateTime").compareTo(from) > 0)
			{
				bills.add(bill);
				first = bill.get("OperateTime").compareTo(first) < 0 ? bill.get("OperateTime") : first;
			}
		}
		start = last == null ? first : from;
		for (Map<String, String> change : call.state.rows("CardChange", "BusinessAccount", business, "UserAccount", user))
		{
			cardChanges += change.get("OperateTime").compareTo(from) > 0 ? 1 : 0;
		}
	}

	/** The paid money of the shift's bills of the given kinds. */
	double paid(String... kinds)
	{
		double sum = 0;
		for (Map<String, String> bill : of(kinds))
		{
			sum += number(bill.get("TotalPaid"));
		}
		return sum;
	}

	/** What the shift's bills of the given kinds were paid in one way (a payment column, see above). */
	double paidBy(String way, String... kinds)
	{
		double sum = 0;
		for (Map<String, String> bill : of(kinds))
		{
			if (bill.containsKey("PaidMoney"))
			{
				sum += number(bill.get(way));
			}
			else if (way.equals(bill.get("BillType").equals("3") ? "PaidValue" : "PaidMoney"))
			{
				sum += number(bill.get("TotalPaid"));
			}
		}
		return sum;
	}

	/** The points of the shift's bills of the given kinds. */
	double points(String... kinds)
	{
		double sum = 0;
		for (Map<String, String> bill : of(kinds))
		{
			sum += number(bill.get("Point"));
		}
		return sum;
	}

	List<Map<String, String>> of(String... kinds)
	{
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> bill : bills)
		{
			for (String kind : kinds)
			{
				if (kind.equals(bill.get("BillType")))
				{
					found.add(bill);
				}
			}
		}
		return found;
	}

	/** The kinds of bill that take money in: consumes, quick consumes, top-ups and counts added. */
	static final String[] TAKINGS = { "6", "1", "2", "4" };

	/** Cash taken in. */
	double cashIn()
	{
		return paidBy("PaidMoney", TAKINGS);
	}

	static double number(String text)
	{
		return text == null || text.length() == 0 ? 0 : Double.parseDouble(text);
	}

	static String money(double value)
	{
		return String.format("%.2f", value);
	}
}
