// Stand-in: android.support (old support library, not served) for AHBottomNavigation 2.2.0 at run time;
// only the members its classes call, each delegating to its androidx twin. A Behavior here is an
// androidx Behavior: when its parent is one of these layouts, androidx's calls are handed to the
// overloads that take this CoordinatorLayout (the ones AHBottomNavigation's behaviours override).
package android.support.design.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;

public class CoordinatorLayout extends androidx.coordinatorlayout.widget.CoordinatorLayout {

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public Behavior getBehavior() {
            androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior behavior = super.getBehavior();
            return behavior instanceof Behavior ? (Behavior) behavior : null;
        }

        public void setBehavior(Behavior behavior) {
            super.setBehavior(behavior);
        }
    }

    public static abstract class Behavior<V extends View> extends androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior<V> {

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private static CoordinatorLayout own(androidx.coordinatorlayout.widget.CoordinatorLayout parent) {
            return parent instanceof CoordinatorLayout ? (CoordinatorLayout) parent : null;
        }

        public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
            return super.layoutDependsOn(parent, child, dependency);
        }

        @Override
        public boolean layoutDependsOn(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child, View dependency) {
            CoordinatorLayout own = own(parent);
            return own != null ? layoutDependsOn(own, child, dependency) : super.layoutDependsOn(parent, child, dependency);
        }

        public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
            return super.onDependentViewChanged(parent, child, dependency);
        }

        @Override
        public boolean onDependentViewChanged(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child, View dependency) {
            CoordinatorLayout own = own(parent);
            return own != null ? onDependentViewChanged(own, child, dependency) : super.onDependentViewChanged(parent, child, dependency);
        }

        public void onDependentViewRemoved(CoordinatorLayout parent, V child, View dependency) {
            super.onDependentViewRemoved(parent, child, dependency);
        }

        @Override
        public void onDependentViewRemoved(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child, View dependency) {
            CoordinatorLayout own = own(parent);
            if (own != null) {
                onDependentViewRemoved(own, child, dependency);
            } else {
                super.onDependentViewRemoved(parent, child, dependency);
            }
        }

        public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
            return super.onLayoutChild(parent, child, layoutDirection);
        }

        @Override
        public boolean onLayoutChild(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child, int layoutDirection) {
            CoordinatorLayout own = own(parent);
            return own != null ? onLayoutChild(own, child, layoutDirection) : super.onLayoutChild(parent, child, layoutDirection);
        }

        public boolean onStartNestedScroll(CoordinatorLayout parent, V child, View directTargetChild, View target, int nestedScrollAxes) {
            return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes);
        }

        @Override
        public boolean onStartNestedScroll(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child, View directTargetChild, View target, int nestedScrollAxes) {
            CoordinatorLayout own = own(parent);
            return own != null ? onStartNestedScroll(own, child, directTargetChild, target, nestedScrollAxes)
                    : super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes);
        }

        public void onNestedScrollAccepted(CoordinatorLayout parent, V child, View directTargetChild, View target, int nestedScrollAxes) {
            super.onNestedScrollAccepted(parent, child, directTargetChild, target, nestedScrollAxes);
        }

        @Override
        public void onNestedScrollAccepted(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child, View directTargetChild, View target, int nestedScrollAxes) {
            CoordinatorLayout own = own(parent);
            if (own != null) {
                onNestedScrollAccepted(own, child, directTargetChild, target, nestedScrollAxes);
            } else {
                super.onNestedScrollAccepted(parent, child, directTargetChild, target, nestedScrollAxes);
            }
        }

        public void onStopNestedScroll(CoordinatorLayout parent, V child, View target) {
            super.onStopNestedScroll(parent, child, target);
        }

        @Override
        public void onStopNestedScroll(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child, View target) {
            CoordinatorLayout own = own(parent);
            if (own != null) {
                onStopNestedScroll(own, child, target);
            } else {
                super.onStopNestedScroll(parent, child, target);
            }
        }

        public void onNestedScroll(CoordinatorLayout parent, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            super.onNestedScroll(parent, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }

        @Override
        public void onNestedScroll(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            CoordinatorLayout own = own(parent);
            if (own != null) {
                onNestedScroll(own, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            } else {
                super.onNestedScroll(parent, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            }
        }

        public void onNestedPreScroll(CoordinatorLayout parent, V child, View target, int dx, int dy, int[] consumed) {
            super.onNestedPreScroll(parent, child, target, dx, dy, consumed);
        }

        @Override
        public void onNestedPreScroll(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child, View target, int dx, int dy, int[] consumed) {
            CoordinatorLayout own = own(parent);
            if (own != null) {
                onNestedPreScroll(own, child, target, dx, dy, consumed);
            } else {
                super.onNestedPreScroll(parent, child, target, dx, dy, consumed);
            }
        }

        public boolean onNestedFling(CoordinatorLayout parent, V child, View target, float velocityX, float velocityY, boolean consumed) {
            return super.onNestedFling(parent, child, target, velocityX, velocityY, consumed);
        }

        @Override
        public boolean onNestedFling(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child, View target, float velocityX, float velocityY, boolean consumed) {
            CoordinatorLayout own = own(parent);
            return own != null ? onNestedFling(own, child, target, velocityX, velocityY, consumed)
                    : super.onNestedFling(parent, child, target, velocityX, velocityY, consumed);
        }

        public boolean onNestedPreFling(CoordinatorLayout parent, V child, View target, float velocityX, float velocityY) {
            return super.onNestedPreFling(parent, child, target, velocityX, velocityY);
        }

        @Override
        public boolean onNestedPreFling(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child, View target, float velocityX, float velocityY) {
            CoordinatorLayout own = own(parent);
            return own != null ? onNestedPreFling(own, child, target, velocityX, velocityY)
                    : super.onNestedPreFling(parent, child, target, velocityX, velocityY);
        }

        public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout parent, V child, WindowInsetsCompat insets) {
            return WindowInsetsCompat.wrap(super.onApplyWindowInsets(parent, child, insets == null ? null : insets.unwrap()));
        }

        @Override
        public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child, androidx.core.view.WindowInsetsCompat insets) {
            CoordinatorLayout own = own(parent);
            if (own == null) {
                return super.onApplyWindowInsets(parent, child, insets);
            }
            WindowInsetsCompat result = onApplyWindowInsets(own, child, WindowInsetsCompat.wrap(insets));
            return result == null ? null : result.unwrap();
        }

        public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
            return super.onSaveInstanceState(parent, child);
        }

        @Override
        public Parcelable onSaveInstanceState(androidx.coordinatorlayout.widget.CoordinatorLayout parent, V child) {
            CoordinatorLayout own = own(parent);
            return own != null ? onSaveInstanceState(own, child) : super.onSaveInstanceState(parent, child);
        }
    }
}
