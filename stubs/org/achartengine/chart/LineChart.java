/*
 * Stand-in for AChartEngine's LineChart (not served by Maven Central): a line through the points
 * of each series, with the area below it filled where the series renderer asks for it.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

public class LineChart extends XYChart {

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer seriesRenderer,
            float yAxisValue, int seriesIndex, int startIndex) {
        if (seriesRenderer instanceof XYSeriesRenderer) {
            XYSeriesRenderer xyRenderer = (XYSeriesRenderer) seriesRenderer;
            for (XYSeriesRenderer.FillOutsideLine fill : xyRenderer.getFillOutsideLine()) {
                if (fill.getType() == XYSeriesRenderer.FillOutsideLine.Type.BELOW
                        || fill.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL) {
                    Path area = new Path();
                    area.moveTo(points.get(0), yAxisValue);
                    for (int i = 0; i < points.size(); i += 2) {
                        area.lineTo(points.get(i), points.get(i + 1));
                    }
                    area.lineTo(points.get(points.size() - 2), yAxisValue);
                    area.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(fill.getColor());
                    canvas.drawPath(area, paint);
                }
            }
            paint.setStrokeWidth(xyRenderer.getLineWidth());
        }
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 2; i < points.size(); i += 2) {
            canvas.drawLine(points.get(i - 2), points.get(i - 1), points.get(i), points.get(i + 1), paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
