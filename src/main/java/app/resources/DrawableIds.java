package app.resources;

/** Drawable ids of the app's resources, as aapt numbers them in R. */
public final class DrawableIds {
    public static final int data_saver_vise = R.drawable.data_saver_vise;
    public static final int dbltap = R.drawable.dbltap;
    public static final int hotspots_protected_circle = R.drawable.hotspots_protected_circle;
    public static final int ic_action_accept = R.drawable.ic_action_accept;
    public static final int ic_action_back_thin_black = R.drawable.ic_action_back_thin_black;
    public static final int ic_action_cancel = R.drawable.ic_action_cancel;
    public static final int ic_action_clear = R.drawable.ic_action_clear;
    public static final int ic_action_collapse = R.drawable.ic_action_collapse;
    public static final int ic_action_expand = R.drawable.ic_action_expand;
    public static final int ic_action_more_vert = R.drawable.ic_action_more_vert;
    public static final int ic_action_previous = R.drawable.ic_action_previous;
    public static final int ic_action_vpn_key = R.drawable.ic_action_vpn_key;
    public static final int ic_action_warning = R.drawable.ic_action_warning;
    public static final int ic_bond_sub_icon = R.drawable.ic_bond_sub_icon;
    public static final int ic_bottom_bar_block_black = R.drawable.ic_bottom_bar_block_black;
    public static final int ic_bottom_bar_optimize_black = R.drawable.ic_bottom_bar_optimize_black;
    public static final int ic_bottom_bar_secure_wifi_black = R.drawable.ic_bottom_bar_secure_wifi_black;
    public static final int ic_bottom_bar_wifi_boost_black = R.drawable.ic_bottom_bar_wifi_boost_black;
    public static final int ic_bottom_bar_ztna_black = R.drawable.ic_bottom_bar_ztna_black;
    public static final int ic_data_usage_black = R.drawable.ic_data_usage_black;
    public static final int ic_home_black = R.drawable.ic_home_black;
    public static final int ic_launcher = R.drawable.ic_launcher;
    public static final int ic_notification_swf = R.drawable.ic_notification_swf;
    public static final int ic_notify_silhouette = R.drawable.ic_notify_silhouette;
    public static final int ic_optimize_black = R.drawable.ic_optimize_black;
    public static final int ic_secure_wifi_black = R.drawable.ic_secure_wifi_black;
    public static final int ic_security_black_24dp = R.drawable.ic_security_black_24dp;
    public static final int ic_status_disabled = R.drawable.ic_status_disabled;
    public static final int ic_status_enabled_not_running = R.drawable.ic_status_enabled_not_running;
    public static final int ic_status_on = R.drawable.ic_status_on;
    public static final int ic_status_warning = R.drawable.ic_status_warning;
    public static final int ic_videos_optimized_black = R.drawable.ic_videos_optimized_black;
    public static final int ic_wifi_accelerated_black = R.drawable.ic_wifi_accelerated_black;
    public static final int ic_wifi_deadzone_black = R.drawable.ic_wifi_deadzone_black;
    public static final int ic_ztna_primary_black = R.drawable.ic_ztna_primary_black;
    public static final int ic_ztna_secondary_black = R.drawable.ic_ztna_secondary_black;
    public static final int round_shape_button = R.drawable.round_shape_button;
    public static final int round_shape_button_fully_round_sides = R.drawable.round_shape_button_fully_round_sides;
    public static final int safe_web_files = R.drawable.safe_web_files;
    public static final int secure_wifi = R.drawable.secure_wifi;
    public static final int secure_wifi_wifi = R.drawable.secure_wifi_wifi;

    private DrawableIds() {
    }
}
