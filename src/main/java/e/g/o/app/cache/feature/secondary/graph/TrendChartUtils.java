package e.g.o.app.cache.feature.secondary.graph;

import app.settings.Asserts;
import com.client.common.stats.TimeFrameLabelIds;
import app.usage.stats.chart.ChartData;
import app.usage.stats.chart.SeriesData;
import app.usage.stats.chart.TimeBuckets;

import java.util.ArrayList;
import java.util.List;

import l.a.f.e_2;

public class TrendChartUtils {
    /**
     * Process-wide default time frame; 2 is the four-week frame used in toLabelId.
     */
    public static int timeFrame = 2;

    public static int getTimeFrame() {
        return timeFrame;
    }

    public static void setTimeFrame(int newTimeFrame) {
        timeFrame = newTimeFrame;
    }

    /**
     * Maps time frame ids 0 to 3 to label ids; any other id throws IllegalStateException.
     */
    public static Integer toLabelId(int timeFrameId) {
        switch (timeFrameId) {
            case 0:
                return TimeFrameLabelIds.LAST_24_HOURS;
            case 1:
                return TimeFrameLabelIds.LAST_7_DAYS;
            case 2:
                return TimeFrameLabelIds.LAST_4_WEEKS;
            case 3:
                return TimeFrameLabelIds.ALL_TIME;
            default:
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
                // Time frame 2 maps to the current week here, while toLabelId labels the same id
                // as the last four weeks.
                rangeMode = TimeBuckets.currentWeek();
                break;
            case 3:
                rangeMode = TimeBuckets.lastYear();
                break;
            default:
                // An unknown id triggers the assertion and, if that returns, yields null.
                Asserts.assertWithMessage(false, "Not possible");
                rangeMode = null;
                break;
        }
        return rangeMode;
    }

    /**
     * Builds one series per label, pairing it with the j-th item of each source series as x = j;
     * every source series must have at least as many items as there are labels, or get throws
     * IndexOutOfBoundsException.
     */
    public static List<e_2> buildSeries(ChartData chartData) {
        List<e_2> seriesList = new ArrayList<>();
        List<String> labels = chartData.getLabels();
        List<SeriesData> series = chartData.getSeries();
        for (int i = 0; i < labels.size(); i++) {
            e_2 dataSeries = new e_2(labels.get(i));
            for (int j = 0; j < series.size(); j++) {
                double value = series.get(j).getItems().get(i).getValue();
                dataSeries.a(j, value);
            }
            seriesList.add(dataSeries);
        }
        return seriesList;
    }
}
