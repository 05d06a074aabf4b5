/*
 * Subclasses achartengine's BarChart to change how value labels and x-axis labels are drawn.
 * TrendChartFragment.drawChart creates it in STACKED mode and sets verticalLabels and showYGrid
 * before the GraphicalView draws it. verticalLabels rotates value labels by -90 degrees and pads
 * them with leading spaces, showYGrid turns off the per-label vertical grid lines, and labelColor
 * is the paint color for value labels.
 */
package e.g.o.app.cache.feature.secondary.graph;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TrendChartRenderer extends BarChart {
    public boolean verticalLabels = false;
    public boolean showYGrid = true;
    public int labelColor = -16777216;

    public TrendChartRenderer(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer multipleSeriesRenderer, BarChart.Type type) {
        super(dataset, multipleSeriesRenderer, type);
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setVerticalLabels(boolean verticalLabels) {
        this.verticalLabels = verticalLabels;
    }

    public boolean isShowYGrid() {
        return this.showYGrid;
    }

    public void setShowYGrid(boolean showYGrid) {
        this.showYGrid = showYGrid;
    }

    @Override
    protected void drawChartValuesText(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer, Paint paint, List<Float> xLabels, int seriesIndex, int startIndex) {
        float labelOffset;
        float margin;
        int seriesNr = mDataset.getSeriesCount();
        int length = xLabels.size();
        float barWidth = getHalfDiffX(xLabels, length, seriesNr);
        // xLabels holds flattened screen x,y pairs, so the loop steps by two and maps pair i/2 to
        // data index startIndex + i/2.
        for (int i = 0; i < length; i += 2) {
            int index = startIndex + (i / 2);
            double value = series.getY(index);
            if (!isNullValue(value)) {
                float xLabel = xLabels.get(i).floatValue();
                // Only side-by-side DEFAULT bars get a per-series offset. With 2 series, series 0
                // shifts by -0.5 barWidth and series 1 by +1.5 barWidth; stacked bars stay
                // centred.
                if (BarChart.Type.DEFAULT == this.mType) {
                    xLabel += ((seriesIndex * 2) * barWidth) - ((seriesNr - 1.5f) * barWidth);
                }
                String label = getLabel(renderer.getChartValuesFormat(), value);
                // Padding is added only for vertical labels: 4 spaces for labels shorter than 3
                // characters and 8 for longer ones.
                if (label.length() < 3) {
                    String paddedLabel = "" + (this.verticalLabels ? "    " : "") + label;
                    label = paddedLabel;
                } else {
                    label = "" + (this.verticalLabels ? "        " : "") + label;
                }
                paint.setColor(this.labelColor);
                // Non-negative values are drawn the chart-values spacing above the bar end.
                // Negative values are drawn below it, offset by the text size plus the spacing,
                // minus 3.
                if (value >= 0.0d) {
                    if (this.verticalLabels) {
                        margin = -90.0f;
                    } else {
                        margin = 0.0f;
                    }
                    drawText(canvas, label, xLabel, xLabels.get(i + 1).floatValue() - renderer.getChartValuesSpacing(), paint, margin);
                } else {
                    if (this.verticalLabels) {
                        labelOffset = -90.0f;
                    } else {
                        labelOffset = 0.0f;
                    }
                    drawText(canvas, label, xLabel, (xLabels.get(i + 1).floatValue() + renderer.getChartValuesTextSize()) + renderer.getChartValuesSpacing() + (-3.0f), paint, labelOffset);
                }
            }
        }
    }

    /**
     * Draws the x-axis ticks and labels, plus vertical grid lines when enabled
     * by the renderer and the y grid is not shown.
     */
    @Override
    protected void drawXTextLabels(Double[] xLabels, Canvas canvas, Paint paint, boolean hasRenderer, int left, int top, final int bottomY, final double xPixelsPerUnit, final double minX, final double maxX) {
        final boolean showVerticalLinesForEachDay = mRenderer.isShowGridX() && !isShowYGrid();
        if (hasRenderer) {
            paint.setColor(mRenderer.getXLabelsColor());

            // Draw grid lines
            for (int i = 0; i < xLabels.length; i++) {
                double label = xLabels[i];
                // Labels outside the visible minX..maxX range get no tick, text or grid line.
                if (minX <= label && label <= maxX) {
                    // Maps a data x to pixels: with left 40, 50 px per unit and minX -0.5, label 0
                    // lands at x = 65.
                    float x = (float) ((left + xPixelsPerUnit * (label - minX)));
                    // The color is reset on each pass because drawing a grid line switches the
                    // paint to the grid color.
                    paint.setColor(mRenderer.getXLabelsColor());

                    // Draw tick for xaxis
                    canvas.drawLine(x, bottomY, x, bottomY + mRenderer.getLabelsTextSize() / 3.0F, paint);
                    // The tick extends a third of the label text size below the axis, and the
                    // label baseline sits four thirds of the text size below it.
                    drawText(canvas, mRenderer.getXTextLabel(label), x, bottomY + mRenderer.getLabelsTextSize() * 4.0F / 3.0F, paint, mRenderer.getXLabelsAngle());

                    if (showVerticalLinesForEachDay) {
                        paint.setColor(mRenderer.getGridColor());
                        canvas.drawLine(x, bottomY, x, top, paint);
                    }
                }
            }
        }
    }
}
