/*
 * Static helpers for trend charts: a process-wide timeFrame setting that starts at 2, mappings
 * from the 0–3 time frame ids to FeatureStats score constants and TimeBuckets ranges, and
 * buildSeries, which turns ChartData into one XYSeries per label.
 */
package e.g.o.app.cache.feature.secondary.graph;

import app.settings.Asserts;
import app.stats.report.FeatureStats;
import app.usage.stats.chart.ChartData;
import app.usage.stats.chart.SeriesData;
import app.usage.stats.chart.TimeBuckets;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYSeries;

public class TrendChartUtils {
    /**
     * Static, so every caller in the process reads and writes one shared value.
     */
    public static int timeFrame = 2;

    public static int getTimeFrame() {
        return timeFrame;
    }

    public static void setTimeFrame(int newTimeFrame) {
        timeFrame = newTimeFrame;
    }

    public static Integer toLabelId(int timeFrameId) {
        switch (timeFrameId) {
            case 0:
                return FeatureStats.SCORE_MIN;
            case 1:
                return FeatureStats.SCORE_WARN;
            case 2:
                return FeatureStats.SCORE_MAX;
            case 3:
                return FeatureStats.SCORE_NONE;
            default:
                // Ids outside 0–3 throw instead of returning a value.
                throw new IllegalStateException("Invalid timeFrame: " + timeFrameId);
        }
    }

    public static TimeBuckets toRangeMode(int timeFrameId) {
        TimeBuckets rangeMode;
        switch (timeFrameId) {
            case 0:
                rangeMode = TimeBuckets.lastDay();
                break;
            case 1:
                rangeMode = TimeBuckets.lastWeek();
                break;
            case 2:
                // currentWeek gives four weekly buckets ending with the current week, the four
                // weeks toLabelId labels this id with.
                rangeMode = TimeBuckets.currentWeek();
                break;
            case 3:
                rangeMode = TimeBuckets.lastYear();
                break;
            default:
                // Ids outside 0–3 trigger the assertion; if execution continues, the method
                // returns null.
                Asserts.assertWithMessage(false, "Not possible");
                rangeMode = null;
                break;
        }
        return rangeMode;
    }

    public static List<XYSeries> buildSeries(ChartData chartData) {
        List<XYSeries> seriesList = new ArrayList<>();
        List<String> labels = chartData.getLabels();
        List<SeriesData> series = chartData.getSeries();
        // Transposes the data: one XYSeries per label, where point j is item i of SeriesData j.
        // For example, 2 labels and 3 SeriesData give 2 series with x values 0, 1 and 2. Each
        // SeriesData needs at least labels.size() items.
        for (int i = 0; i < labels.size(); i++) {
            XYSeries dataSeries = new XYSeries(labels.get(i));
            for (int j = 0; j < series.size(); j++) {
                double value = series.get(j).getItems().get(i).getValue();
                dataSeries.add(j, value);
            }
            seriesList.add(dataSeries);
        }
        return seriesList;
    }
}
