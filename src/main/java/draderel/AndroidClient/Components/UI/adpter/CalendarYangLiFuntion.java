package draderel.AndroidClient.Components.UI.adpter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Spinner lists for picking a solar (阳历) date.
 */
public class CalendarYangLiFuntion {
	private static final int FIRST_YEAR = 1901;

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
	 * "1" to "12".
	 */
	public ArrayList<String> getMonth() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			list.add(i + "");
		}
		return list;
	}

	/**
	 * "1" to the last day of month m (1 to 12) of year y.
	 */
	public ArrayList<String> getDaysByYearAndMonth(int y, int m) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 1; i <= days; i++) {
			list.add(i + "");
		}
		return list;
	}
}
