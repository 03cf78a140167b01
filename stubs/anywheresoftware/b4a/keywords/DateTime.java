// Stand-in for the B4A runtime: DateTime keywords over the device clock.
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime {
	private static String dateFormat = "MM/dd/yyyy";

	public static long getNow() {
		return System.currentTimeMillis();
	}

	public static void setDateFormat(String pattern) {
		dateFormat = pattern;
	}

	public static String Date(long ticks) {
		return new SimpleDateFormat(dateFormat).format(new Date(ticks));
	}

	private static int get(long ticks, int field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ticks);
		return c.get(field);
	}

	public static int GetYear(long ticks) {
		return get(ticks, Calendar.YEAR);
	}

	public static int GetMonth(long ticks) {
		return get(ticks, Calendar.MONTH) + 1;
	}

	public static int GetDayOfMonth(long ticks) {
		return get(ticks, Calendar.DAY_OF_MONTH);
	}

	public static int GetHour(long ticks) {
		return get(ticks, Calendar.HOUR_OF_DAY);
	}

	public static int GetMinute(long ticks) {
		return get(ticks, Calendar.MINUTE);
	}

	public static int GetSecond(long ticks) {
		return get(ticks, Calendar.SECOND);
	}
}
