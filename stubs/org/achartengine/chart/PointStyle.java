/*
 * Stand-in for AChartEngine's PointStyle (not served by Maven Central): the marker drawn at each
 * point of a line series.
 */
package org.achartengine.chart;

public enum PointStyle {
    X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
