/*
 * Stand-in for AChartEngine's XYMultipleSeriesDataset (not served by Maven Central): the list of
 * series one XY chart draws. Only the members the app calls.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset implements Serializable {
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized void addAllSeries(List<XYSeries> list) {
        series.addAll(list);
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized void removeSeries(int index) {
        series.remove(index);
    }
}
