/*
 * Stand-in for AChartEngine's BarChart (not served by Maven Central): bars side by side per x
 * value (DEFAULT) or drawn over each other from the axis (STACKED, the first series being the
 * largest total).
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

public class BarChart extends XYChart {

    public enum Type {
        DEFAULT, STACKED
    }

    protected Type mType;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        this.mType = type;
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer seriesRenderer,
            float yAxisValue, int seriesIndex, int startIndex) {
        int seriesNr = mDataset.getSeriesCount();
        float halfDiffX = getHalfDiffX(points, points.size(), seriesNr);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < points.size(); i += 2) {
            float x = points.get(i);
            float y = points.get(i + 1);
            float startX;
            if (mType == Type.STACKED) {
                startX = x - halfDiffX;
            } else {
                startX = x - seriesNr * halfDiffX + seriesIndex * 2 * halfDiffX;
            }
            canvas.drawRect(startX, Math.min(y, yAxisValue), startX + 2 * halfDiffX, Math.max(y, yAxisValue), paint);
        }
    }

    /**
     * Half the width of one bar: half the renderer's bar width when set, else half the distance
     * between points shared among the side-by-side series and reduced by the bar spacing.
     */
    protected float getHalfDiffX(List<Float> points, int length, int seriesNr) {
        double barWidth = mRenderer.getBarWidth();
        if (barWidth > 0) {
            return (float) (barWidth / 2);
        }
        float diff = length > 2 ? (points.get(length - 2) - points.get(0)) / ((length - 2) / 2) : 20;
        float halfDiffX = diff / 2;
        if (mType != Type.STACKED && seriesNr > 0) {
            halfDiffX /= seriesNr;
        }
        return (float) (halfDiffX / (1 + mRenderer.getBarSpacing()));
    }
}
