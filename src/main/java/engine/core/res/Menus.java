package engine.core.res;

import com.dish.secure.R;

/** Menu ids of the app's resources, as aapt numbers them in R. */
public final class Menus {
    public static final int web = R.menu.web;

    private Menus() {
    }
}
