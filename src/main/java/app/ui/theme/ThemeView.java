package app.ui.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view the app component can inject (AppSubcomponent.inject(ThemeView)); it declares no
 * injected members, so injection leaves it unchanged.
 */
public class ThemeView extends View {

    public ThemeView(Context context) {
        super(context);
    }

    public ThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
