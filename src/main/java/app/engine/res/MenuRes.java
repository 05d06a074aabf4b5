package app.engine.res;

import com.dish.secure.R;

/** Menu ids of the app's resources, as aapt numbers them in R. */
public final class MenuRes {
    public static final int activity_home = R.menu.activity_home;

    private MenuRes() {
    }
}
