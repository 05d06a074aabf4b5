package app.settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers; all work in the device's time zone unless they say otherwise.
 */
public final class DateUtils {

    public static final long DAY_IN_MILLIS = 24L * 60L * 60L * 1000L;

    private DateUtils() {
    }

    /**
     * The base time (now when null) moved by the given months, weeks and days, then with the hour
     * of day, minute, second and millisecond set to the given values. A null argument leaves its
     * field as it is. For example (null, null, null, -1, 0, 0, 0, 0) is yesterday's midnight and
     * (now, 12, null, ...) a year on.
     */
    public static long offsetTimeMillis(Date base, Integer months, Integer weeks, Integer days,
            Integer hourOfDay, Integer minute, Integer second, Integer millisecond) {
        Calendar c = Calendar.getInstance();
        if (base != null) {
            c.setTime(base);
        }
        if (months != null) {
            c.add(Calendar.MONTH, months);
        }
        if (weeks != null) {
            c.add(Calendar.WEEK_OF_YEAR, weeks);
        }
        if (days != null) {
            c.add(Calendar.DAY_OF_MONTH, days);
        }
        if (hourOfDay != null) {
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        }
        if (minute != null) {
            c.set(Calendar.MINUTE, minute);
        }
        if (second != null) {
            c.set(Calendar.SECOND, second);
        }
        if (millisecond != null) {
            c.set(Calendar.MILLISECOND, millisecond);
        }
        return c.getTimeInMillis();
    }

    /** Midnight at the start of the day that holds the given time. */
    public static long startOfDayMillis(long timeMillis) {
        return offsetTimeMillis(new Date(timeMillis), null, null, null, 0, 0, 0, 0);
    }

    /**
     * The day that holds the given time, as the millisecond time of its midnight: two times on
     * the same day give the same value, and consecutive days differ by about DAY_IN_MILLIS.
     */
    public static long toDayNumber(long timeMillis) {
        return startOfDayMillis(timeMillis);
    }

    /** Whole calendar days from the first time's day to the second's; 0 on the same day. */
    public static int daysBetween(long fromMillis, long toMillis) {
        // Rounding absorbs the hour that a daylight saving change adds to or takes from a day.
        return (int) Math.round((startOfDayMillis(toMillis) - startOfDayMillis(fromMillis)) / (double) DAY_IN_MILLIS);
    }

    /** Milliseconds since today's midnight. */
    public static long millisSinceMidnight() {
        long now = System.currentTimeMillis();
        return now - startOfDayMillis(now);
    }

    /** The time as yyyy-MM-dd HH:mm:ss.SSS, for logs. */
    public static String formatTimestamp(long timeMillis) {
        return formatTimestampSafe(timeMillis, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /** The time in the given SimpleDateFormat pattern; a bad pattern gives the plain number. */
    public static String formatTimestampSafe(long timeMillis, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
        } catch (IllegalArgumentException e) {
            return String.valueOf(timeMillis);
        }
    }

    /** Now in UTC as ISO 8601, e.g. 2024-05-01T12:30:00.000Z. */
    public static String currentUtcTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
