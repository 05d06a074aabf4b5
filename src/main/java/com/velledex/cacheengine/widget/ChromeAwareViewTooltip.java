package com.velledex.cacheengine.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A bubble with an arrow shown next to a view, in a popup window so it also works over the
 * bottom bar. Built with the chained setters, then {@link #show()}.
 */
public class ChromeAwareViewTooltip {

    public enum Align { CENTER }

    public enum Position { TOP, BOTTOM }

    private final Context context;
    private final View anchor;
    private boolean autoHide;
    private long hideDelayMs;
    private boolean clickToHide;
    private Position position = Position.TOP;
    private CharSequence text = "";
    private int color = Color.BLACK;
    private int textColor = Color.WHITE;
    private int corner;
    private int arrowWidth;
    private int arrowHeight;
    private int distanceWithView;

    private ChromeAwareViewTooltip(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public static ChromeAwareViewTooltip on(Fragment fragment, View anchor) {
        return new ChromeAwareViewTooltip(fragment.requireContext(), anchor);
    }

    public static ChromeAwareViewTooltip forView(Activity activity, View anchor) {
        return new ChromeAwareViewTooltip(activity, anchor);
    }

    public ChromeAwareViewTooltip autoHide(boolean autoHide, long delayMs) {
        this.autoHide = autoHide;
        this.hideDelayMs = delayMs;
        return this;
    }

    public ChromeAwareViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    /** Only centring on the view is offered. */
    public ChromeAwareViewTooltip align(Align align) {
        return this;
    }

    public ChromeAwareViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ChromeAwareViewTooltip text(CharSequence text) {
        this.text = text;
        return this;
    }

    public ChromeAwareViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ChromeAwareViewTooltip textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ChromeAwareViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    public ChromeAwareViewTooltip arrowWidth(int arrowWidth) {
        this.arrowWidth = arrowWidth;
        return this;
    }

    public ChromeAwareViewTooltip arrowHeight(int arrowHeight) {
        this.arrowHeight = arrowHeight;
        return this;
    }

    public ChromeAwareViewTooltip distanceWithView(int distance) {
        this.distanceWithView = distance;
        return this;
    }

    public ChromeAwareTooltipView show() {
        final ChromeAwareTooltipView view = new ChromeAwareTooltipView(context, this);
        if (anchor.getWindowToken() != null && anchor.getWidth() > 0) {
            view.showAt(anchor);
        } else {
            // Not laid out yet: the bubble is placed once the anchor is on screen.
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    view.showAt(anchor);
                }
            });
        }
        return view;
    }

    /** The shown bubble; {@link #close()} removes it. */
    public static class ChromeAwareTooltipView extends FrameLayout {
        private final ChromeAwareViewTooltip spec;
        private final PopupWindow popup;
        private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean closed;

        ChromeAwareTooltipView(Context context, ChromeAwareViewTooltip spec) {
            super(context);
            this.spec = spec;
            setWillNotDraw(false);
            arrowPaint.setColor(spec.color);

            TextView label = new TextView(context);
            label.setText(spec.text);
            label.setTextColor(spec.textColor);
            int pad = Math.max(spec.corner, 8);
            label.setPadding(pad, pad, pad, pad);
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(spec.color);
            bubble.setCornerRadius(spec.corner);
            label.setBackground(bubble);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (spec.position == Position.TOP) {
                lp.bottomMargin = spec.arrowHeight;
            } else {
                lp.topMargin = spec.arrowHeight;
            }
            addView(label, lp);

            popup = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (spec.clickToHide) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
            }
        }

        void showAt(View anchor) {
            if (closed || anchor.getWindowToken() == null) {
                return;
            }
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int x = location[0] + anchor.getWidth() / 2 - getMeasuredWidth() / 2;
            int y = spec.position == Position.TOP
                    ? location[1] - getMeasuredHeight() - spec.distanceWithView
                    : location[1] + anchor.getHeight() + spec.distanceWithView;
            popup.showAtLocation(anchor.getRootView(), Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
            if (spec.autoHide) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, spec.hideDelayMs);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The arrow points at the view: down from a bubble above it, up from one below.
            float mid = getWidth() / 2f;
            float half = spec.arrowWidth / 2f;
            Path arrow = new Path();
            if (spec.position == Position.TOP) {
                float base = getHeight() - spec.arrowHeight;
                arrow.moveTo(mid - half, base);
                arrow.lineTo(mid + half, base);
                arrow.lineTo(mid, getHeight());
            } else {
                arrow.moveTo(mid - half, spec.arrowHeight);
                arrow.lineTo(mid + half, spec.arrowHeight);
                arrow.lineTo(mid, 0);
            }
            arrow.close();
            canvas.drawPath(arrow, arrowPaint);
        }

        public void close() {
            closed = true;
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }
}
