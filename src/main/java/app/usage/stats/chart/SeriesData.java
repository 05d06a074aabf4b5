/*
 * Holds the category totals of one chart series, as produced by ChartSeriesBuilder.toDataSeries.
 */
package app.usage.stats.chart;

import java.util.List;

public class SeriesData {
    public SeriesData(List<CategoryTotal> items, long start, long end, String label) {
        super();
        this.items = items;
    }

    public List<CategoryTotal> items;

    public List<CategoryTotal> getItems() {
        return items;
    }
}
