package core.platform.res;

import com.dish.secure.R;

/** Drawable ids of the app's resources, as aapt numbers them in R. */
public final class Drawables {
    public static final int ic_app_others = R.drawable.ic_app_others;
    public static final int secure_wifi_wifi = R.drawable.secure_wifi_wifi;

    private Drawables() {
    }
}
