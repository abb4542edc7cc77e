package draderel.AndroidClient.Components.UI.adpter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps a date given as y-m-d to a zero-padded solar date string.
 */
public class CalendarLunarToSolar {
	private String dateStr;
	private int in_y, in_m, in_m_seach, in_d;

	public CalendarLunarToSolar(int in_y, int in_m, int in_d) {
		this.in_y = in_y;
		this.in_m = in_m;
		this.in_m_seach = in_m;
		this.in_d = in_d;
		dateStr = in_y + "-" + in_m_seach + "-" + in_d;
	}

	/**
	 * Keys each day of month m by the date CalendarSolarToLunar gives for it. Returns the solar
	 * date whose key equals dateStr. If no key matches, it retries with the next month, up to two
	 * months on.
	 */
	public String toSolarDate(int y, int m, int d) {
		Map<String, String> map = new HashMap<String, String>();
		map.clear();
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so m is shifted down by one. The month is set from its
		// first day: day 30 of February would roll into March and skip February.
		c.set(y, m - 1, 1);
		int month = c.get(Calendar.MONTH);
		// The loop walks the whole month and stops when adding a day rolls into the next month.
		for (; c.get(Calendar.MONTH) == month;) {
			String day;
			int i = c.get(Calendar.DAY_OF_MONTH);
			if (i < 10) {
				day = "0" + i;
			} else {
				day = "" + i;
			}
			String _month;
			// Zero-pads the month, e.g. index 2 gives "03".
			if (month + 1 < 10) {
				_month = "0" + (month + 1);
			} else {
				_month = "" + (month + 1);
			}
			CalendarSolarToLunar rl = new CalendarSolarToLunar(c);
			// Keyed by the month's list position, which counts a leap month as its own slot.
			int leap = CalendarSolarToLunar.leapMonth(rl.getYear());
			int position = rl.getMonth() + (leap > 0 && (rl.getMonth() > leap || rl.isLeapForTheMonth()) ? 1 : 0);
			map.put(rl.getYear() + "-" + position + "-"
					+ rl.getDayOfMonth(), c.get(Calendar.YEAR) + "-" + _month + "-" + day);
			c.add(Calendar.DATE, 1);
		}

		for (String key : map.keySet()) {
			if (dateStr.equals(key)) {
				return map.get(key);
			}
		}
		in_m = in_m + 1;
		// A lunar date falls in its own solar month or one of the next two. A date found in none
		// of them, such as day 30 of a 29-day lunar month, gives "", which the caller leaves
		// unused.
		if (in_m > in_m_seach + 2) {
			return "";
		}
		// The retry uses the in_y and in_m fields, not the y and m arguments.
		return toSolarDate(in_y, in_m, in_d);
	}

}
