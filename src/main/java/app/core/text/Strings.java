package app.core.text;

import com.dish.secure.R;

/** String ids of the app's resources, as aapt numbers them in R. */
public final class Strings {
    public static final int notification_cache_content = R.string.notification_cache_content;
    public static final int notification_cache_header = R.string.notification_cache_header;
    public static final int wifi_privacy_notification_content_dcp_accessible = R.string.wifi_privacy_notification_content_dcp_accessible;
    public static final int wifi_privacy_notification_content_dcp_not_accessible = R.string.wifi_privacy_notification_content_dcp_not_accessible;
    public static final int wifi_privacy_notification_content_with_ssid = R.string.wifi_privacy_notification_content_with_ssid;
    public static final int wifi_privacy_notification_header = R.string.wifi_privacy_notification_header;

    private Strings() {
    }
}
