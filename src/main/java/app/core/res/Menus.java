package app.core.res;

import com.dish.secure.R;

/** Menu ids of the app's resources, as aapt numbers them in R. */
public final class Menus {
    public static final int do_not_warn_list_menu = R.menu.do_not_warn_list_menu;

    private Menus() {
    }
}
