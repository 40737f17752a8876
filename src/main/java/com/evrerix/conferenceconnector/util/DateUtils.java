/*
 * Parses and formats dates through shared static SimpleDateFormat instances, most of them set to
 * UTC when the class loads. It also supplies UTC day-boundary helpers and a date-plus-time merge
 * that ConvertUtil uses. setTimezoneForAllDateFormat moves most of the shared formatters to
 * another zone at once, which changes every later parse or format that goes through them.
 * formatDate builds compact ranges from the display pattern's month, day and year tokens.
 */
package com.evrerix.conferenceconnector.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * A fixed 24-hour day; isSameDay divides by it, so days are counted in UTC without
	 * daylight-saving shifts.
	 */
	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	public static final String DISPLAY_PATTERN = "MMMM dd yyyy";
	public static final String DISCUSSION_DISPLAY_PATTERN = "dd MMM yyyy hh:mma";
	public static final String NEWS_DISPLAY_PATTERN = "dd MMMM yyyy hh:mm a";
	public static final String SCHEDULE_DISPLAY_PATTERN = "EEEE, MMMM dd, hh:mma";
	public static final String LAST_UPDATE_DISPLAY_PATTERN = "MMM dd, yyyy, h:mm a";

	private static final DateFormat DisplayDateFormat = new SimpleDateFormat(DISPLAY_PATTERN, Locale.US);
	private static final DateFormat DiscussionDisplayDateFormat = new SimpleDateFormat(DISCUSSION_DISPLAY_PATTERN, Locale.US);
	private static final DateFormat NewsDisplayDateFormat = new SimpleDateFormat(NEWS_DISPLAY_PATTERN, Locale.US);
	private static final DateFormat ScheduleDisplayDateFormat = new SimpleDateFormat(SCHEDULE_DISPLAY_PATTERN, Locale.US);
	/**
	 * This formatter is left out of the static block below, so it keeps the device's default zone.
	 */
	private static final DateFormat LastUpdateDisplayDateFormat = new SimpleDateFormat(LAST_UPDATE_DISPLAY_PATTERN, Locale.US);

	private static final DateFormat ServerDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	private static final DateFormat ServerDateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a Z", Locale.US);
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("hh:mmaa", Locale.US);
	private static final SimpleDateFormat EVENT_DATE_FORMAT = new SimpleDateFormat("MMMM dd", Locale.US);
	
	static {
		ServerDateFormat.setTimeZone(UTC);
		ServerDateTimeFormat.setTimeZone(UTC);
		DisplayDateFormat.setTimeZone(UTC);
		DiscussionDisplayDateFormat.setTimeZone(UTC);
		NewsDisplayDateFormat.setTimeZone(UTC);
		ScheduleDisplayDateFormat.setTimeZone(UTC);
		TIME_FORMAT.setTimeZone(UTC);
		EVENT_DATE_FORMAT.setTimeZone(UTC);
	}
	
	/**
	 * ServerDateTimeFormat and LastUpdateDisplayDateFormat are not changed here. An unknown ID
	 * makes TimeZone.getTimeZone return GMT.
	 */
	public static void setTimezoneForAllDateFormat(String aTimezone) {
		ServerDateFormat.setTimeZone(TimeZone.getTimeZone(aTimezone));
		DisplayDateFormat.setTimeZone(TimeZone.getTimeZone(aTimezone));
		DiscussionDisplayDateFormat.setTimeZone(TimeZone.getTimeZone(aTimezone));
		NewsDisplayDateFormat.setTimeZone(TimeZone.getTimeZone(aTimezone));
		ScheduleDisplayDateFormat.setTimeZone(TimeZone.getTimeZone(aTimezone));
		TIME_FORMAT.setTimeZone(TimeZone.getTimeZone(aTimezone));
		EVENT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone(aTimezone));
	}

	public static Date getDateFromServer(String aDate) throws ParseException {
		return ServerDateFormat.parse(aDate);
	}

	public static Date getDateTimeFromServer(String aDate) throws ParseException {
		return ServerDateTimeFormat.parse(aDate);
	}

	public static String getDisplayFormat(Date aDate) {
		return DisplayDateFormat.format(aDate);
	}

	public static String getDiscussionDisplayFormat(Date aDate) {
		return DiscussionDisplayDateFormat.format(aDate).replace("AM", "am").replace("PM", "pm");
	}

	public static String getNewsDisplayFormat(Date aDate) {
		return NewsDisplayDateFormat.format(aDate).replace("AM", "am").replace("PM", "pm");
	}

	public static String getScheduleDisplayFormat(Date aDate) {
		// A fresh formatter fixed to UTC, so this output ignores setTimezoneForAllDateFormat.
		DateFormat scheduleDisplayDateFormat = new SimpleDateFormat(SCHEDULE_DISPLAY_PATTERN, Locale.US);
		scheduleDisplayDateFormat.setTimeZone(UTC);
		return scheduleDisplayDateFormat.format(aDate).replace("AM", "am").replace("PM", "pm");
	}

	public static String getLastUpdateDisplayFormat(Date aDate) {
		return LastUpdateDisplayDateFormat.format(aDate);
	}

	public static String formatDate(final Date startDate, final Date endDate) {
		String start = getDisplayFormat(startDate);
		String[] starts = start.split(" ");
		String end = getDisplayFormat(endDate);
		String[] ends = end.split(" ");

		// The tokens are month, day and year. Different years give "December 30 2015-January 02
		// 2016". Different months in the same year give "March 30-April 02 2015". Different days
		// in the same month give "March 05-07 2015". The same day returns only the start.
		if (!starts[2].equalsIgnoreCase(ends[2])) {
			start += "-" + end;
		} else if (!starts[0].equalsIgnoreCase(ends[0])) {
			start = starts[0] + " " + starts[1] + "-" + ends[0] + " " + ends[1] + " " + starts[2];
		} else if (!starts[1].equalsIgnoreCase(ends[1])) {
			start = starts[0] + " " + starts[1] + "-" + ends[1] + " " + starts[2];
		}
		return start;
	}

	public static GregorianCalendar combine(final Date aDate, final Date aTime) {
		GregorianCalendar dateCal = new GregorianCalendar(UTC, Locale.US);

		dateCal.setTime(aDate);
		GregorianCalendar cal = new GregorianCalendar(UTC, Locale.US);
		cal.setTime(aTime);
		// Both values are read in UTC; the year, month and day come from aDate, and the hour down
		// to the millisecond comes from aTime.
		cal.set(Calendar.YEAR, dateCal.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, dateCal.get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, dateCal.get(Calendar.DAY_OF_MONTH));
		return cal;
	}

	public static boolean isSameDay(Date aDate1, Date aDate2) {
		// Integer division counts whole UTC days since the epoch, so 86399999 ms falls on day 0
		// and 86400000 ms on day 1.
		final long julianDayNumber1 = aDate1.getTime() / MILLIS_PER_DAY;
		final long julianDayNumber2 = aDate2.getTime() / MILLIS_PER_DAY;
		return julianDayNumber1 == julianDayNumber2;
	}

	public static Date getStart(final Date date) {
		final Date start;
		// A null date yields null here and in getEnd.
		if (date == null) {
			start = null;
		} else {
			final Calendar c = Calendar.getInstance(UTC, Locale.US);
			c.setTime(date);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			start = c.getTime();
		}
		return start;
	}

	public static Date getEnd(final Date date) {
		final Date end;
		if (date == null) {
			end = null;
		} else {
			final Calendar c = Calendar.getInstance(UTC, Locale.US);
			c.setTime(date);
			// Sets the last millisecond of the UTC day.
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 999);
			end = c.getTime();
		}
		return end;
	}

	public static String formatTime(Date aDate) {
		return TIME_FORMAT.format(aDate);
	}

	public static String formatEventDate(Date aStartDate, Date aEndDate) {
		// Gives text such as "March 05, 09:00AM - 10:30AM", in whatever zone the shared formatters
		// currently hold.
		String time = String.format("%s - %s", formatTime(aStartDate), formatTime(aEndDate));
		String date = EVENT_DATE_FORMAT.format(aStartDate);
		return String.format("%s, %s", date, time);
	}

	public static Date getDateCurrentTimeZone(Date date) {
		Calendar calendar = Calendar.getInstance();
		TimeZone tz = TimeZone.getDefault();
		calendar.setTime(date);
		// Shifts the instant by the device zone's offset at that moment, so a formatter set to UTC
		// then shows the device's wall-clock time.
		calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
		return calendar.getTime();
	}
}
