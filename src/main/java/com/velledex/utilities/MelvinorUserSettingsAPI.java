package com.velledex.utilities;

/**
 * The keys of the user settings as they appear in SharedPreferences and in the preference screens;
 * each is the key of the SettingKey of the same meaning.
 */
public final class MelvinorUserSettingsAPI {
    public static final String ENABLED = "enabled";
    public static final String DEBUG_MODE = "debug_mode";
    public static final String DUPLICATE_RESPONSE = "dup_response_detect";
    public static final String PREF_ENABLE_CHROME_DCP_CACHING = "enableChromeDCPCaching";
    public static final String PREF_MAX_KBPS = "maxkbps";
    public static final String PREF_OPTIMIZATION_LEVEL = "optimization_level";
    public static final String PREF_PER_SITE_SHOWING = "show_per_site";
    public static final String PREF_SAFE_DNS_LEVEL = "safe_dns_level";
    public static final String SAFE_DNS_LEVEL = PREF_SAFE_DNS_LEVEL;
    public static final String PREF_SERVER_REGION = "server_region";
    public static final String PREF_STATS_BY_APP = "statsByApp";
    public static final String PREF_USE_SAFE_DNS = "use_safe_dns";
    public static final String PREF_WIFI_PRIVACY = "wifi_privacy";
    public static final String WIFI_BONDING_PERCENT = "wifi_loadbal_percent";

    private MelvinorUserSettingsAPI() {
    }
}
