package core.app.resources;

import com.dish.secure.R;

/** Menu ids of the app's resources, as aapt numbers them in R. */
public final class MenuRes {
    public static final int activity_welviza = R.menu.activity_welviza;
    public static final int help_only = R.menu.help_only;
    public static final int pr_only = R.menu.pr_only;

    private MenuRes() {
    }
}
