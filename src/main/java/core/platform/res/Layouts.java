package core.platform.res;

import com.dish.secure.R;

/** Layout ids of the app's resources, as aapt numbers them in R. */
public final class Layouts {
    public static final int activity_simple_icon_text = R.layout.activity_simple_icon_text;
    public static final int simple_wifi_boost_activity = R.layout.simple_wifi_boost_activity;

    private Layouts() {
    }
}
