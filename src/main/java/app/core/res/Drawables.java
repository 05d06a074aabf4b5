package app.core.res;

import com.dish.secure.R;

/** Drawable ids of the app's resources, as aapt numbers them in R. */
public final class Drawables {
    public static final int ic_action_back_dark = R.drawable.ic_action_back_dark;
    public static final int ic_notify_silhouette = R.drawable.ic_notify_silhouette;
    public static final int ic_notify_vpn = R.drawable.ic_notify_vpn;
    public static final int icon_wifi_privacy = R.drawable.icon_wifi_privacy;
    public static final int icon_wifi_privacy_silhouette = R.drawable.icon_wifi_privacy_silhouette;

    private Drawables() {
    }
}
