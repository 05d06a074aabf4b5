/*
 * Chart result pairing the list of series, one per time bucket in build, with the category labels;
 * both lists are kept as given.
 */
package app.usage.stats.chart;

import java.util.List;

public class ChartData {
    public List<SeriesData> series;
    public List<String> labels;

    public ChartData(final List<SeriesData> series, final List<String> labels) {

        this.series = series;
        this.labels = labels;
    }

    public List<SeriesData> getSeries() {
        return this.series;
    }

    public List<String> getLabels() {
        return this.labels;
    }
}
