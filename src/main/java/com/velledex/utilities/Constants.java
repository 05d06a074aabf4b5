/*
 * Shared constants for deep links, text placeholders, thread-name prefixes and YAML config file
 * names, plus a few static helpers built on them. The helpers pick per-OS YAML files through
 * Platform, list the YAML files in a fixed merge order, and lazily build route sets from the CIDR
 * strings and the virtual DNS address lists. They also map a Feature to a deep link and pull a
 * version number out of an OS string. A BlockingValue flag lets one thread mark setup as done with
 * setCreated while other threads wait on it with waitCreated.
 */
package com.velledex.utilities;

import com.velledex.net.CIDRUtils;

import app.settings.BlockingValue;
import app.settings.Converter2;
import app.settings.Feature;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constants {
    public static final String CRLF = "\r\n";
    public static final String CSW_THREAD_NAME_PREFIX = "CSW-";
    public static final String DEEP_LINK_HOST_DEVOPS = "devops";
    public static final String DEEP_LINK_HOST_FEATURESCREEN = "featurescreen";
    public static final String DEEP_LINK_HOST_SHARE_PROBLEM_REPORT = "sharepr";
    public static final String DEEP_LINK_HOST_TEST_MSISDN = "6770";
    public static final String DEEP_LINK_PATH_BLOCK = "/block";
    public static final String DEEP_LINK_PATH_BOND = "/bond";
    public static final String DEEP_LINK_PATH_HOME = "/home";
    public static final String DEEP_LINK_PATH_OPTIMIZE = "/optimize";
    public static final String DEEP_LINK_PATH_SECURE = "/secure";
    public static final String DEEP_LINK_PATH_ZTNA = "/ztna";
    public static final String DEEP_LINK_SCHEME_MELVINOR = "melvinor";
    public static final String DEFAULT_ROUTE_IPV4_CIDR = "0.0.0.0/0";
    public static final String DEFAULT_ROUTE_IPV6_CIDR = "2000::/3";
    public static final List<String> DNS_VIRTUAL_ADDRESSESv4;
    public static final List<String> DNS_VIRTUAL_ADDRESSESv6;
    /**
     * 64:ff9b::/96 is the well-known NAT64 prefix, where an IPv4 address fills the low 32 bits.
     */
    public static final String DNS64_PREFIX = "64:ff9b::/96";
    public static final Map<Feature, String> FEATURE_DEEP_LINK_MAP;
    public static final String KEY_TAB = "tab";
    public static final int MSISDN_SUFFIX_LENGTH = 4;
    public static final String OS_VERSION_REGEX = ".*?(\\d+(\\.\\d+)?(\\.\\d+)?).*";
    public static final String PATTERN_ALTCONNTYPE = "%%ALT_CONNTYPE%%";
    public static final String PATTERN_AOID = "%%AOID%%";
    public static final String PATTERN_APPNAME = "%%APPNAME%%";
    public static final String PATTERN_APPVERSION = "%%VERSION%%";
    public static final String PATTERN_BRAND = "%%BRAND%%";
    public static final String PATTERN_CARRIER = "%%CARRIER%%";
    public static final String PATTERN_CONNNAME = "%%CONNNAME%%";
    public static final String PATTERN_CONNTYPE = "%%CONNTYPE%%";
    public static final String PATTERN_DEVICENAME = "%%DEVICENAME%%";
    public static final String PATTERN_FEATURE = "%%FEATURE%%";
    public static final String PATTERN_FEATURES_ACTIVE_BAD_ADJECTIVE_LIST = "%%ACTIVE_BAD_ADJECTIVE_LIST%%";
    public static final String PATTERN_FEATURES_ACTIVE_BAD_NOUN_LIST = "%%ACTIVE_BAD_NOUN_LIST%%";
    public static final String PATTERN_FEATURES_ENABLED_VERB_LIST = "%%FEATURES_ENABLED_VERB_LIST%%";
    public static final String PATTERN_FEATURES_INACTIVE_ADJECTIVE_LIST = "%%INACTIVE_ADJECTIVE_LIST%%";
    public static final String PATTERN_FEATURES_INACTIVE_NOUN_LIST = "%%INACTIVE_NOUN_LIST%%";
    public static final String PATTERN_FEATURE_ADJECTIVE_LIST = "%%ADJECTIVE_VERB_LIST%%";
    public static final String PATTERN_FEATURE_NAME_BLOCK = "%%FEATURE_NAME_BLOCK%%";
    public static final String PATTERN_FEATURE_NAME_BOND = "%%FEATURE_NAME_BOND%%";
    public static final String PATTERN_FEATURE_NAME_OPTIMIZE = "%%FEATURE_NAME_OPTIMIZE%%";
    public static final String PATTERN_FEATURE_NAME_SECURE = "%%FEATURE_NAME_SECURE%%";
    public static final String PATTERN_FEATURE_NAME_ZTNA = "%%FEATURE_NAME_ZTNA%%";
    public static final String PATTERN_FEATURE_TITLE_BLOCK = "%%FEATURE_TITLE_BLOCK%%";
    public static final String PATTERN_FEATURE_TITLE_BOND = "%%FEATURE_TITLE_BOND%%";
    public static final String PATTERN_FEATURE_TITLE_OPTIMIZE = "%%FEATURE_TITLE_OPTIMIZE%%";
    public static final String PATTERN_FEATURE_TITLE_SECURE = "%%FEATURE_TITLE_SECURE%%";
    public static final String PATTERN_FEATURE_TITLE_ZTNA = "%%FEATURE_TITLE_ZTNA%%";
    public static final String PATTERN_FEATURE_VERB = "%%FEATUREVERB%%";
    public static final String PATTERN_FEATURE_VERB_LIST = "%%FEATURE_VERB_LIST%%";
    public static final String PATTERN_MSISDN_SUFFIX = "%%MSISDN_SUFFIX%%";
    public static final String PATTERN_PARTNER = "%%PARTNER%%";
    public static final String PATTERN_PRICE = "%%PRICE%%";
    public static final String PATTERN_PRIVACY_POLICY = "%%privacyPolicy%%";
    /**
     * The shared delimiter that opens and closes every PATTERN_ placeholder above.
     */
    public static final String PATTERN_QUOTE = "%%";
    public static final String PATTERN_SSID = "%%SSID%%";
    public static final String PATTERN_TERMS_CONDITIONS = "%%termsAndConditions%%";
    public static final String PROCHELPER_LIB_NAME = "mobo_prochelper_v2";
    public static final int PT_LOG_MAXLEN = 1024;
    /**
     * Both route sets stay null until their synchronized getter builds them on first call; after
     * that the same unmodifiable set is returned every time.
     */
    public static Set<CIDRUtils> ROUTES_DEFAULT = null;
    public static Set<CIDRUtils> ROUTES_DNS = null;
    public static final int STATSOURCE_INDEX_DISPLAYNAME = 1;
    public static final int STATSOURCE_INDEX_PKGNAME = 0;
    public static final String VALUE_ENABLED = "enable";
    public static final String VPN_THREAD_NAME_PREFIX = "VpnServer-";
    public static final String YAML_FILE_NAME_APP = "mobo_config_app.yml";
    public static final String YAML_FILE_NAME_APP_ANDROID = "mobo_config_app_android.yml";
    public static final String YAML_FILE_NAME_APP_IOS = "mobo_config_app_ios.yml";
    public static final String YAML_FILE_NAME_BASE = "mobo_config_base.yml";
    private static final String YAML_FILE_NAME_BASE_ANDROID = "mobo_config_base_android.yml";
    private static final String YAML_FILE_NAME_BASE_IOS = "mobo_config_base_ios.yml";
    private static final String YAML_FILE_NAME_BASE_WINDOWS = "mobo_config_base_windows.yml";
    public static final String YAML_FILE_NAME_LOCALIZATION = "mobo_config_base_localization.yml";
    private static final String YAML_FILE_NAME_LOCALIZATION_PT = "mobo_config_base_localization_pt.yml";
    private static final String YAML_FILE_NAME_MERGED = "mobo_config_merged.yml";
    private static final String YAML_FILE_NAME_MERGED_PT = "mobo_config_merged_pt.yml";
    public static final String YAML_FILE_NAME_MERGED_TEMP = "mobo_config_merged_temp.yml";
    public static final String YAML_FILE_NAME_PARTNER = "mobo_config_partner.yml";
    private static final String YAML_FILE_NAME_PARTNER_ANDROID = "mobo_config_partner_android.yml";
    private static final String YAML_FILE_NAME_PARTNER_IOS = "mobo_config_partner_ios.yml";
    public static final String YAML_FILE_NAME_PARTNER_VARIANT = "mobo_config.yml";
    private static String appId = null;
    /**
     * Starts as FALSE. setCreated flips it to TRUE, and waitCreated blocks on that change.
     */
    private static BlockingValue<Boolean> s_created = new BlockingValue<>(Boolean.FALSE);

    public static String getAppId() {
        return appId;
    }

    /**
     * Only ANDROID and the three concrete Apple values (IOS_ACTUAL, MAC_CATALYST, MAC_OS) map to a
     * file. Every other value, such as WINDOWS or CHROMEOS, throws IllegalStateException. IOS_ANY
     * and MAC_ANY also fail the debug assertion inside isAppleDevice.
     */
    public static String getAppYmlForOS(Platform.OperatingSystem operatingSystem) {
        if (Platform.OperatingSystem.ANDROID == operatingSystem) {
            return YAML_FILE_NAME_APP_ANDROID;
        }
        if (operatingSystem.isAppleDevice()) {
            return YAML_FILE_NAME_APP_IOS;
        }
        throw new IllegalStateException("Constants.getPartnerYmlForOS() os param must be Android or iOS");
    }

    /**
     * Same mapping as getAppYmlForOS, except that WINDOWS also has a base file. CHROMEOS still
     * throws.
     */
    public static String getBaseYmlForOS(Platform.OperatingSystem operatingSystem) {
        if (Platform.OperatingSystem.ANDROID == operatingSystem) {
            return YAML_FILE_NAME_BASE_ANDROID;
        }
        if (Platform.OperatingSystem.WINDOWS == operatingSystem) {
            return YAML_FILE_NAME_BASE_WINDOWS;
        }
        if (operatingSystem.isAppleDevice()) {
            return YAML_FILE_NAME_BASE_IOS;
        }
        throw new IllegalStateException("Constants.getBaseYmlForOS() os param must be Android or iOS");
    }

    /**
     * Synchronized so that concurrent first callers build the set only once. The LinkedHashSet
     * keeps IPv4 before IPv6. The checked UnknownHostException from CIDRUtils is rethrown as an
     * unchecked IllegalArgumentException.
     */
    public static synchronized Set<CIDRUtils> getDefaultRoutes() {
        if (ROUTES_DEFAULT == null) {
            try {
                ROUTES_DEFAULT = Collections.unmodifiableSet(new LinkedHashSet<CIDRUtils>() {
                    {
                        add(new CIDRUtils(Constants.DEFAULT_ROUTE_IPV4_CIDR));
                        add(new CIDRUtils(Constants.DEFAULT_ROUTE_IPV6_CIDR));
                    }
                });
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return ROUTES_DEFAULT;
    }

    public static synchronized Set<CIDRUtils> getDnsRoutes() {
        if (ROUTES_DNS == null) {
            try {
                ROUTES_DNS = Collections.unmodifiableSet(new LinkedHashSet<CIDRUtils>() {
                    {
                        for (String address : Constants.DNS_VIRTUAL_ADDRESSESv4) {
                            add(new CIDRUtils(address + "/32"));
                        }
                        for (String address : Constants.DNS_VIRTUAL_ADDRESSESv6) {
                            add(new CIDRUtils(address + "/128"));
                        }
                    }
                });
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return ROUTES_DNS;
    }

    public static String getFeatureScreenDeepLink(Feature feature) {
        return "melvinor://featurescreen" + FEATURE_DEEP_LINK_MAP.get(feature);
    }

    /**
     * The pattern is compiled again on every call. A string with no digit fails matches() and
     * yields "". Any string containing a digit matches, because both ends are wildcards.
     */
    public static String getOsVersionNumber(String osVersion) {
        Matcher matcher = Pattern.compile(OS_VERSION_REGEX).matcher(osVersion);
        if (!matcher.matches() || matcher.groupCount() <= 0) {
            return "";
        }
        try {
            return matcher.group(1);
        } catch (IndexOutOfBoundsException unused) {
            return "";
        }
    }

    public static String getPartnerYmlForOS(Platform.OperatingSystem operatingSystem) {
        if (Platform.OperatingSystem.ANDROID == operatingSystem) {
            return YAML_FILE_NAME_PARTNER_ANDROID;
        }
        if (operatingSystem.isAppleDevice()) {
            return YAML_FILE_NAME_PARTNER_IOS;
        }
        throw new IllegalStateException("Constants.getPartnerYmlForOS() os param must be Android or iOS");
    }

    /**
     * Only the generic base file is required; every per-OS, localization and partner file is
     * optional here.
     */
    public static String[] getRequiredYmls() {
        return new String[]{YAML_FILE_NAME_BASE};
    }

    /**
     * Builds the list from generic to specific: base, then localization (Portuguese or default),
     * then the OS base file, partner, the OS partner file, app, the OS app file, and the partner
     * variant last. Android without pt yields 8 names. Windows yields 6, since it has only a base
     * OS file. An OS with no match, such as CHROMEOS, yields 5.
     */
    public static String[] getYmlsFileNamesInMergeOrder(boolean usePtLocalization) {
        boolean isApple = Platform.isApple();
        ArrayList arrayList = new ArrayList();
        arrayList.add(YAML_FILE_NAME_BASE);
        if (usePtLocalization) {
            arrayList.add(YAML_FILE_NAME_LOCALIZATION_PT);
        } else {
            arrayList.add(YAML_FILE_NAME_LOCALIZATION);
        }
        if (isApple) {
            arrayList.add(YAML_FILE_NAME_BASE_IOS);
        } else if (Platform.isOS(Platform.OperatingSystem.ANDROID)) {
            arrayList.add(YAML_FILE_NAME_BASE_ANDROID);
        } else if (Platform.isOS(Platform.OperatingSystem.WINDOWS)) {
            arrayList.add(YAML_FILE_NAME_BASE_WINDOWS);
        }
        arrayList.add(YAML_FILE_NAME_PARTNER);
        if (isApple) {
            arrayList.add(YAML_FILE_NAME_PARTNER_IOS);
        } else if (Platform.isOS(Platform.OperatingSystem.ANDROID)) {
            arrayList.add(YAML_FILE_NAME_PARTNER_ANDROID);
        }
        arrayList.add(YAML_FILE_NAME_APP);
        if (isApple) {
            arrayList.add(YAML_FILE_NAME_APP_IOS);
        } else if (Platform.isOS(Platform.OperatingSystem.ANDROID)) {
            arrayList.add(YAML_FILE_NAME_APP_ANDROID);
        }
        arrayList.add(YAML_FILE_NAME_PARTNER_VARIANT);
        return (String[]) arrayList.toArray(new String[0]);
    }

    /**
     * Reads the flag's current value without waiting, unlike waitCreated.
     */
    public static boolean isCreated() {
        return s_created.getValue().booleanValue();
    }

    /**
     * Only threads whose names start with "VpnServer-" count, so a VPN thread created under
     * another name is not recognized.
     */
    public static boolean isVpnThread() {
        return Thread.currentThread().getName().startsWith(VPN_THREAD_NAME_PREFIX);
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setCreated() {
        s_created.setValue(Boolean.TRUE);
    }

    /**
     * This blocks until setCreated has been called, or until the wait given by timeoutMillis runs out
     * in BlockingValue.
     */
    public static void waitCreated(long timeoutMillis) throws InterruptedException {
        s_created.awaitValue(IdentityConverter.INSTANCE, timeoutMillis);
    }

    // Passes the created flag through unchanged, so the wait ends once it is true.
    static class IdentityConverter implements Converter2<Boolean, Boolean> {
        /**
         * A single shared instance is enough because the converter holds no state.
         */
        static final IdentityConverter INSTANCE = new IdentityConverter();

        IdentityConverter() {
        }

        @Override
        public Boolean func(Boolean bool) {
            identity(bool);
            return bool;
        }

        public Boolean identity(Boolean bool) {
            return bool;
        }
    }

    static {
        // Both lists are unmodifiable. They are the only input to getDnsRoutes, so adding an
        // address here adds a host route there.
        DNS_VIRTUAL_ADDRESSESv4 = Collections.unmodifiableList(Arrays.asList("1.2.3.4", "2.3.4.5"));
        DNS_VIRTUAL_ADDRESSESv6 = Collections.unmodifiableList(Arrays.asList("2606:4700:4700::1234", "2606:4700:4700::2345"));
        // The values repeat the DEEP_LINK_PATH_ constants. The map is a mutable anonymous HashMap
        // subclass, so entries added later at runtime would also change getFeatureScreenDeepLink.
        FEATURE_DEEP_LINK_MAP = new HashMap<Feature, String>() {
            {
                put(Feature.OPTIMIZE, "/optimize");
                put(Feature.ENCRYPT, "/secure");
                put(Feature.BOND, "/bond");
                put(Feature.BLOCK, "/block");
                put(Feature.ZTNA, "/ztna");
                put(Feature.HOME, "/home");
            }
        };
    }

    /**
     * Pairs with getYmlsFileNamesInMergeOrder: the same flag picks both the Portuguese
     * localization input and this merged output name.
     */
    public static String getMergedYmlFileName(boolean usePtLocalization) {
        if (usePtLocalization) {
            return YAML_FILE_NAME_MERGED_PT;
        }
        return YAML_FILE_NAME_MERGED;
    }

    /**
     * Events travel as ordinals and are decoded by fromOrdinal, so a constant's position is its
     * wire value. Inserting or reordering constants changes what every stored ordinal means.
     * UNKNOWN sits at ordinal 15 among 21 constants.
     */
    public enum ServiceEvent {
        CONNECTION_CHANGE,
        SETTINGS_CHANGE,
        CAPTIVE_PORTAL_CAPTIVE,
        CAPTIVE_PORTAL_LOGGED_IN,
        MMC_REGISTERED,
        LICENSES_CHANGE,
        SERVICE_CHANGE,
        APPS_CHANGED,
        DCP_CHANGE,
        APP_PERMISSIONS_CHANGE,
        UI_OPENED,
        POWER_SAVE_MODE_CHANGE,
        DOZE_MODE_CHANGE,
        INITIALIZATION,
        BACKGROUND_RESTRICTIONS_CHANGE,
        UNKNOWN,
        ESTABLISHING_VPN,
        SERVICE_STATE_UPDATE,
        DNS_PROVIDER_READY,
        LOCAL_SERVICES_RESPONSE,
        CLEAN_SERVICE_PLAN;

        /**
         * Any index outside 0 to 20, including negative ones, falls back to UNKNOWN instead of
         * throwing. For example, 21 and -1 both give UNKNOWN, and 20 gives CLEAN_SERVICE_PLAN.
         */
        public static ServiceEvent fromOrdinal(int ordinal) {
            try {
                return values()[ordinal];
            } catch (ArrayIndexOutOfBoundsException unused) {
                return UNKNOWN;
            }
        }
    }
}
