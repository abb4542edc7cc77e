package draderel.AndroidClient.Components.UI.adpter;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Converts a solar (Gregorian) date into a lunar (农历) date. The table covers the lunar years
 * 1900 to 2100, that is the solar dates 1900-01-31 to 2101-01-28.
 */
public class CalendarSolarToLunar {
	/**
	 * One entry per lunar year from 1900. Bits 15 to 4 mark the months 1 to 12 that have 30 days
	 * (bit 15 is month 1), the others have 29. Bits 3 to 0 hold the leap month, 0 when the year has
	 * none, and bit 16 marks a leap month of 30 days.
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
		0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
		0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
		0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
		0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
		0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
		0x0d520
	};
	private static final int FIRST_YEAR = 1900;

	private int year;
	private int month;
	private int day;
	/**
	 * True when the date lies in the leap month, which carries the number of the month before it.
	 */
	private boolean isLeap;

	public CalendarSolarToLunar(Calendar cal) {
		// Days from 1900-01-31 (lunar 1900-1-1), counted on UTC dates so that daylight saving and
		// the time of day of cal do not matter.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(FIRST_YEAR, Calendar.JANUARY, 31);
		long start = utc.getTimeInMillis();
		utc.clear();
		utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		int offset = (int) ((utc.getTimeInMillis() - start) / 86400000L);
		if (offset < 0) {
			throw new IllegalArgumentException("no lunar date before 1900-01-31");
		}
		int y = FIRST_YEAR;
		while (offset >= yearDays(y)) {
			offset -= yearDays(y);
			y++;
			if (y >= FIRST_YEAR + LUNAR_INFO.length) {
				throw new IllegalArgumentException("no lunar date after lunar year 2100");
			}
		}
		int leap = leapMonth(y);
		int m = 1;
		boolean inLeap = false;
		// Walks the months in order; the leap month follows the regular month of the same number.
		while (offset >= (inLeap ? leapDays(y) : monthDays(y, m))) {
			offset -= inLeap ? leapDays(y) : monthDays(y, m);
			if (m == leap && !inLeap) {
				inLeap = true;
			} else {
				inLeap = false;
				m++;
			}
		}
		year = y;
		month = m;
		day = offset + 1;
		isLeap = inLeap;
	}

	public int getYear() {
		return year;
	}

	/**
	 * 1 to 12. A date in the leap month gives the number of the month it repeats.
	 */
	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return day;
	}

	public boolean isLeapForTheMonth() {
		return isLeap;
	}

	/**
	 * The leap month of lunar year y, 0 when it has none.
	 */
	public static int leapMonth(int y) {
		return LUNAR_INFO[y - FIRST_YEAR] & 0xf;
	}

	/**
	 * Days of the leap month of y, 0 when it has none.
	 */
	static int leapDays(int y) {
		if (leapMonth(y) == 0) {
			return 0;
		}
		return (LUNAR_INFO[y - FIRST_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	/**
	 * Days of the regular month m (1 to 12) of y.
	 */
	static int monthDays(int y, int m) {
		return (LUNAR_INFO[y - FIRST_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int yearDays(int y) {
		int sum = leapDays(y);
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(y, m);
		}
		return sum;
	}
}
