// Stand-in: android.support (old support library, not served) for AHBottomNavigation 2.2.0 at run time;
// only the members its classes call, each delegating to its androidx twin.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
