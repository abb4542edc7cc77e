/*
 * Stand-in for the business backend: the dates and times of the MessageAlert module as the client
 * writes them, read into the one form the backend answers with ("yyyy-MM-dd HH:mm:ss").
 */
package backend.messagealert;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.ServiceError;

class Times
{
	static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** A date with or without zero padding, '-' or '/' between its parts, and maybe a time. */
	private static final Pattern DATE = Pattern.compile("^\\s*(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})\\s*(?:(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?\\s*$");

	/** The repeating reminders: "H:m" (daily), "w,H:m" (weekly, 0 = Sunday), "d H:m" (monthly), "M-d H:m" (yearly). */
	private static final Pattern REPEAT = Pattern.compile("^\\s*(?:(\\d{1,2})-(\\d{1,2})\\s+|(\\d{1,2})\\s+|(\\d),)?(\\d{1,2}):(\\d{1,2})(?::\\d{1,2})?\\s*$");

	/**
	 * The day of a date such as "2024-01-05", "2024-1-5" or "2024/01/05 10:00:00".
	 */
	static LocalDate day(String text) throws ServiceError
	{
		Matcher m = DATE.matcher(text);
		if (!m.matches())
		{
			throw new ServiceError("日期格式不正确：" + text);
		}
		return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
	}

	/**
	 * The day of a stored time ("yyyy-MM-dd HH:mm:ss"), or null when it has none.
	 */
	static LocalDate dayOf(String stored)
	{
		Matcher m = DATE.matcher(stored == null ? "" : stored);
		return m.matches() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
	}

	/**
	 * A date and time such as "2024/06/01 09:30:00" or "2024-06-01 09:30", as stored; null when
	 * the text is not one.
	 */
	static LocalDateTime time(String text)
	{
		Matcher m = DATE.matcher(text == null ? "" : text);
		if (!m.matches())
		{
			return null;
		}
		return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
				m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
				m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
	}

	/**
	 * When a reminder of the type (0 once, 1 daily, 2 weekly, 3 monthly, 4 yearly) falls due next
	 * after now. The text is a date and time, whose parts the type uses (all of them once, the
	 * time daily, weekday and time weekly, day and time monthly, month, day and time yearly), or
	 * the repeating form the reminder picker gives. Null when the text doesn't fit the type.
	 */
	static LocalDateTime nextDue(String text, int type, LocalDateTime now)
	{
		LocalDateTime given = time(text);
		if (type == 0)
		{
			return given;
		}
		Integer month = null, day = null, weekday = null;
		LocalTime at;
		if (given != null)
		{
			month = given.getMonthValue();
			day = given.getDayOfMonth();
			weekday = given.getDayOfWeek().getValue() % 7;
			at = given.toLocalTime();
		}
		else
		{
			Matcher m = REPEAT.matcher(text == null ? "" : text);
			if (!m.matches())
			{
				return null;
			}
			if (m.group(1) != null)
			{
				month = Integer.valueOf(m.group(1));
				day = Integer.valueOf(m.group(2));
			}
			day = m.group(3) != null ? Integer.valueOf(m.group(3)) : day;
			weekday = m.group(4) != null ? Integer.valueOf(m.group(4)) : null;
			int hour = Integer.parseInt(m.group(5)), minute = Integer.parseInt(m.group(6));
			if (hour > 23 || minute > 59)
			{
				return null;
			}
			at = LocalTime.of(hour, minute);
		}
		LocalDate date = now.toLocalDate();
		for (int i = 0; i <= 366 * 4; i++, date = date.plusDays(1))
		{
			boolean fits;
			switch (type)
			{
			case 1:
				fits = true;
				break;
			case 2:
				fits = weekday == null || date.getDayOfWeek() == DayOfWeek.of(weekday == 0 ? 7 : weekday);
				break;
			case 3:
				fits = day == null || date.getDayOfMonth() == day;
				break;
			case 4:
				fits = month == null || day == null || date.getMonthValue() == month && date.getDayOfMonth() == day;
				break;
			default:
				return null;
			}
			if (fits && date.atTime(at).isAfter(now))
			{
				return date.atTime(at);
			}
		}
		return null;
	}
}
