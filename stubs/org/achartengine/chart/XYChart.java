/*
 * Stand-in for AChartEngine's XYChart (not served by Maven Central): lays the series of an
 * XYMultipleSeriesDataset out on x and y axes inside the renderer's margins and lets the subclass
 * draw each series; then draws the value labels, the axes and the text labels.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

public abstract class XYChart extends AbstractChart {
    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.mDataset = dataset;
        this.mRenderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    /**
     * points holds the x and y pixel coordinates of the series' points in pairs; yAxisValue is the
     * pixel row of y = 0 (or of the lowest y shown).
     */
    public abstract void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer seriesRenderer,
            float yAxisValue, int seriesIndex, int startIndex);

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] margins = mRenderer.getMargins();
        int left = x + margins[1];
        int top = y + margins[0];
        int right = x + width - margins[3];
        int bottom = y + height - margins[2];
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (mRenderer.isApplyBackgroundColor()) {
            paint.setColor(mRenderer.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        if (mRenderer.getMarginsColor() != 0) {
            paint.setColor(mRenderer.getMarginsColor());
            canvas.drawRect(x, y, x + width, top, paint);
            canvas.drawRect(x, bottom, x + width, y + height, paint);
            canvas.drawRect(x, top, left, bottom, paint);
            canvas.drawRect(right, top, x + width, bottom, paint);
        }

        double[] range = getRange();
        double minX = range[0], maxX = range[1], minY = range[2], maxY = range[3];
        double xPixelsPerUnit = (right - left) / (maxX - minX);
        double yPixelsPerUnit = (bottom - top) / (maxY - minY);
        float yAxisValue = (float) (bottom - yPixelsPerUnit * (Math.max(0, minY) - minY));

        paint.setTextSize(mRenderer.getLabelsTextSize());
        if (mRenderer.isShowGridY() || mRenderer.isShowCustomTextGrid()) {
            paint.setColor(mRenderer.getGridColor());
            for (Double label : mRenderer.getYTextLabelLocations()) {
                if (minY <= label && label <= maxY) {
                    float yPixel = (float) (bottom - yPixelsPerUnit * (label - minY));
                    canvas.drawLine(left, yPixel, right, yPixel, paint);
                }
            }
        }

        int rendererCount = mRenderer.getSeriesRendererCount();
        for (int i = 0; i < mDataset.getSeriesCount() && rendererCount > 0; i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i % rendererCount);
            List<Float> points = new ArrayList<Float>();
            for (int k = 0; k < series.getItemCount(); k++) {
                double xValue = series.getX(k);
                double yValue = series.getY(k);
                if (isNullValue(yValue)) {
                    continue;
                }
                points.add((float) (left + xPixelsPerUnit * (xValue - minX)));
                points.add((float) (bottom - yPixelsPerUnit * (yValue - minY)));
            }
            if (points.isEmpty()) {
                continue;
            }
            paint.setColor(seriesRenderer.getColor());
            drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, i, 0);
            if (seriesRenderer.isDisplayChartValues()) {
                paint.setTextSize(seriesRenderer.getChartValuesTextSize());
                paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
                drawChartValuesText(canvas, series, seriesRenderer, paint, points, i, 0);
            }
        }

        paint.setTextSize(mRenderer.getLabelsTextSize());
        if (mRenderer.isShowAxes()) {
            paint.setColor(mRenderer.getAxesColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (mRenderer.isShowLabels()) {
            paint.setTextAlign(Paint.Align.CENTER);
            drawXTextLabels(mRenderer.getXTextLabelLocations(), canvas, paint, true, left, top, bottom, xPixelsPerUnit, minX, maxX);
            paint.setColor(mRenderer.getYLabelsColor(0));
            paint.setTextAlign(mRenderer.getYLabelsAlign(0));
            for (Double label : mRenderer.getYTextLabelLocations()) {
                if (minY <= label && label <= maxY) {
                    float yPixel = (float) (bottom - yPixelsPerUnit * (label - minY));
                    drawText(canvas, mRenderer.getYTextLabel(label), left - 4 - mRenderer.getYLabelsPadding(), yPixel + mRenderer.getLabelsTextSize() / 3, paint, 0);
                }
            }
        }
    }

    /**
     * minX, maxX, minY, maxY: the renderer's bounds where set, else the data's; y always includes
     * 0, and an empty range is widened by one unit.
     */
    public double[] getRange() {
        double minX = mRenderer.getXAxisMin(), maxX = mRenderer.getXAxisMax();
        double minY = mRenderer.getYAxisMin(), maxY = mRenderer.getYAxisMax();
        double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE;
        double dataMinY = 0, dataMaxY = 0;
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            if (series.getItemCount() == 0) {
                continue;
            }
            dataMinX = Math.min(dataMinX, series.getMinX());
            dataMaxX = Math.max(dataMaxX, series.getMaxX());
            dataMinY = Math.min(dataMinY, series.getMinY());
            dataMaxY = Math.max(dataMaxY, series.getMaxY());
        }
        if (dataMinX > dataMaxX) {
            dataMinX = 0;
            dataMaxX = 1;
        }
        minX = Double.isNaN(minX) ? dataMinX : minX;
        maxX = Double.isNaN(maxX) ? dataMaxX : maxX;
        minY = Double.isNaN(minY) ? dataMinY : minY;
        maxY = Double.isNaN(maxY) ? dataMaxY : maxY;
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
        return new double[] {minX, maxX, minY, maxY};
    }

    /** Draws each point's value above it. */
    protected void drawChartValuesText(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer, Paint paint,
            List<Float> points, int seriesIndex, int startIndex) {
        for (int i = 0; i < points.size(); i += 2) {
            double value = series.getY(startIndex + i / 2);
            drawText(canvas, getLabel(renderer.getChartValuesFormat(), value), points.get(i),
                    points.get(i + 1) - renderer.getChartValuesSpacing(), paint, 0);
        }
    }

    /** Draws a tick and the text label at each location inside the x range. */
    protected void drawXTextLabels(Double[] xTextLabelLocations, Canvas canvas, Paint paint, boolean showLabels,
            int left, int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
        if (!showLabels) {
            return;
        }
        paint.setColor(mRenderer.getXLabelsColor());
        for (Double location : xTextLabelLocations) {
            if (minX <= location && location <= maxX) {
                float xPixel = (float) (left + xPixelsPerUnit * (location - minX));
                canvas.drawLine(xPixel, bottom, xPixel, bottom + mRenderer.getLabelsTextSize() / 3, paint);
                drawText(canvas, mRenderer.getXTextLabel(location), xPixel,
                        bottom + mRenderer.getLabelsTextSize() * 4 / 3, paint, mRenderer.getXLabelsAngle());
            }
        }
    }
}
