package app.core.res;

import com.dish.secure.R;

/** Style ids of the app's resources, as aapt numbers them in R. */
public final class Styles {
    public static final int myDialog = R.style.myDialog;

    private Styles() {
    }
}
