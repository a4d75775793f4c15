// Stand-in for the B4A DateTime keyword: ticks (ms) formatted and parsed with SimpleDateFormat patterns in its time zone.
package anywheresoftware.b4a.keywords;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import anywheresoftware.b4a.BA;

public class DateTime {
	private static String dateFormat = "MM/dd/yyyy", timeFormat = "HH:mm:ss";
	private static TimeZone zone = TimeZone.getDefault();

	public static String getDateFormat() {
		return dateFormat;
	}

	public static void setDateFormat(String pattern) {
		dateFormat = pattern;
	}

	public static String getTimeFormat() {
		return timeFormat;
	}

	public static void setTimeFormat(String pattern) {
		timeFormat = pattern;
	}

	public static long getNow() {
		return System.currentTimeMillis();
	}

	public static String Date(long ticks) {
		return format(dateFormat).format(new java.util.Date(ticks));
	}

	public static String Time(long ticks) {
		return format(timeFormat).format(new java.util.Date(ticks));
	}

	public static long DateParse(String date) throws ParseException {
		return format(dateFormat).parse(date).getTime();
	}

	/** The given time of today. */
	public static long TimeParse(String time) throws ParseException {
		Calendar t = calendar(format(timeFormat).parse(time).getTime()), c = calendar(getNow());
		c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, t.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, t.get(Calendar.MILLISECOND));
		return c.getTimeInMillis();
	}

	public static long DateTimeParse(String date, String time) throws ParseException {
		return format(dateFormat + " " + timeFormat).parse(date + " " + time).getTime();
	}

	/** Offset of the time zone from UTC now, in hours. */
	public static double getTimeZoneOffset() {
		return zone.getOffset(getNow()) / 3600000.0;
	}

	public static void SetTimeZone(double offsetHours) {
		zone = new SimpleTimeZone((int) Math.round(offsetHours * 3600000), "");
	}

	public static int GetSecond(long ticks) {
		return calendar(ticks).get(Calendar.SECOND);
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, BA.cul);
		f.setTimeZone(zone);
		return f;
	}

	private static Calendar calendar(long ticks) {
		Calendar c = Calendar.getInstance(zone, BA.cul);
		c.setTimeInMillis(ticks);
		return c;
	}
}
