/*
 * Builds ordered lists of TimeBucket ranges for charts: 24 hourly, 7 daily or 12 monthly buckets
 * ending now, or 4 weekly buckets ending at a given date. Each builder steps a Calendar backwards
 * and inserts every new bucket at index 0, so the lists come out oldest first. The numeric
 * Calendar field codes are the standard constants, such as 14 for milliseconds and 11 for hour of
 * day.
 */
package app.usage.stats.chart;

import app.usage.stats.chart.UsageChartBuilder.TimeBucket;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeBuckets {
    public List<TimeBucket> buckets;
    public long end;
    public long start;


    /**
     * Needs a non-empty list ordered oldest first, because start comes from the first bucket and
     * end from the last.
     */
    public TimeBuckets(List<TimeBucket> buckets) {
        super();
        this.buckets = buckets;
        this.start = buckets.get(0).getStart();
        this.end = buckets.get(buckets.size() - 1).getEnd();
    }

    /**
     * Clearing milliseconds, seconds and minutes gives the start of the current hour, so the
     * newest bucket runs from there to now. Example: at 15:20 the buckets are 15:00 to 15:20
     * labelled like 03PM, then 14:00 to 15:00, and so on back to 16:00 to 17:00 the day before.
     */
    public static TimeBuckets lastDay() {
        List<TimeBucket> buckets = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        long end = calendar.getTimeInMillis();

        calendar.clear(14);
        calendar.clear(13);
        calendar.clear(12);
        long start = calendar.getTimeInMillis();
        DateFormat labelFormat = new SimpleDateFormat("hha");
        for(int i = 0; i < 24; ++i) {
            String label = labelFormat.format(calendar.getTime());
            buckets.add(0, new TimeBucket(start, end, label));
            calendar.add(11, -1);
            end = start;
            start = calendar.getTimeInMillis();
        }

        return new TimeBuckets(buckets);
    }

    public static TimeBuckets currentWeek() {
        Calendar calendar = Calendar.getInstance();
        // Year 0 keeps the calendar's current year.
        return forWeekEnding(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, null);
    }

    /**
     * The week ends at the last millisecond of the Saturday (the maximum of DAY_OF_WEEK) that
     * Calendar picks within the date's week. The newest bucket is labelled with the given date
     * itself and each older one with its own end date; both bounds step back one week (field 3)
     * per bucket.
     */
    public static TimeBuckets forWeekEnding(final int month, final int day, final int year, final String label) {
        List<TimeBucket> buckets = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.set(2, month);
        calendar.set(5, day);
        if(year > 0) {
            calendar.set(Calendar.YEAR, year);
        }

        DateFormat labelFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
        long endTime = calendar.getTimeInMillis();
        calendar.clear(14);
        calendar.clear(13);
        calendar.clear(12);
        // Clearing the 12-hour field and setting hour of day to its minimum moves the calendar to
        // midnight of that date.
        calendar.clear(10);
        calendar.set(11, calendar.getActualMinimum(11));

        calendar.set(7, calendar.getActualMaximum(7));
        calendar.add(6, 1);
        calendar.add(14, -1);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(calendar.getTime());

        // Adds one millisecond and goes back seven days: the start of the week (midnight of its
        // first day).
        calendar.add(14, 1);
        calendar.add(6, -7);
        Calendar startRange = Calendar.getInstance();
        startRange.setTime(calendar.getTime());
        for(int i = 0; i < 4; ++i) {
            String sectionLabel = i == 0 ? labelFormat.format(endTime) : labelFormat.format(calendarEnd.getTime());
            buckets.add(0, new TimeBucket(startRange.getTimeInMillis(), calendarEnd.getTimeInMillis(), sectionLabel));

            startRange.add(3, -1);
            calendarEnd.add(3, -1);
        }

        return new TimeBuckets(buckets);
    }

    /**
     * Seven day buckets: the newest runs from today's midnight to now, and each older one covers a
     * whole day (field 5) labelled with its date.
     */
    public static TimeBuckets lastWeek() {
        List<TimeBucket> buckets = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        long endTime = calendar.getTimeInMillis();
        calendar.clear(14);
        calendar.clear(13);
        calendar.clear(12);
        calendar.clear(10);
        calendar.set(11, calendar.getActualMinimum(11));

        long startTime = calendar.getTimeInMillis();
        DateFormat labelFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
        for(int i = 0; i < 7; ++i) {
            String sectionLabel = labelFormat.format(calendar.getTime());
            buckets.add(0, new TimeBucket(startTime, endTime, sectionLabel));
            calendar.add(5, -1);
            endTime = startTime;
            startTime = calendar.getTimeInMillis();
        }

        return new TimeBuckets(buckets);
    }

    /**
     * Twelve month buckets: the newest runs from the first of this month to now, and each older
     * one covers a whole month labelled with its short name; in March, the oldest covers April of
     * the year before.
     */
    public static TimeBuckets lastYear() {
        List<TimeBucket> buckets = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        calendar.clear(14);
        calendar.clear(13);
        calendar.clear(12);
        calendar.clear(10);
        calendar.set(11, calendar.getActualMinimum(11));
        calendar.set(4, calendar.getActualMinimum(4));
        calendar.set(7, calendar.getActualMinimum(7));
        // Set last, so Calendar resolves the date to the first of the current month, not by the
        // week fields set before it.
        calendar.set(5, calendar.getActualMinimum(5));
        long startTime = calendar.getTimeInMillis();
        SimpleDateFormat labelFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        for(int i = 0; i < 12; ++i) {
            String label = labelFormat.format(calendar.getTime());
            buckets.add(0, new TimeBucket(startTime, endTime, label));

            calendar.add(2, -1);
            endTime = startTime;
            startTime = calendar.getTimeInMillis();
        }

        return new TimeBuckets(buckets);
    }

    public List<TimeBucket> getBuckets() {
        return buckets;
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }
}
