package app.resources;

/** Layout ids of the app's resources, as aapt numbers them in R. */
public final class LayoutRes {
    public static final int activate_all_licenses_mins_dialog = R.layout.activate_all_licenses_mins_dialog;
    public static final int activity_back = R.layout.activity_back;
    public static final int activity_connection_monitor = R.layout.activity_connection_monitor;
    public static final int activity_home = R.layout.activity_home;
    public static final int activity_settings_main = R.layout.activity_settings_main;
    public static final int activity_splash_simple = R.layout.activity_splash_simple;
    public static final int activity_support_request = R.layout.activity_support_request;
    public static final int activity_title_and_fragment = R.layout.activity_title_and_fragment;
    public static final int add_security_dialog = R.layout.add_security_dialog;
    public static final int add_security_dialog_title = R.layout.add_security_dialog_title;
    public static final int battery_saver_disabled_dialog = R.layout.battery_saver_disabled_dialog;
    public static final int bitrate_set_dialog = R.layout.bitrate_set_dialog;
    public static final int captive_portal_handler_activity = R.layout.captive_portal_handler_activity;
    public static final int custom_graph_legend_app_side = R.layout.custom_graph_legend_app_side;
    public static final int custom_graph_legend_label_and_col = R.layout.custom_graph_legend_label_and_col;
    public static final int data_whitelist_update_activity = R.layout.data_whitelist_update_activity;
    public static final int debug_details_dialog = R.layout.debug_details_dialog;
    public static final int debug_info_fragment = R.layout.debug_info_fragment;
    public static final int debug_totals_row = R.layout.debug_totals_row;
    public static final int dev_option_string = R.layout.dev_option_string;
    public static final int dialog_title = R.layout.dialog_title;
    public static final int dns_preference = R.layout.dns_preference;
    public static final int fragment_feature_highlights = R.layout.fragment_feature_highlights;
    public static final int fragment_graph_bar_chart = R.layout.fragment_graph_bar_chart;
    public static final int fragment_home = R.layout.fragment_home;
    public static final int item_setting_global = R.layout.item_setting_global;
    public static final int item_setting_main = R.layout.item_setting_main;
    public static final int license_item = R.layout.license_item;
    public static final int list_domain_item = R.layout.list_domain_item;
    public static final int list_header = R.layout.list_header;
    public static final int manage_space_activity = R.layout.manage_space_activity;
    public static final int mitm_warning_activity = R.layout.mitm_warning_activity;
    public static final int mitm_warning_dialog = R.layout.mitm_warning_dialog;
    public static final int mitm_warning_dialog_title = R.layout.mitm_warning_dialog_title;
    public static final int more_info = R.layout.more_info;
    public static final int override_billingprovider_interval_dialog = R.layout.override_billingprovider_interval_dialog;
    public static final int override_mmc_interval_dialog = R.layout.override_mmc_interval_dialog;
    public static final int override_update_check_interval_dialog = R.layout.override_update_check_interval_dialog;
    public static final int remove_warnings_dialog = R.layout.remove_warnings_dialog;
    public static final int savings_fragment = R.layout.savings_fragment;
    public static final int secure_wifi_new_features_dialog = R.layout.secure_wifi_new_features_dialog;
    public static final int secure_wifi_settings = R.layout.secure_wifi_settings;
    public static final int seekbar_preference = R.layout.seekbar_preference;
    public static final int settings = R.layout.settings;
    public static final int setup_wizard = R.layout.setup_wizard;
    public static final int setup_wizard_button = R.layout.setup_wizard_button;
    public static final int setup_wizard_input_field_and_label = R.layout.setup_wizard_input_field_and_label;
    public static final int simple_data_saver_activity = R.layout.simple_data_saver_activity;
    public static final int simple_safe_web_activity = R.layout.simple_safe_web_activity;
    public static final int simple_secure_wifi_activity = R.layout.simple_secure_wifi_activity;
    public static final int spinner_preference = R.layout.spinner_preference;
    public static final int statistics_fragment_dual = R.layout.statistics_fragment_dual;
    public static final int subscriptions_activity = R.layout.subscriptions_activity;
    public static final int survey_fragment = R.layout.survey_fragment;
    public static final int third_party_licenses = R.layout.third_party_licenses;
    public static final int top_savers_view = R.layout.top_savers_view;
    public static final int two_button_dialog = R.layout.two_button_dialog;
    public static final int unsecured_wifi_network_activity = R.layout.unsecured_wifi_network_activity;
    public static final int version_preference = R.layout.version_preference;
    public static final int warning_options = R.layout.warning_options;

    private LayoutRes() {
    }
}
