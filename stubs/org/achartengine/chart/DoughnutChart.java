/*
 * Stand-in for AChartEngine's DoughnutChart (not served by Maven Central): one ring per category
 * of a MultipleCategorySeries, each value a slice in the colour of its series renderer.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class DoughnutChart extends AbstractChart {
    protected MultipleCategorySeries mDataset;
    protected DefaultRenderer mRenderer;

    public DoughnutChart(MultipleCategorySeries dataset, DefaultRenderer renderer) {
        this.mDataset = dataset;
        this.mRenderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (mRenderer.isApplyBackgroundColor()) {
            paint.setColor(mRenderer.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        int categories = mDataset.getCategoriesCount();
        int rendererCount = mRenderer.getSeriesRendererCount();
        if (categories == 0 || rendererCount == 0) {
            return;
        }
        float radius = Math.min(width, height) * 0.35f * mRenderer.getScale();
        float ring = radius / (categories + 1);
        float cx = x + width / 2f;
        float cy = y + height / 2f;
        for (int c = 0; c < categories; c++) {
            double[] values = mDataset.getValues(c);
            double total = 0;
            for (double v : values) {
                total += v;
            }
            float r = radius - c * ring;
            RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
            float angle = mRenderer.getStartAngle();
            for (int i = 0; i < values.length; i++) {
                float sweep = total > 0 ? (float) (values[i] / total * 360) : 0;
                paint.setColor(mRenderer.getSeriesRendererAt(i % rendererCount).getColor());
                canvas.drawArc(oval, angle, sweep, true, paint);
                angle += sweep;
            }
            float inner = r - ring * 0.9f;
            paint.setColor(mRenderer.isApplyBackgroundColor() ? mRenderer.getBackgroundColor() : 0xffffffff);
            canvas.drawCircle(cx, cy, inner, paint);
        }
    }
}
