package e.g.o.app.cache.feature.secondary.graph;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import l.a.e.b_2;
import l.a.f.e_2;
import l.a.g.c_2;

/**
 * Bar renderer adding value labels above bars, padded when rotated, and optional vertical grid
 * lines per x label.
 */
public class TrendChartRenderer extends b_2 {
    public boolean verticalLabels = false;
    public boolean showYGrid = true;
    /**
     * -16777216 is opaque black, 0xFF000000.
     */
    public int labelColor = -16777216;

    public TrendChartRenderer(l.a.f.d_2 dataset, l.a.g.d_2 multipleSeriesRenderer, b_2.a type) {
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
    public void r(Canvas canvas, e_2 series, c_2 renderer, Paint paint, List<Float> xLabels, int seriesIndex, int startIndex) {
        float labelOffset;
        float margin;
        int seriesNr = o.e();
        int length = xLabels.size();
        float barWidth = Q(xLabels, length, seriesNr);
        // xLabels holds x and y pixel coordinates in pairs, so the step is 2 and index i / 2
        // selects the data point.
        for (int i = 0; i < length; i += 2) {
            int index = startIndex + (i / 2);
            double value = series.r(index);
            if (!o(value)) {
                float xLabel = xLabels.get(i).floatValue();
                if (b_2.a.DEFAULT == this.w) {
                    // Only the side-by-side DEFAULT mode shifts the label to its own bar; in
                    // STACKED mode labels stay centred.
                    xLabel += ((seriesIndex * 2) * barWidth) - ((seriesNr - 1.5f) * barWidth);
                }
                String label = l(renderer.a(), value);
                // Leading spaces shift rotated labels away from the bar end; shorter labels get
                // less padding.
                if (label.length() < 3) {
                    String paddedLabel = "" + (this.verticalLabels ? "    " : "") + label;
                    label = paddedLabel;
                } else {
                    label = "" + (this.verticalLabels ? "        " : "") + label;
                }
                paint.setColor(this.labelColor);
                // Non-negative values are labelled above the bar end and negative ones below it;
                // the last argument is the text rotation.
                if (value >= 0.0d) {
                    if (this.verticalLabels) {
                        margin = -90.0f;
                    } else {
                        margin = 0.0f;
                    }
                    u(canvas, label, xLabel, xLabels.get(i + 1).floatValue() - renderer.b(), paint, margin);
                } else {
                    if (this.verticalLabels) {
                        labelOffset = -90.0f;
                    } else {
                        labelOffset = 0.0f;
                    }
                    u(canvas, label, xLabel, (xLabels.get(i + 1).floatValue() + renderer.d()) + renderer.b() + (-3.0f), paint, labelOffset);
                }
            }
        }
    }

    /**
     * Draws the x-axis ticks and labels, plus vertical grid lines when enabled
     * by the renderer and the y grid is not shown.
     */
    @Override
    public void w(Double[] xLabels, Canvas canvas, Paint paint, boolean hasRenderer, int left, int top, final int bottomY, final double xPixelsPerUnit, final double minX, final double maxX) {
        // Per-day vertical lines appear only when the renderer enables them and the horizontal y
        // grid is off, so the two grids never overlap.
        final boolean showVerticalLinesForEachDay = p.C() && !isShowYGrid();
        if (hasRenderer) {
            paint.setColor(p.v0());

            // Draw grid lines
            for (int i = 0; i < xLabels.length; i++) {
                double label = xLabels[i];
                if (minX <= label && label <= maxX) {
                    // Maps the label value to pixels from the left edge; labels outside minX to
                    // maxX are skipped.
                    float x = (float) ((left + xPixelsPerUnit * (label - minX)));
                    paint.setColor(p.v0());

                    // Draw tick for xaxis
                    canvas.drawLine(x, bottomY, x, bottomY + p.g() / 3.0F, paint);
                    u(canvas, p.x0(label), x, bottomY + p.g() * 4.0F / 3.0F, paint, p.u0());

                    if (showVerticalLinesForEachDay) {
                        paint.setColor(p.h0());
                        canvas.drawLine(x, bottomY, x, top, paint);
                    }
                }
            }
        }
    }
}
