package engine.core.res;

import com.dish.secure.R;

/** String ids of the app's resources, as aapt numbers them in R. */
public final class Strings {
    public static final int app_name = R.string.app_name;

    private Strings() {
    }
}
