/*
 * Stand-in for AChartEngine's AbstractChart (not served by Maven Central): a chart that draws
 * itself into a rectangle of a canvas, with the text helpers its subclasses share.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;
import java.text.NumberFormat;

public abstract class AbstractChart implements Serializable {

    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

    /** Whole numbers print without decimals unless a format is given. */
    protected String getLabel(NumberFormat format, double label) {
        if (format != null) {
            return format.format(label);
        }
        if (label == Math.round(label)) {
            return Long.toString(Math.round(label));
        }
        return Double.toString(label);
    }

    protected boolean isNullValue(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) || value == Double.MAX_VALUE;
    }

    /** Draws the text at (x, y), turned by extraAngle degrees around that point. */
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float extraAngle) {
        if (text == null) {
            return;
        }
        if (extraAngle != 0) {
            canvas.save();
            canvas.rotate(extraAngle, x, y);
            canvas.drawText(text, x, y, paint);
            canvas.restore();
        } else {
            canvas.drawText(text, x, y, paint);
        }
    }
}
