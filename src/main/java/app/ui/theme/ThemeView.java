package app.ui.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view of the app's themed screens that the component can inject (AppSubcomponent.inject);
 * it has no injected members of its own.
 */
public class ThemeView extends View {
    public ThemeView(Context context) {
        super(context);
    }

    public ThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
