// Stand-in: android.support (old support library, not served) for AHBottomNavigation 2.2.0 at run time;
// only the members its classes call, each delegating to its androidx twin.
// Material's Snackbar.SnackbarLayout is final, so SnackbarLayout here is a plain FrameLayout that
// AHBottomNavigationBehavior only tests for and lays out.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class Snackbar {
    private Snackbar() {
    }

    public static class SnackbarLayout extends FrameLayout {
        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
