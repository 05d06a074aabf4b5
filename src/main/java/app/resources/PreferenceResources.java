package app.resources;

/** Preference screen (xml) ids of the app's resources, as aapt numbers them in R. */
public final class PreferenceResources {
    public static final int help = R.xml.help;
    public static final int more = R.xml.more;
    public static final int settings_block = R.xml.settings_block;
    public static final int settings_bond = R.xml.settings_bond;
    public static final int settings_optimize = R.xml.settings_optimize;
    public static final int settings_secure = R.xml.settings_secure;
    public static final int settings_ztna = R.xml.settings_ztna;
    public static final int settingsfragment = R.xml.settingsfragment;
    public static final int settingsfragment_limited = R.xml.settingsfragment_limited;
    public static final int simple_data_saver_preference_fragment = R.xml.simple_data_saver_preference_fragment;
    public static final int simple_safe_web_preference_fragment = R.xml.simple_safe_web_preference_fragment;
    public static final int simple_secure_wifi_preference_fragment = R.xml.simple_secure_wifi_preference_fragment;

    private PreferenceResources() {
    }
}
