package core.platform.res;

import com.dish.secure.R;

/** Menu ids of the app's resources, as aapt numbers them in R. */
public final class Menus {
    public static final int pr_only = R.menu.pr_only;

    private Menus() {
    }
}
