package draderel.AndroidClient.Components.UI.adpter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Spinner lists for picking a lunar (农历) date. Months are list positions: in a year with a leap
 * month the leap month takes the slot after the regular month of the same number, so with leap
 * month 4 position 5 is "闰4" and position 6 is month 5.
 */
public class CalendarNongLiFuntion {
	private static final int FIRST_YEAR = 1901;
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DAY_UNITS = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/**
	 * Years from the current year down to 1901, so the index of a year is the current year minus it.
	 */
	public ArrayList<String> getYear() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = Calendar.getInstance().get(Calendar.YEAR); i >= FIRST_YEAR; i--) {
			list.add(i + "");
		}
		return list;
	}

	/**
	 * "1" to "12", with "闰n" after month n when y has a leap month.
	 */
	public ArrayList<String> getMonth(int y) {
		ArrayList<String> list = new ArrayList<String>();
		int leap = leapMonth(y);
		for (int i = 1; i <= 12; i++) {
			list.add(i + "");
			if (i == leap) {
				list.add("闰" + i);
			}
		}
		return list;
	}

	/**
	 * Day names 初一 to 廿九 or 三十 of the month at position m (1-based, counting the leap month).
	 */
	public ArrayList<String> getDayByYearAndMonth(int y, int m) {
		int leap = leapMonth(y);
		int days;
		if (leap > 0 && m == leap + 1) {
			days = CalendarSolarToLunar.leapDays(y);
		} else if (leap > 0 && m > leap + 1) {
			days = CalendarSolarToLunar.monthDays(y, m - 1);
		} else {
			days = CalendarSolarToLunar.monthDays(y, m);
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 1; i <= days; i++) {
			// 10, 20 and 30 are 初十, 二十 and 三十; the rest join the tens word and the unit.
			if (i == 20) {
				list.add("二十");
			} else if (i == 30) {
				list.add("三十");
			} else {
				list.add(DAY_TENS[(i - 1) / 10] + DAY_UNITS[i % 10]);
			}
		}
		return list;
	}

	/**
	 * The leap month of lunar year y, 0 when it has none.
	 */
	public static int leapMonth(int y) {
		return CalendarSolarToLunar.leapMonth(y);
	}
}
