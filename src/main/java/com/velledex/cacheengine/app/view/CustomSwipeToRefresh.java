package com.velledex.cacheengine.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe refresh layout that ignores gestures with horizontal movement.
 *
 * When the touch of the user moves horizontally by more than the touch slop value, we don't consider the
 * movement intended for vertical scroll, so we don't interpret it as a refresh request.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    public float downX;
    public int touchSlop;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only the x position of the down event is needed as the reference for later
                // moves.
                downX = MotionEvent.obtain(ev).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float newX = ev.getX();
                // Once the finger drifts sideways past the slop, the gesture is never intercepted,
                // so child views keep horizontal scrolling. For example, with a slop of 24px, a
                // 30px sideways move stops the refresh pull.
                if (Math.abs(newX - downX) > touchSlop) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
