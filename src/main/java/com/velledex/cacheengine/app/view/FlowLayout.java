/*
 * Arranges children left to right and wraps to a new row when the next child would pass the
 * available width. onMeasure measures each visible child, tracks the tallest child plus its
 * vertical spacing, computes the overall height, and stores that row height in lineHeight.
 * onLayout then places children using the same wrapping test and advances every row by the stored
 * lineHeight, so it relies on a measure pass having run first. Per-child gaps come from
 * SpacingLayoutParams, which children end up with through the layout-param overrides.
 */
package com.velledex.cacheengine.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Custom layout that wraps content to multiple rows.
 */

public class FlowLayout extends ViewGroup {
    /**
     * Set only by onMeasure and 0 before the first measure; onLayout uses it as the step between
     * all rows.
     */
    public int lineHeight;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean checkLayoutParams(LayoutParams p) {
        // Any other params fail this check, and ViewGroup then converts them through
        // generateLayoutParams(LayoutParams), so children inflated from XML get 1px gaps.
        return p instanceof SpacingLayoutParams;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // Used for children added without any params.
        return new SpacingLayoutParams(1, 1); // Default of 1px spacing
    }

    @Override
    public LayoutParams generateLayoutParams(LayoutParams p) {
        return new SpacingLayoutParams(1, 1, p);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childw = child.getMeasuredWidth();
                int childh = child.getMeasuredHeight();
                SpacingLayoutParams lp = (SpacingLayoutParams) child.getLayoutParams();

                // The wrap test compares against the full width r - l. A child wider than a row
                // still starts its row at the left padding.
                if (xpos + childw > width) {
                    xpos = getPaddingLeft();
                    ypos += lineHeight;
                }

                child.layout(xpos, ypos, xpos + childw, ypos + childh);
                // Horizontal spacing is added after every child, including the last one in a row.
                xpos += childw + lp.horizontalSpacing;
            }
        }
    }

    @SuppressLint("Assert")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inner size with padding removed; setMeasuredDimension adds the padding back.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int count = getChildCount();

        int widthLimit = widthSize;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int childHeightMeasureSpecFlag;

        // Children are capped at the available height only when this view is AT_MOST; for EXACTLY
        // or UNSPECIFIED they are measured with no height limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpecFlag = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpecFlag = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        int rowh = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                SpacingLayoutParams lp = (SpacingLayoutParams) child.getLayoutParams();
                // Each child may take at most the full inner width, so one child never measures
                // wider than a row.
                child.measure(MeasureSpec.makeMeasureSpec(widthLimit, MeasureSpec.AT_MOST), childHeightMeasureSpecFlag);

                int childw = child.getMeasuredWidth();
                // A running maximum over all children so far, never reset per row, so one tall
                // child raises the step for every later row.
                rowh = Math.max(rowh, child.getMeasuredHeight() + lp.verticalSpacing);

                // Example with inner width 300, no padding, and 100px children with 1px spacing: x
                // goes 0, then 101, then 202 + 100 = 302, which exceeds 300, so the third child
                // wraps.
                if (xpos + childw > widthSize) {
                    xpos = getPaddingLeft();
                    ypos += rowh;
                }

                xpos += childw + lp.horizontalSpacing;
            }
        }
        this.lineHeight = rowh;

        // UNSPECIFIED takes the content height, AT_MOST takes the smaller of content and limit,
        // and EXACTLY keeps heightSize.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightSize = ypos + rowh - getPaddingTop();
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (ypos + rowh - getPaddingTop() < heightSize) {
                heightSize = ypos + rowh - getPaddingTop();
            }
        }
        // The measured width always equals the spec size, whatever the mode.
        setMeasuredDimension(widthSize + getPaddingLeft() + getPaddingRight(),
                heightSize + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Both spacing values are final, so changing a child's spacing needs new params.
     */
    public static class SpacingLayoutParams extends LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;
	
	    /**
         * @param horizontalSpacing Pixels between items, horizontally.
         * @param verticalSpacing Pixels between items, vertically.
	     */
	    public SpacingLayoutParams(int horizontalSpacing, int verticalSpacing) {
            // Zero width and height; measuring ignores them and sizes children against the row
            // width.
            super(0, 0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        /**
         * @param horizontalSpacing Pixels between items, horizontally
         * @param verticalSpacing Pixels between items, vertically
         */
        public SpacingLayoutParams(int horizontalSpacing, int verticalSpacing, LayoutParams source) {
            super(source);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }
}
