/*
 * Replaces part of B4A's runtime library: the DateTime module (ticks in milliseconds, one
 * process-wide date pattern, calendar fields and arithmetic in local time). Written from the app's
 * callers only.
 */
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTime {
    private static String dateFormat = "MM/dd/yyyy";

    /** The current time in milliseconds since 1970 (UTC). */
    public static long getNow() {
        return System.currentTimeMillis();
    }

    /** The pattern that Date uses, shared by the whole process. */
    public static String getDateFormat() {
        return dateFormat;
    }

    public static void setDateFormat(String pattern) {
        dateFormat = pattern;
    }

    /** Formats ticks with DateFormat in the local time zone. */
    public static String Date(long ticks) {
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(ticks));
    }

    public static int GetYear(long ticks) {
        return calendar(ticks).get(Calendar.YEAR);
    }

    public static int GetDayOfYear(long ticks) {
        return calendar(ticks).get(Calendar.DAY_OF_YEAR);
    }

    /** Adds years, months and days in local time; the time of day stays the same. */
    public static long Add(long ticks, int years, int months, int days) {
        Calendar c = calendar(ticks);
        c.add(Calendar.YEAR, years);
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    private static Calendar calendar(long ticks) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ticks);
        return c;
    }
}
