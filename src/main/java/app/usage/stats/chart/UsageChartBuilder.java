/*
 * Turns NamedRange records into ChartData with one series per TimeBucket and one category per
 * range name. build makes a ChartSeriesBuilder per bucket, then adds each named range's start
 * value to the series whose bucket holds the range's end time, and to an overall total for that
 * name. The maxBuckets names with the largest overall totals become the labels. Every series is
 * then collapsed to those labels in that order, plus an other total when more names exist, and
 * converted to SeriesData.
 */
package app.usage.stats.chart;

import com.velledex.common.config.LocalizedTextConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageChartBuilder {

    /**
     * How many named categories are kept; any further names fold into the other total.
     */
    public int maxBuckets = 5;

    /**
     * Collects totals for one time bucket; items stays null until collapse runs, so toDataSeries
     * must come after it.
     */
    public static class ChartSeriesBuilder {
        public LabelMap labelMap = new LabelMap();
        public TimeBucket range;
        public List<CategoryTotal> items;

        public ChartSeriesBuilder(final TimeBucket range) {
            this.range = range;
        }

        /**
         * Call once: kept labels are removed from labelMap as they are read, so a second call
         * would find zeros. Example: keep [A, B], map {A:5, C:2, D:1} and includeOther true give
         * items [A 5, B 0, other 3].
         */
        public void collapse(final List<String> keepLabels, final boolean includeOther) {
            List<CategoryTotal> result = new ArrayList<>();
            for(String label : keepLabels) {
                // getOrCreate gives a zero total for a label absent from this bucket, so every
                // series has the same items in the same order.
                result.add(labelMap.getOrCreate(label));
                labelMap.remove(label);
            }

            if(includeOther) {
                CategoryTotal otherBucket = otherBucket();
                for(CategoryTotal item : labelMap.values()) {
                    otherBucket.setValue(otherBucket.getValue() + item.getValue());
                }
                result.add(otherBucket);
            }

            items = result;
        }

        public boolean containsTime(final long time) {
            return range.contains(time);
        }

        public CategoryTotal bucketFor(final String label) {
            return labelMap.getOrCreate(label);
        }

        /**
         * A fresh zero total on each call, named with the localized other label.
         */
        public final CategoryTotal otherBucket() {
            return new CategoryTotal(getOtherLabel());
        }

        public SeriesData toDataSeries() {
            return new SeriesData(items, range.getStart(), range.getEnd(), range.getLabel());
        }

    }

    /**
     * Name-to-total map backed by a HashMap; values returns a new list, so sorting that list
     * leaves the map unchanged.
     */
    public static class LabelMap {
        public Map<String, CategoryTotal> map = new HashMap<>();

        public LabelMap() {
            super();
        }

        public List<CategoryTotal> values() {
            return new ArrayList<>(map.values());
        }

        public CategoryTotal getOrCreate(final String label) {
            CategoryTotal item = map.get(label);
            if(item == null) {
                item = new CategoryTotal(label);
                this.map.put(label, item);
            }

            return item;
        }

        public void remove(final String key) {
            this.map.remove(key);
        }
    }


    public static String getOtherLabel() {
        return LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.otherSingular.name());
    }

    /**
     * In this builder, start serves as the amount added and end as the record's timestamp.
     */
    public static class NamedRange {
        public String name;
        public long start;
        public long end;

        public NamedRange(final String name, final long start, final long end) {
            super();
            this.name = name;
            this.start = start;
            this.end = end;
        }

        public static String nameOf(final NamedRange self) {
            return self.name;
        }

        public long getEnd() {
            return end;
        }

        public String getName() {
            return name;
        }

        public long getStart() {
            return start;
        }

    }

    /**
     * Ranges whose end lies in no bucket are dropped here, yet addToBuckets still counts them in
     * the overall totals that rank the labels.
     */
    public final void accumulate(final NamedRange dataRange, final List<ChartSeriesBuilder> series) {
        ChartSeriesBuilder targetSeries = findSeries(dataRange, series);
        if(targetSeries == null) {
            return;
        }

        CategoryTotal seriesCategory = seriesFor(targetSeries, dataRange);
        seriesCategory.setValue(seriesCategory.getValue() + dataRange.getStart());
    }

    public final void addToBuckets(final NamedRange dataRange, final LabelMap labels) {
        CategoryTotal bucket = bucketFor(dataRange, labels);
        bucket.setValue(bucket.getValue() + dataRange.getStart());
    }

    public ChartData build(final List<NamedRange> ranges, final List<TimeBucket> bucketRanges) {

        LabelMap labelMap = new LabelMap();
        List<ChartSeriesBuilder> series = new ArrayList<>();

        for (TimeBucket range : bucketRanges) {
            series.add(new ChartSeriesBuilder(range));
        }

        for(NamedRange namedRange : ranges) {
            // Skips nameless ranges; a null name would throw on isEmpty.
            if(NamedRange.nameOf(namedRange).isEmpty()) {
                continue;
            }

            accumulate(namedRange, series);
            addToBuckets(namedRange, labelMap);
        }

        List<String> labels = topLabels(labelMap);
        // Overflow means more distinct names than maxBuckets. Example: seven names with maxBuckets
        // 5 give five labels plus the other label, six in all; exactly five names give no other
        // label.
        boolean hasOverflow = labelMap.values().size() > maxBuckets;
        finalizeSeries(series, labels, hasOverflow);
        return toResult(series, labels, hasOverflow);
    }

    /**
     * The other label is appended last, matching the extra item that collapse puts at the end of
     * each series.
     */
    public final ChartData toResult(final List<ChartSeriesBuilder> series, final List<String> labels, final boolean hasOverflow) {
        List<String> finalLabels = new ArrayList<>(labels);
        if (hasOverflow) {
            finalLabels.add(getOtherLabel());
        }
        List<SeriesData> buckets = new ArrayList<>();
        for (ChartSeriesBuilder chartSeries : series) {
            buckets.add(chartSeries.toDataSeries());
        }
        return new ChartData(buckets, finalLabels);
    }


    /**
     * Returns the first bucket, in list order, whose range holds the range's end time.
     */
    public final ChartSeriesBuilder findSeries(final NamedRange dataRange, final List<ChartSeriesBuilder> series) {
        for (ChartSeriesBuilder bucket : series) {
            if (bucket.containsTime(dataRange.getEnd())) {
                return bucket;
            }
        }

        return null;
    }


    public final CategoryTotal seriesFor(final ChartSeriesBuilder targetSeries, final NamedRange dataRange) {
        return targetSeries.bucketFor(dataRange.getName());
    }

    /**
     * Sorts totals largest first and keeps at most maxBuckets names; with three names and
     * maxBuckets 5, all three come back.
     */
    public final List<String> topLabels(final LabelMap map) {
        List<CategoryTotal> values = map.values();
        Collections.sort(values, new Comparator<CategoryTotal>() {

            @Override
            public int compare(CategoryTotal left, CategoryTotal right) {
                if(getOtherLabel().equals(left.getName())) {
                    return 1;
                }

                Long leftVal = (left.getValue());
                Long rightVal = (right.getValue());

                return rightVal.compareTo(leftVal);
            }
        });

        List<CategoryTotal> topItems = values.subList(0, Math.min(maxBuckets, values.size()));
        List<String> labels = new ArrayList<>();

        for (CategoryTotal item : topItems) {
            labels.add(item.getName());
        }

        return labels;
    }

    public final CategoryTotal bucketFor(final NamedRange dataRange, final LabelMap labels) {
        return labels.getOrCreate(NamedRange.nameOf(dataRange));
    }

    public final void finalizeSeries(final List<ChartSeriesBuilder> series, final List<String> labels, final boolean hasOverflow) {
        for (ChartSeriesBuilder chartSeries : series) {
            chartSeries.collapse(labels, hasOverflow);
        }
    }

    /**
     * Half-open range: contains holds for start <= time < end, so with start 100 and end 200, 199
     * matches and 200 does not.
     */
    public static class TimeBucket {
        public String label;
        public long start;
        public long end;

        public TimeBucket(final long start, final long end, final String label) {

            this.label = label;
            this.start = start;
            this.end = end;
        }

        public boolean contains(final long time) {
            return getStart() <= time && getEnd() > time;
        }

        public long getEnd() {
            return end;
        }

        public String getLabel() {
            return label;
        }

        public long getStart() {
            return start;
        }
    }
}
