package app.core.res;

import com.dish.secure.R;

/** String ids of the app's resources, as aapt numbers them in R. */
public final class Strings {
    public static final int do_not_warn_title = R.string.do_not_warn_title;

    private Strings() {
    }
}
