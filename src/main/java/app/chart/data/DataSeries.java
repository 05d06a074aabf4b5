/*
 * Holds a chart series as x to y points in an IndexedTreeMap and keeps running minimum and maximum
 * bounds on both axes. Adding a point widens the bounds incrementally; removing a point that sat
 * on a bound triggers a full rescan. Points are addressed by position in the map's key list, and
 * an x already present is nudged upward so each x stays unique. add, insertAt, removeAt and the
 * indexed getters are synchronized on the series.
 */
package app.chart.data;

import app.chart.collections.IndexedTreeMap;
import app.chart.collections.KeyValueEntry;

import java.io.Serializable;
import java.util.ArrayList;

public class DataSeries implements Serializable {
	public final IndexedTreeMap<Double, Double> points = new IndexedTreeMap<Double, Double>();
	public final int sequence;
	/**
	 * The bounds start at opposite extremes so the first expandBounds call replaces all four; an
	 * empty series keeps these values.
	 */
	public double minX = Double.MAX_VALUE;
	public double maxX = -Double.MAX_VALUE;
	public double maxY = -Double.MAX_VALUE;
	public double minY = Double.MAX_VALUE;

	public String name;

	public DataSeries(final String name) {
		this(name, 0);
	}

	public DataSeries(final String name, final int sequence) {
		new ArrayList<Double>();
		new IndexedTreeMap<Double, Double>();
		this.name = name;
		this.sequence = sequence;
        recalculateBounds();
	}

	public synchronized void add(double x, final double y) {
	    // Bumps x by one unit in the last place until the key is free; if 1.0 is taken, it becomes
	    // 1.0000000000000002.
	    while (points.get(x) != null) {
            x += nextStep(x);
        }
		points.put(x, y);
		expandBounds(x, y);
	}

    public synchronized void insertAt(final int index, double x, final double y) {
        while (points.get(x) != null) {
            x += nextStep(x);
        }
        points.insertAt(index, x, y);
        expandBounds(x, y);
    }

	public synchronized int size() {
		return points.size();
	}

    public double getMaxX() {
        return maxX;
	}

    public double getMaxY() {
        return maxY;
    }

	public double nextStep(final double previous) {
		return Math.ulp(previous);
	}

	public int getSequence() {
		return sequence;
	}

	public String getName() {
		return name;
	}

	public synchronized double getX(final int index) {
        return points.keyAt(index);
	}

	public synchronized double getY(final int index) {
        return points.valueAt(index);
    }

    public final void recalculateBounds() {
        minX = Double.MAX_VALUE;
        maxX = -Double.MAX_VALUE;
        minY = Double.MAX_VALUE;
        maxY = -Double.MAX_VALUE;
        for (int i = 0, n = size(); i < n; i++) {
            expandBounds(getX(i), getY(i));
		}
	}

    public synchronized void removeAt(final int index) {
        final KeyValueEntry<Double, Double> removedEntry = points.removeEntryAt(index);
        final double removedX = removedEntry.getKey();
        final double removedY = removedEntry.getValue();
        // A point strictly inside the bounds cannot move them, so the full rescan runs only when
        // the removed x or y equalled a bound.
        if (removedX == minX || removedX == maxX || removedY == minY || removedY == maxY) {
            recalculateBounds();
		}
	}

    public final void expandBounds(final double x, final double y) {
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
	}
}
