package draderel.AndroidClient.Components.UI;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import draderel.AndroidClient.Components.UI.adpter.CalendarLunarToSolar;

/**
 * The birthday picker's lunar date turned solar, as CalendarView does when 阳历 is chosen: a date
 * late in a lunar month that falls in February is found there, and a day the lunar month does not
 * have gives no date (the picker then keeps its old one).
 */
public class LunarBirthdayTest {

	@Test
	public void aLunarDateBecomesItsSolarDateAndADayTheMonthLacksBecomesNone() {
		// 正月廿九 1963 (position 1, day 29)
		assertEquals("1963-02-22", new CalendarLunarToSolar(1963, 1, 29).toSolarDate(1963, 1, 29));
		// 正月 2024 has 29 days
		assertEquals("", new CalendarLunarToSolar(2024, 1, 30).toSolarDate(2024, 1, 30));
	}
}
