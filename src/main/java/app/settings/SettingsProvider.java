/*
 * Supplies the default value for each settings key. getSettingValue reads the current global
 * configuration from the config singleton on every call, then switches on the key to return a
 * Preference2. Fixed defaults come back as the shared constants declared at the top, so every key
 * mapped to the same constant gets the same instance. Config-derived, time-based and
 * platform-based defaults are built fresh for each call, mostly with Scope.DYNAMIC. Two instance
 * helpers derive composite values from the config: the optimization level and the set of enabled
 * bandwidth configs. The static resolveDnsServer looks up a single DNS server in the same
 * configuration.
 */
package app.settings;

import app.settings.Preference2.Scope;
import com.velledex.common.config.BandwidthManagementConfig;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.Platform;
import com.velledex.web.net.InetHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * using common.config.GlobalConfig for default prefs.
 */
public class SettingsProvider {

    /**
     * Shared default instances. They are returned by reference from many switch cases, so one
     * instance stands behind dozens of keys. They are built with the constructor that takes no
     * Scope, unlike the DYNAMIC values created per call further down.
     */
    public final static Preference2 EMPTY_STRING = new Preference2("");
    /**
     * The (String) cast picks the String constructor overload. A bare null literal could match
     * more than one reference-typed overload, such as the String and Set ones used in this class.
     */
    public final static Preference2 NULL_STRING = new Preference2((String) null);
    /**
     * The casts send each literal to a specific primitive overload. ZERO_INT and ZERO_LONG
     * therefore hold values of different types, even though both are zero. The same split applies
     * to MINUS_ONE_INT and MINUS_ONE_LONG.
     */
    public final static Preference2 ZERO_INT = new Preference2((int) 0);

    static {
        new Preference2(Integer.MIN_VALUE);
    }

    public final static Preference2 MINUS_ONE_INT = new Preference2((int) -1);
    public final static Preference2 ZERO_LONG = new Preference2((long) 0);
    public final static Preference2 MINUS_ONE_LONG = new Preference2((long) -1);
    public final static Preference2 FALSE_VALUE = new Preference2(false);
    public final static Preference2 TRUE_VALUE = new Preference2(true);
    public final static Preference2 EMPTY_SET = new Preference2(new HashSet());
    public final static Preference2 NINE_INT = new Preference2(9);
    /**
     * ZERO_TIME is an alias, not a separate object. The timestamp keys that return it receive the
     * same instance as the keys that return ZERO_LONG.
     */
    public final static Preference2 ZERO_TIME = ZERO_LONG;
    /**
     * Double-brace initialization creates an anonymous HashSet subclass whose initializer adds the
     * single route. Unlike the other constants, it carries Scope.DYNAMIC. The DNS64_ROUTES case
     * returns this one instance.
     */
    public final static Preference2 DNS64_ROUTES = new Preference2(Scope.DYNAMIC,
            new HashSet<String>() {{
                add("64:ff9b::/96"); // NAT64-Well Known Prefix
            }});

    /**
     * Source of "now" for the check-time defaults. Those defaults are computed at lookup time, so
     * two lookups of the same key can return different values. LAST_SHUTDOWN_TIMESTAMP reads
     * System.currentTimeMillis directly instead of using this clock.
     */
    public final TimeSource clock = new SystemClock2();

    /**
     * Returns the resolved preference of the specified setting, or null if
     * the setting does not have a resolved default.
     */
    public Preference2 getSettingValue(SettingKey key) {
        // Fetched once at the start of every call, so config-derived defaults reflect the
        // configuration as it stands at lookup time. Several cases below fetch the global config
        // again through the singleton instead of using c.
        GlobalConfig c = MoboConfigInstance.get().getGlobal();
        // Switching on an enum reference throws NullPointerException when key is null, so a null
        // key never reaches the default branch.
        switch (key) {
            case SAVE_TO_SDCARD:
                // DYNAMIC cases like this one wrap a config field in a new Preference2 on each
                // call. Changing the config changes the default seen by the next lookup.
                return new Preference2(Scope.DYNAMIC, c.isSaveToSdCard());
            case MMC_AGENT_GUID:
                return EMPTY_STRING;
            case MMC_OWNER_GUID:
                return new Preference2(Scope.DYNAMIC, c.getManagementConsoleOwnerGuid());
            case ALLOW_DISABLE:
                return FALSE_VALUE;
            case PROXY_USE_GLOBALPROXY:
                return TRUE_VALUE;
            case PROXY_STATE:
                return ZERO_INT;
            case CACHE_CLEAR_FLAG:
                return FALSE_VALUE;
            case DEVELOPER_MODE:
                // full developer mode by default when debugging
                if (Asserts.isDebug()) {
                    // NINE_INT and ZERO_INT are plain shared constants. The choice depends only on
                    // the debug check made at lookup time, not on any config field.
                    return NINE_INT;
                } else {
                    return ZERO_INT;
                }
            case DEVMODE_ASSERT_CRASH:
                return FALSE_VALUE;
            case CACHE_PERCENT:
                // CACHE_PERCENT keeps the config value in its own type. CACHE_PERCENTAGE_NEW reads
                // the same field but stores it as a string.
                return new Preference2(Scope.DYNAMIC, c.getDynamicCacheTotalSizePercentDefault());
            case WHITELIST_ALTERNATE:
                return EMPTY_SET;
            case STATS_MONTHLY_STATS_UPDATE:
                return ZERO_LONG;
            case WHITELIST_CHECKBOX:
                return FALSE_VALUE;
            case WHITELIST_SHOWN:
                return FALSE_VALUE;
            case ENABLE_ON_REBOOT:
                return new Preference2(Scope.DYNAMIC, c.isEnableOnReboot());
            case EULA_NAVIGATED:
                return FALSE_VALUE;
            case EULA_NOTIFICATION_SHOWN:
                return ZERO_INT;
            case EULA_SHOWN_TIME:
                return ZERO_LONG;
            case EULA_STATE:
                return ZERO_INT;
            case GUI_NOTIFICATION_ICON_SHOW:
                return new Preference2(Scope.DYNAMIC, c.isShowNotificationBar());
            case MMC_CLIENT_DISABLED:
                return FALSE_VALUE;
            case STATS_POST_USAGE:
                return new Preference2(Scope.DYNAMIC, c.isPostUsageStatsDefault());
            case STATUSCHECK_TIME:
                // STATUSCHECK_TIME, SOFTWAREUPDATECHECK_TIME and CLIENTENABLEDCHECK_TIME default
                // to the current clock reading, without a Scope argument. PROBLEMREPORTCHECK_TIME
                // reads the same clock but passes Scope.DYNAMIC.
                return new Preference2(clock.getTimeMillis());
            case SOFTWAREUPDATECHECK_TIME:
                return new Preference2(clock.getTimeMillis());
            case CLIENTENABLEDCHECK_TIME:
                return new Preference2(clock.getTimeMillis());
            case AUTOUPDATE_ENABLED:
                return new Preference2(Scope.DYNAMIC, c.isAutoUpdate());
            case PREVIOUS_APP_VERSION:
                return NULL_STRING;
            case APP_VERSION:
                return NULL_STRING;
            case DCP_POLLING_ENABLED:
                return FALSE_VALUE;
            case AOID:
                return MINUS_ONE_LONG;
            case PR_EMAIL:
                return EMPTY_STRING;
            case CCPA_EMAIL:
                return EMPTY_STRING;
            case PROBLEMREPORTCHECK_TIME:
                return new Preference2(Scope.DYNAMIC, clock.getTimeMillis());
            case THROTTLING_WIFI_VIDEO:
                return new Preference2(Scope.DYNAMIC, c.isWifiVideoThrottlingEnabled());
            case UNEXPECTED_INITIALIZATION_TIMES:
                return EMPTY_SET;
            case DISABLED_EXCESSIVE_RESTARTS:
                return FALSE_VALUE;
            case LAST_SHUTDOWN_TIMESTAMP:
                // Uses the system time directly rather than the clock field. A fresh DYNAMIC value
                // is created per lookup, e.g. two lookups a second apart differ by about 1000 ms.
                return new Preference2(Scope.DYNAMIC, System.currentTimeMillis());
            case LAST_SHUTDOWN_PID:
                return ZERO_INT;
            case SHUTDOWN_TIMES:
                return EMPTY_SET;
            case LAST_RESTART_TIMESTAMP:
                return ZERO_LONG;
            case NOT_RUNNING_SINCE_TIMESTAMP:
                return MINUS_ONE_LONG;
            case LICENSE_ACTIVE:
                return new Preference2(Scope.DYNAMIC, c.getLicenseActive());
            case PRODUCT_UPDATE_TIME:
                return ZERO_LONG;
            case LICENSE_UPDATE_TIME:
                return ZERO_LONG;
            case INTRO_NEW_FEATURES:
                return FALSE_VALUE;
            case SHOW_WELCOME_DIALOG:
                return FALSE_VALUE;
            case TETHERING_DISALLOWED:
                return FALSE_VALUE;
            case PURCHASE_TO_MMC_STATE_KNOWN:
                return TRUE_VALUE;
            case NETWORK_OPERATOR:
                return EMPTY_STRING;
            case PAUSE_APP:
                return NULL_STRING;
            case DUPLICATE_RESPONSE:
                return new Preference2(Scope.DYNAMIC, c.isDuplicateResponseDetection());
            case CHROME_DCP_CACHING_ENABLE:
                return new Preference2(Scope.DYNAMIC, c.isEnableChromeDataCompressionProxyCaching());
            case ENABLED:
                return new Preference2(Scope.DYNAMIC, c.isEnabledDefault());
            case WIFI_PRIVACY:
                // WIFI_PRIVACY follows only the secure feature flag. FEATURE_OVERRIDE_SECURE
                // further down also turns true when isWifiPrivacy is set.
                return new Preference2(Scope.DYNAMIC, c.getFeature().isSecureEnabled());
            case AUTO_SECURE_WIFIS:
                return TRUE_VALUE;
            case MANUAL_MODE_CAN_GET_SSIDS:
                return FALSE_VALUE;
            case THROTTLING_MAX_KBPS:
                return new Preference2(Scope.DYNAMIC, c.getMaxKbps());
            case LOG_LEVEL:
                return new Preference2(Scope.DYNAMIC, c.getLogLevel());
            case DCP_SERVER_REGION:
                return new Preference2(Scope.DYNAMIC, c.getServerRegion());
            case OPTIMIZATION_LEVEL:
                // getOptimizationLevel yields "0" whenever the optimize feature is off, whatever
                // level is configured. DATA_SAVINGS_LEVEL_UI uses the same helper.
                return new Preference2(Scope.DYNAMIC, getOptimizationLevel(c));
            case OPTIMIZATION_ROAMING_ONLY:
                // This config-derived default is built without Scope.DYNAMIC, unlike most
                // config-backed cases.
                return new Preference2(c.getOptimizeConfig().isRoamingOnly());
            case DNS_USE_SAFE_DNS:
                // Safe DNS defaults to on only when three flags hold together. DNS must be
                // enabled, DNS must be available, and the block feature must be on. For example,
                // enabled and available with the block feature off gives false.
                return new Preference2(Scope.DYNAMIC, c.getDns().isEnabled() && c.getDns().isAvailable() &&
                        c.getFeature().isBlockEnabled());
            case DNS_SAFE_DNS_LEVEL:
                return new Preference2(Scope.DYNAMIC, c.getDns().getDefaultEntry());
            case DNS_CUSTOM_TYPE:
                // DNS_CUSTOM_TYPE reads the same default entry as DNS_SAFE_DNS_LEVEL above, so
                // both keys start with the same value.
                return new Preference2(Scope.DYNAMIC, c.getDns().getDefaultEntry());
            case DNS_PREVENT_DOT:
                return FALSE_VALUE;
            case EXTERNAL_IP:
                return EMPTY_STRING;
            case DNS_PAUSE4DOT:
                return FALSE_VALUE;
            case DEBUG_MODE:
                return new Preference2(Scope.DYNAMIC, c.getDebugMode());
            case GUI_PER_SITE_SHOWING:
                return new Preference2(Scope.DYNAMIC, c.isPerSiteShowing());
            case STASHED_ACTIVATION_GROUP:
                return EMPTY_STRING;
            case DNS_METHOD:
                return new Preference2(Scope.DYNAMIC, c.getDns().getMethod());
            case DNS_EXPLICIT:
                return FALSE_VALUE;
            case HASVPN:
                // HASVPN depends only on the operating system check: true on Windows, false on
                // every other platform.
                if (Platform.isOS(Platform.OperatingSystem.WINDOWS)) {
                    return TRUE_VALUE;
                }
                return FALSE_VALUE;
            case STATS_BY_APP:
                return new Preference2(Scope.DYNAMIC, c.isUseProcReader());
            case DCP_MAX_SERVER_QUOTA:
                return ZERO_LONG;
            case SERVER_QUOTA_EXPIRATION_DATE:
                // The value equals ZERO_LONG's, but this case creates a new DYNAMIC preference on
                // each call instead of returning the shared constant.
                return new Preference2(Scope.DYNAMIC, (long) 0);
            case SECURE_WIFI_DOWN_ACTIVITY_SHOWN:
                return FALSE_VALUE;
            case ACTIVATE_SECURE_WIFI_PURCHASING:
                return new Preference2(c.isActivateValroVoPurchasing());
            case USER_BLOCKED_DOMAINS:
                return EMPTY_SET;
            case BLACKLIST_ENABLED:
                // Blacklisting defaults to on only when the blacklist config is enabled, the block
                // feature is on and the blacklist config is available. Any one of the three being
                // false gives false.
                return new Preference2(Scope.DYNAMIC, c.getBlacklistConfig().isEnabled() &&
                        c.getFeature().isBlockEnabled() && c.getBlacklistConfig().isAvailable());
            case BLACKLIST_LEVEL:
                return new Preference2(Scope.DYNAMIC, c.getBlacklistConfig().getBlacklistCategory());
            case WIFI_NETWORKS_TO_SECURE:
                return new Preference2(Scope.DYNAMIC, c.getNetworksToSecureLevel());
            case CACHE_PERCENTAGE_NEW:
                // String concatenation turns the numeric default into text. For example, 25
                // becomes "25", unlike CACHE_PERCENT, which keeps the raw value.
                return new Preference2("" + c.getDynamicCacheTotalSizePercentDefault());
            case UPGRADE_TO_BLACKLIST:
                return FALSE_VALUE;
            case DATA_SAVINGS_LEVEL_UI:
                return new Preference2(Scope.DYNAMIC, getOptimizationLevel(c));
            case CLEAR_BLOCKED_SITES:
                return FALSE_VALUE;
            case COPY_APPDATA:
                return FALSE_VALUE;
            case SHOW_PREFS:
                return new Preference2(Scope.DYNAMIC, "show me the prefs!");
            case SECURITY_DIALOG_SHOWN:
                return FALSE_VALUE;
            case BOKU_KEY:
                return EMPTY_STRING;
            case LICENSES_SERVER_REACHABLE:
                return FALSE_VALUE;
            case LAST_REACHED_LICENSES_SERVER:
                return ZERO_LONG;
            case ALLOW_WIFI_COMPRESSION:
                return new Preference2(Scope.DYNAMIC, c.getAllowWifiCompression());
            case THROW_RUNTIME_EXCEPTION:
                return FALSE_VALUE;
            case DATA_WHITELIST_CONFIG_HASH:
                return new Preference2(Scope.DYNAMIC, c.getDataWhitelistConfigHashCode());
            case CLEAR_MAX_KBPS:
                return FALSE_VALUE;
            case ENABLED_BANDWIDTH_MANAGEMENT_CONFIGS:
                // Delegates to getEnabledBandwidthConfigs. That helper returns a new DYNAMIC set,
                // which is empty when nothing is enabled.
                return getEnabledBandwidthConfigs(c);
            case THROTTLING_MAX_KBPS_OVERRIDE:
                return EMPTY_STRING;
            case READ_PHONE_STATE_PROMPTED:
                return FALSE_VALUE;
            case READ_PHONE_STATE_PERMISSION_PROMPT_MILLS:
                return ZERO_LONG;
            case ACCESS_FINE_LOCATION_PROMPTED:
                return FALSE_VALUE;
            case ACCESS_BACKGROUND_LOCATION_PROMPTED:
                return FALSE_VALUE;
            case ACCESS_COARSE_LOCATION_PROMPTED:
                return FALSE_VALUE;
            case ACTIVITY_RECOGNITION_PERMISSION_PROMPTED:
                return FALSE_VALUE;
            case RESUBSCRIBE:
                return FALSE_VALUE;
            case FCM_TOKEN:
                return EMPTY_STRING;
            case VPN_REVOKED:
                return FALSE_VALUE;
            case SDK_OTHER_VPN_RUNNING:
                return FALSE_VALUE;
            case SSID:
                return NULL_STRING;
            case LAST_SECURE_WIFI_SINGLE_EXPIRATION_CHECKED:
                return MINUS_ONE_LONG;
            case LAST_SECURE_WIFI_SUB_EXPIRATION_CHECKED:
                return MINUS_ONE_LONG;
            case WIFI_LOADBAL_ENABLED:
                // Load balancing defaults to on only if the bonding config enables it and the bond
                // feature flag is on.
                return new Preference2(Scope.DYNAMIC, c.getWifiBonding().isLBenabled() && c.getFeature().isBondEnabled());
            case WIFI_LOADBAL_PERCENT:
                // The percentage is stored as a string. For example, a configured 50 yields "50".
                return new Preference2(Scope.DYNAMIC, Integer.toString(c.getWifiBonding().getLBpercent()));
            case WIFI_RSSI_AUTOSWITCH:
                return new Preference2(Scope.DYNAMIC, c.getWifiBonding().isEnableQualityAutoswitch());
            case BOND_SWITCH_RESETHANDLERS:
                return new Preference2(Scope.DYNAMIC, c.getWifiBonding().isResetHandlersOnSwitch());
            case EVENT_NOTIFICATION_LISTENERS:
                return EMPTY_SET;
            case BLOCKED_TRAFFIC_PENDING_NOTIFICATIONS:
                return EMPTY_SET;
            case PAUSED_DISALLOWED_SIM:
                return FALSE_VALUE;
            case VPN_USER_CANCELLED:
                return FALSE_VALUE;
            case UPDATE_NOTIFICATION_DISMISS_TIMES:
                return ZERO_INT;
            case LAST_UPDATE_NOTIFICATION_SHOWN_TIME:
                return ZERO_LONG;
            case UPDATE_NOTIFICATION_INTERVAL_TIME_MILLIS:
                return new Preference2(Scope.DYNAMIC, c.getUpdateNotificationIntervalTime());
            case LATEST_VERSION_AVAILABLE:
                // Defaults to the version Platform reports for the running build.
                return new Preference2(Scope.DYNAMIC, Platform.getCurrentVersion());
            case PERM_PROMPTED:
                return FALSE_VALUE;
            case DETECT_USER_ACTIVITY:
                // This and several later cases read the global config again through the singleton
                // rather than the c fetched at the top of the method.
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().isEnableActivityDetection());
            case FAST_ACTIVITY_IGNORES_RESPONSIVE_WIFI:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getWifiBonding().isFastActivityIgnoresResponsiveWifi());
            case MMC_ADDRESS:
                return new Preference2(Scope.DYNAMIC, c.getMmcConfig().getHostAddr());
            case DOWNLOAD_URL:
                return new Preference2(Scope.DYNAMIC, c.getDownloadUrl());
            case ADMIN_URL:
                // ADMIN_URL reads the same management-console host address as MMC_ADDRESS, so both
                // keys share a default.
                return new Preference2(Scope.DYNAMIC, c.getMmcConfig().getHostAddr());
            case PROBLEM_REPORT_SSL:
                return new Preference2(Scope.DYNAMIC, c.getProblemReportSSL());
            case BILLING_METHOD:
                return NULL_STRING;
            case FORWARD_ALL_CELLULAR_TRAFFIC:
                return new Preference2(Scope.DYNAMIC, c.isForwardAllCellularTraffic());
            case FREE_PERIOD:
                // Config-derived but built without Scope.DYNAMIC.
                return new Preference2(c.getFreePeriod());
            case FREE_PERIOD_EXPIRATION:
                return EMPTY_STRING;
            case RESTRICT_NETWORK_ENABLED:
                // Tests only for presence. A non-null app whitelist or a non-null host regex
                // yields the shared TRUE_VALUE, even if that list is empty. When both are null,
                // the result is FALSE_VALUE. These are the plain constants, not DYNAMIC values.
                return c.getRestrictNetworkConfig().getAppWhitelist() != null || c.getRestrictNetworkConfig().getHostWhitelistRegex() != null
                        ? TRUE_VALUE : FALSE_VALUE;
            case FREE_PERIOD_DIALOG_SHOWN:
                return FALSE_VALUE;
            case PROTECT_SECURE_WIFIS:
                return new Preference2(Scope.DYNAMIC, c.isProtectSecureWifis());
            case AUTO_WHITELIST_SECURE_WIFIS:
                // True if either of two independent config flags is set: auto-whitelisting of
                // secure Wi-Fi or auto-secure in the SSID settings.
                return new Preference2(Scope.DYNAMIC, c.isAutoWhitelistSecureWifis() || c.getSsidSettingsConfig().isAutoSecureEnabled());
            case SWF_TEMPORARILY_DISABLED_FOR_SSID:
                return FALSE_VALUE;
            case UNEXPECTED_SHUTDOWN_REASON:
                return EMPTY_STRING;
            case LICENSES_TO_RESUBSCRIBE:
                return EMPTY_SET;
            case RESUBSCRIBE_TIME:
                return ZERO_LONG;
            case RESUBSCRIBE_COMM_ERROR:
                return FALSE_VALUE;
            case WIFI_CACHING:
                return new Preference2(Scope.DYNAMIC, c.isWifiCaching());
            case BACKGROUND_EXECUTION_LIMITS_DETECTED:
                return FALSE_VALUE;
            case BACKGROUND_EXECUTION_LIMITS_MMC_REPORTED:
                return FALSE_VALUE;
            case MMC_REQUEST_INTERVAL:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getManagementConsoleRequestInterval());
            case MMC_REQUEST_INTERVAL_OVERRIDDEN:
                return FALSE_VALUE;
            case NEVER_ASK_READ_PHONE_STATE_PERMISSION:
                return FALSE_VALUE;
            case NEVER_ASK_PERMISSIONS_SET:
                return EMPTY_SET;
            case HAS_PROMPTED_PERMISSIONS_SET:
                return EMPTY_SET;
            case PARTNER:
                return EMPTY_STRING;
            case BILLING_PROVIDER_INITIALIZED_LICENSES:
                return EMPTY_SET;
            case CRASH_DEBUG:
                return ZERO_INT;
            case SMF_ISACTIVEUSER_TIMESTAMP:
                return MINUS_ONE_LONG;
            case SMF_ISACTIVEUSER:
                return FALSE_VALUE;
            case SMF_CLIENT_ERROR_ERROR_CODE:
                return ZERO_INT;
            case SMF_CLIENT_ERROR_REQUEST_CODE:
                return ZERO_INT;
            case SMF_CLIENT_TMO_NON_XP:
                return FALSE_VALUE;
            case SMF_SUBINFO_SUBID:
                return EMPTY_STRING;
            case SMF_SUBINFO_BRAND:
                return EMPTY_STRING;
            case SMF_SUBINFO_ACCT_STATUS:
                return EMPTY_STRING;
            case SMF_SUBINFO_STATUS:
                return EMPTY_STRING;
            case SMF_SUBINFO_ACCT_TYPE:
                return EMPTY_STRING;
            case SMF_SUBINFO_ACCT_SUB_TYPE:
                return EMPTY_STRING;
            case SMF_SUBINFO_XP_STATUS:
                return EMPTY_STRING;
            case SMF_SUBINFO_CACHED_ERROR_MESSAGE:
                return EMPTY_STRING;
            case SMF_SUBINFO_UPDATE_TIME_MILLS:
                return ZERO_LONG;
            case DISABLED_BILLING_METHODS:
                return EMPTY_SET;
            case DISH_SUBSCRIBER_ID:
                return EMPTY_STRING;
            case DISH_SUBSCRIBER_LINE_ID:
                return EMPTY_STRING;
            case DISH_CARRIER_STATUS:
                // DISH_CARRIER_STATUS and DISH_SUBSCRIBER_STATUS build a new -1 preference per
                // call rather than returning MINUS_ONE_INT.
                return new Preference2(-1);
            case DISH_SUBSCRIBER_STATUS:
                return new Preference2(-1);
            case DISH_REFRESH_TIME:
                return ZERO_LONG;
            case SOFTWAREUPDATEMGR_INTERVAL:
                return ZERO_LONG;
            case MITM_DETECTION:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getMitmConfig().isVerifyMITM());
            case MITM_SIMULATE:
                return FALSE_VALUE;
            case ETP_BROWSER_ONLY_MODE:
                return FALSE_VALUE;
            case ETP_FORCE_PROXY_PROBE_FAIL:
                return FALSE_VALUE;
            case TRACE_DUMP:
                return FALSE_VALUE;
            case SERVICE_PLAN_VERIFY_START_TIME:
                return ZERO_LONG;
            case SERVICE_PLAN_VERIFY_DATE:
                return ZERO_TIME;
            case LAST_LICENSE_CHECK_TIME:
                return ZERO_TIME;
            case LAST_NETWORK_TYPE:
                // A -1 default with DYNAMIC scope, built fresh, unlike the shared MINUS_ONE_INT.
                return new Preference2(Scope.DYNAMIC, -1);
            case EMBEDDED_YML_FILENAME:
                // A fixed file name, but wrapped as DYNAMIC rather than as a shared constant.
                return new Preference2(Scope.DYNAMIC, "mobo_config.yml");
            case BSSID:
                return NULL_STRING;
            case NETWORK_ACCESS_POINT_ID:
                return ZERO_LONG;
            case TRACE_PACKETS:
                return FALSE_VALUE;
            case DOUBLE_TAP:
                // Double-tap defaults to on only when the bonding config enables it and the bond
                // feature flag is on.
                return new Preference2(Scope.DYNAMIC,
                        MoboConfigInstance.get().getGlobal().getWifiBonding().isDoubleTap() && c.getFeature().isBondEnabled());
            case DOUBLE_TAP_MINRSSI:
                // The minimum RSSI is stored as a string through Integer.toString, e.g. -70
                // becomes "-70".
                return new Preference2(Scope.DYNAMIC, Integer.toString(MoboConfigInstance.get().getGlobal().getWifiBonding().getDTminRssi()));
            case DOUBLE_TAP_GOOD_WIFI_CONNECTIONS_THRESHOLD:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getWifiBonding().getGoodWifiConnectionsThreshold());
            case DOUBLE_TAP_GOOD_WIFI_READS_THRESHOLD:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getWifiBonding().getGoodWifiReadsThreshold());
            case TRACK_DEAD_ZONES:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getWifiBonding().isTrackDeadZones());
            case UPGRADE_SERVICE_PLAN_FIX:
                return FALSE_VALUE;
            case DEVOPTION_OVERLAY_ENABLED:
                return FALSE_VALUE;
            case SHOW_BANDWIDTH_OVERLAY:
                // Same debug check as DEVELOPER_MODE. Debug runs show the overlay by default,
                // other runs do not.
                return Asserts.isDebug() ? TRUE_VALUE : FALSE_VALUE;
            case CLEANED_SERVICE_PLANS:
                return FALSE_VALUE;
            case WIFI_LOADBAL_WIFITHRESHOLD_STRING:
                return EMPTY_STRING;
            case WIFI_LOADBAL_WIFITHRESHOLD:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getWifiBonding().getLBwifiThreshold());
            case WIFI_LOADBAL_ROAMING:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getWifiBonding().isLBRoaming());
            case USER_HAS_BEEN_PROMPTED_FOR_READ_PHONE_STATE_PERM:
                return FALSE_VALUE;
            case READ_PHONE_STATE_LAST_PROMPT_AT_MILLIS:
                return ZERO_LONG;
            case AGENT_NAI:
                return EMPTY_STRING;
            case SOC_VERIFY_DATE:
                return ZERO_LONG;
            case SOC_FALLBACK_USED:
                return FALSE_VALUE;
            case SOC_COMPLIMENTARY_END_DATE:
                return ZERO_LONG;
            case TEST_OTHER_SOC_STATUS:
                return FALSE_VALUE;
            case TEST_INACTIVE_AGENT_STATUS:
                return FALSE_VALUE;
            case SIMULATE_SMF_GET_FEATURE_FAILURE:
                return FALSE_VALUE;
            case SIMULATE_SMF_GET_FEATURE_RETURN_EMPTY:
                return FALSE_VALUE;
            case SIMULATE_SMF_GET_SUB_DAT_TOKEN_EXPIRATION:
                return FALSE_VALUE;
            case SIMULATE_SMF_GET_SUBSCRIBER_FAILURE:
                return FALSE_VALUE;
            case SIMULATE_SMF_GET_SUBSCRIBER_EXCEPTION:
                return EMPTY_STRING;
            case PLACE_SHIFTING:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().isPlaceShifting());
            case ACTIVATION_EMAIL_SENT:
                return FALSE_VALUE;
            case AGENT_UTIL_TASK_RESULT_QUEUE:
                return NULL_STRING;
            case SETUP_WIFI_STATE_IGNORED:
                return FALSE_VALUE;
            case MMC_WAITING_FOR_REGISTRATION:
                return FALSE_VALUE;
            case UNAVAILABLE_SOCS:
                return EMPTY_SET;
            case REDUCED_BILLING_PROVIDER_CHECK:
                return FALSE_VALUE;
            case HAS_USED_FREE_TRIAL:
                return FALSE_VALUE;
            case UI_SHOW_SAVERS:
                return TRUE_VALUE;
            case BOOST_OPEN_WIFI_SSID:
                return EMPTY_STRING;
            case BOOST_OPEN_WIFI_NOTIFICATION_TIME:
                return ZERO_LONG;
            case NOTIFY_OPEN_WIFI:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getOpenWifiDetectionConfig().isEnabled());
            case LAST_PROTECTED_WIFI_SSID:
                return EMPTY_STRING;
            case LAST_PROTECTED_WIFI_TIME:
                return ZERO_LONG;
            case AUTO_EXCLUDED_APPS:
                return EMPTY_SET;
            case OPTIMIZE_OPTED_IN:
                return FALSE_VALUE;
            case LAST_PR_RESULT:
                return EMPTY_STRING;
            case SSID_AUTO_SECURE_BLACKLIST:
                return new Preference2(Scope.DYNAMIC, c.getSsidSettingsConfig().getAutoSecureBlacklist());
            case WIFI_BONDING_POLICY:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getWifiBonding().getPolicy());
            case LOAD_BALANCE_THROTTLED_REQUESTS:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getWifiBonding().isLoadBalanceThrottledRequests());
            case BOND_KEEP_VPN_ON_CELLULAR:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getWifiBonding().isKeepVpnRunningOnCellular());
            case SHOW_BOND_NOTIFICATIONS:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getWifiBonding().isShowBondNotifications());
            case SSID_AUTO_SECURE_WHITELIST:
                return new Preference2(Scope.DYNAMIC, c.getSsidSettingsConfig().getAutoSecureWhitelist());
            case DEVICE_GUID:
                return NULL_STRING;
            case DEVICE_GUID_TYPE:
                return NULL_STRING;
            case DEVICE_NAME:
                return NULL_STRING;
            case APP_BUNDLE_ID:
                return NULL_STRING;
            case APP_DISPLAY_NAME:
                return NULL_STRING;
            case SDK_VERSION:
                return NULL_STRING;
            case DISABLE_MMC_REPORTING:
                return FALSE_VALUE;
            case SIMULATE_PROVIDER_SUBSCRIPTION_RETRY:
                return FALSE_VALUE;
            case LAST_NETWORK_CHANGE_TIME:
                return ZERO_LONG;
            case LAST_LICENSE_RESTORE_ATTEMPT_TIME:
                return ZERO_LONG;
            case BP_QUERY_INTERVAL:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getBillingConfig().getMinProviderQueryInterval());
            case BP_QUERY_INTERVAL_OVERRIDDEN:
                return FALSE_VALUE;
            case BILLING_SUB_GRACE_PERIOD_MS:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getBillingConfig().getSubExpirationGracePeriodMS());
            case ITUNES_SUB_GRACE_PERIOD_MS:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getBillingConfig().getItunesSubExpirationGracePeriodMS());
            case GRACE_PERIOD_OVERRIDDEN:
                return FALSE_VALUE;
            case SIMULATE_VALIDATION_ERROR:
                return FALSE_VALUE;
            case SIMULATE_TOO_MANY_UNEXPECTEDINITS:
                return FALSE_VALUE;
            case PREVENT_DISABLE_ON_TOO_MANY_UNEXPECTEDINITS:
                return FALSE_VALUE;
            case SERVICE_MANAGER_STATE_INITIALIZED:
                return FALSE_VALUE;
            case FORCE_GET_MMC_MESSAGES:
                return FALSE_VALUE;
            case BILLING_SIMULATE_SOC:
                return FALSE_VALUE;
            case STATS_ENABLED:
                return new Preference2(Scope.DYNAMIC, c.getStatsEnabled());
            case FINE_LOCATION_PERMISSION_DENIED:
                return FALSE_VALUE;
            case COARSE_LOCATION_PERMISSION_DENIED:
                return FALSE_VALUE;
            case LAST_UNLICENSED_PROMPT_MILLS:
                return ZERO_LONG;
            case UNLICENSED_PROMPT_TEST:
                return FALSE_VALUE;
            case FORCE_UPDATE_LICENSE:
                return FALSE_VALUE;
            case LAST_LOCATION_PERMISSION_PROMPT_MILLS:
                return ZERO_LONG;
            case CONNPOLLER_ALARM_INTERVAL:
                return new Preference2(Scope.DYNAMIC, MoboConfigInstance.get().getGlobal().getConnPollerAlarmInterval());
            case NETWORK_TRAFFIC_REDIRECTING_STATE:
                // Stores the enum constant's name, "STOPPED", as a string rather than the enum
                // value itself.
                return new Preference2(Scope.DYNAMIC, NetworkTrafficRedirectingState.STOPPED.name());
            case IS_WIFI_PRIVACY_ON:
                // A false default with DYNAMIC scope, created per call instead of reusing
                // FALSE_VALUE.
                return new Preference2(Scope.DYNAMIC, false);
            case DISABLE_PORT_BLOCKING:
                return FALSE_VALUE;
            case SCHEDULED_SURVEY_REMINDERS_NOTIFICATION_ID:
                return EMPTY_SET;
            case SCHEDULED_SURVEY_REMINDERS_ID:
                return EMPTY_SET;
            case SCHEDULED_UPGRADE_REMINDERS_NOTIFICATION_ID:
                return EMPTY_SET;
            case SCHEDULED_UPGRADE_REMINDERS_ID:
                return EMPTY_SET;
            case SURVEY_COMPLETED:
                return EMPTY_SET;
            case OVERRIDE_SURVEY_REMINDER_SCHEDULES:
                return FALSE_VALUE;
            case OVERRIDE_UPGRADE_REMINDER_SCHEDULES:
                return FALSE_VALUE;
            case OVERRIDE_GENERIC_REMINDER_SCHEDULES:
                return FALSE_VALUE;
            case ACTIVATE_ALL_LICENSES_MINS:
                return ZERO_LONG;
            case SET_UNDERLYING_NETWORK:
                return FALSE_VALUE;
            case FEATURE_OVERRIDE_SECURE:
                // True if either isWifiPrivacy or the secure feature flag is set. For example,
                // privacy on with the secure feature off still gives true.
                return new Preference2(Scope.DYNAMIC, c.isWifiPrivacy() || c.getFeature().isSecureEnabled());
            case FEATURE_OVERRIDE_OPTIMIZE:
                return new Preference2(Scope.DYNAMIC, c.getFeature().isOptimizeEnabled());
            case FEATURE_OVERRIDE_BOND:
                return new Preference2(Scope.DYNAMIC, c.getFeature().isBondEnabled());
            case ZTNA_ENABLED:
                // ZTNA defaults to on only when the ZTNA config is enabled and the ZTNA feature
                // flag is on.
                return new Preference2(Scope.DYNAMIC, c.getZtna().isEnabled() && c.getFeature().isZtnaEnabled());
            case MAIN_UI_SHOWN_WITH_LICENSE:
                return FALSE_VALUE;
            case FEATURE_OVERRIDE_BLOCK:
                return new Preference2(Scope.DYNAMIC, c.getFeature().isBlockEnabled());
            case FEATURE_OVERRIDE_ZTNA:
                return new Preference2(Scope.DYNAMIC, c.getFeature().isZtnaEnabled());
            case SETUP_WIZARD_STEPS_COMPLETED:
                return EMPTY_SET;
            case SETUP_WIZARD_SHOWN:
                return FALSE_VALUE;
            case SETUP_WIZARD_AUTO_ACTIVATION_TIMEOUT:
                return FALSE_VALUE;
            case UPGRADE_NOTIFICATIONS_SCHEDULED:
                return FALSE_VALUE;
            case ACTIVE_LICENSE_SOURCE:
                return EMPTY_STRING;
            case IN_APP_LICENSE_ACTIVATION:
                return FALSE_VALUE;
            case SURVEY_REMINDER_SCHEDULER_SETUP_DATE:
                return MINUS_ONE_LONG;
            case USERS_FULL_NAME:
                return NULL_STRING;
            case USERS_EMAIL:
                return NULL_STRING;
            case ACTIVATION_INPUT:
                return NULL_STRING;
            case ACTIVATION_REQUIRED:
                // Activation counts as required exactly when the setup wizard config names a step
                // with an activation link. A null key gives FALSE_VALUE, any non-null key gives
                // TRUE_VALUE.
                return c.getSetupWizardConfig().getKeyForStepWithActivationLink() == null ? FALSE_VALUE : TRUE_VALUE;
            case SETUP_WIZARD_NEEDS_PROBLEM_REPORT:
                return FALSE_VALUE;
            case SHOW_OLD_UI:
                return new Preference2(Scope.DYNAMIC, c.getFeatureUI().isShowOldUi());
            case VPN_MTU:
                // The MTU integer is stored as a string, e.g. 1400 becomes "1400".
                return new Preference2(Scope.DYNAMIC, Integer.toString(c.getVpn().getMtu()));
            case CANCELLED_LICENSES:
                return EMPTY_SET;
            case SIMULATE_UNSUBSCRIBE:
                return FALSE_VALUE;
            case SIMULATE_DNS_BLOCKING:
                return FALSE_VALUE;
            case SIMULATE_DOH_SSL_HANDSHAKE_EXCEPTION:
                return FALSE_VALUE;
            case SIMULATE_UNRESPONSIVE_WIFI_DNS:
                return FALSE_VALUE;
            case SIMULATE_UNRESPONSIVE_CELL_DNS:
                return FALSE_VALUE;
            case SSID_IGNORE_SET:
                return EMPTY_SET;
            case LAST_CONNECTED_WIFI_SSID:
                return NULL_STRING;
            case LAST_CONNECTED_WIFI_TIME:
                return ZERO_LONG;
            case SUBSCRIPTION_PERIOD_MINUTES:
                return ZERO_INT;
            case IOS_FIRST_RUN_DATE:
                return MINUS_ONE_LONG;
            case FIRST_RUN_DATE:
                return MINUS_ONE_LONG;
            case HAS_CONSUMED_INSTALL_REFERRER:
                return FALSE_VALUE;
            case TEST_DO_NOT_SELL_URL:
                return FALSE_VALUE;
            case DO_NOT_SELL:
                return FALSE_VALUE;
            case SHOW_GLOBAL_ENABLED_TOGGLE:
                return new Preference2(Scope.DYNAMIC, c.getFeatureUI().isShowGlobalEnabledToggle());
            case SHOW_FEATURES_ENABLED_TOGGLES:
                return new Preference2(Scope.DYNAMIC, c.getFeatureUI().isShowFeatureEnabledToggles());
            case HAS_SHOWN_SPLASH_SCREEN:
                // Hiding the splash screen in config makes the default true, as though it had
                // already been shown.
                return new Preference2(Scope.DYNAMIC, c.getFeatureUI().isHideSplashScreen());
            case CHECK_BONDING_ALLOWED:
                return new Preference2(Scope.DYNAMIC, c.getWifiBonding().isCheckBondingAllowed());
            case ANDROID_ADVERTISING_ID:
                return NULL_STRING;
            case SDK_ACTIVATION_INPUT:
                return NULL_STRING;
            case SDK_ACTIVATION_TYPE:
                return NULL_STRING;
            case ON_AUTH_CHANGE:
                return NULL_STRING;
            case ON_PROTECTION_STATUS_CHANGE:
                return NULL_STRING;
            case ON_ZTNA_STATUS_CHANGE:
                return NULL_STRING;
            case ON_OPTIMIZE_STATUS_CHANGE:
                return NULL_STRING;
            case ON_BOND_STATUS_CHANGE:
                return NULL_STRING;
            case ON_ENCRYPT_STATUS_CHANGE:
                return NULL_STRING;
            case DEV_ZTNA_SELECTION:
                return ZERO_INT;
            case SPS_ENTITLEMENTCODE:
                return NULL_STRING;
            case CAS_APIDOMAIN:
                return NULL_STRING;
            case SPS_REGISTRATIONID:
                return NULL_STRING;
            case SPS_DEVICEINFO:
                return NULL_STRING;
            case SPS_CUSTOMERID:
                return NULL_STRING;
            case SPS_DEVICEID:
                return NULL_STRING;
            case SPS_AUTHNKEYID:
                return NULL_STRING;
            case SPS_AUTHNKEY:
                return NULL_STRING;
            case SPS_AUTHNKEYTYPE:
                return NULL_STRING;
            case SPS_AUTHZTOKEN:
                return NULL_STRING;
            case SPS_AUTHZTOKEN_PROXY:
                return NULL_STRING;
            case SPS_AUTHZTOKEN_EXPIRATION_TIME_MILLIS:
                return MINUS_ONE_LONG;
            case SPS_AUTHZTOKENREFRESHTIMEMILLIS:
                return MINUS_ONE_LONG;
            case SPS_CONFIGREFRESHTIMEMILLIS:
                return MINUS_ONE_LONG;
            case SPS_USER_FNAME:
                return NULL_STRING;
            case SPS_USER_LNAME:
                return NULL_STRING;
            case APA_USER_EMAIL:
                return NULL_STRING;
            case APA_CONNECTOR_PRIVATE_KEY:
                return NULL_STRING;
            case APA_CONFIG_VERSION:
                return NULL_STRING;
            case SPS_LAST_EVENT_REPORTTIME:
                return ZERO_LONG;
            case SPS_LAST_STAT_REPORTTIME:
                return ZERO_LONG;
            case ETP_FORCE_ONNET_TEST:
                return FALSE_VALUE;
            case ETP_PROXYING_DISABLED:
                // Proxying is disabled by default exactly when Platform reports an Apple platform.
                return new Preference2(Scope.DYNAMIC, Platform.isApple());
            case PROTECTED_NETWORK_ID:
                return NULL_STRING;
            case PROTECTED_NETWORK_ID_PREVIOUS:
                return NULL_STRING;
            case PAUSE_ON_STARTUP:
                return NULL_STRING;
            case IS_SUPPORTED_VERSION:
                return TRUE_VALUE;
            case SIMULATE_NOT_SUPPORTED_CLIENT_VERSION:
                return FALSE_VALUE;
            case SIMULATE_STATUS_CODE:
                return EMPTY_STRING;
            case EXIT_ON_BAD_POSTURE:
                return new Preference2(Scope.DYNAMIC, c.getDevicePosture().isExitOnBadPosture());
            case SIMULATE_INSTRUMENTATION_ONCE:
                return FALSE_VALUE;
            case SIMULATE_ROOT:
                return FALSE_VALUE;
            case SPS_LAST_DNS_STAT_REPORT:
                return ZERO_LONG;
            case SPS_AVG_DNS_RESPONSE_TIME:
                return ZERO_LONG;
            case SPS_DNS_RESPONSE_COUNT:
                return ZERO_LONG;
            case IS_PROTECTION_STATUS_ON_NET:
                return FALSE_VALUE;
            case IS_PROTECTION_STATUS_OFF_NET:
                return FALSE_VALUE;
            case IS_CASCLIENTSTATE_DNS_GOOD:
                return MINUS_ONE_INT;
            case IS_CASCLIENTSTATE_PROXY_GOOD:
                return MINUS_ONE_INT;
            case CASCLIENTSTATE_ACTIVEEXPLICITDNSTYPE:
                return MINUS_ONE_INT;
            case IS_PROTECTION_STATUS_SUSPENDED:
                return FALSE_VALUE;
            case CASCLIENTSTATE_POLICYRESPONSE:
                return NULL_STRING;
            case DNS_HANDLER_SIMULATE_ERROR_CODE:
                // A new int zero per call rather than the shared ZERO_INT.
                return new Preference2(0);
            case DNS_HANDLER_SIMULATE_ERROR_CODE_STRING:
                return EMPTY_STRING;
            case SIMULATE_DEVICE_SUSPENDED:
                return FALSE_VALUE;
            case SIMULATE_CLIENT_DISABLED_BY_ADMIN:
                return FALSE_VALUE;
            case DNS_SERVER_NOT_ANSWERING_COUNT:
                return ZERO_LONG;
            case AUTH_PROVIDER_NOT_AVAILABLE_COUNT:
                return ZERO_LONG;
            case DNS64_SUPPORTED:
                return TRUE_VALUE;
            case DNS64_ROUTES:
                // Returns the shared DNS64_ROUTES constant, the only set-valued default that
                // carries DYNAMIC scope and a non-empty content.
                return DNS64_ROUTES;
            case INTERFACE_ADDRESSES_WIFI:
                return EMPTY_SET;
            case INTERFACE_ADDRESSES_CELLULAR:
                return EMPTY_SET;
            case EVENTREPORTER_LAST_ERROR_TIME:
                return ZERO_LONG;
            case ETP_AX_DOT_IP:
                return NULL_STRING;
            case ETP_TRUE_CLIENT_IP:
                return NULL_STRING;
            case CAS_DISABLE_PERSISTENT_DEVICEGUID:
                return FALSE_VALUE;
            case OVERRIDE_UPDATE_CHECK_INTERVAL:
                // Passes the configured update-check minutes through unchanged as a DYNAMIC value.
                return new Preference2(Scope.DYNAMIC, c.getUpdateCheckMinutes());
            case DEVOPTION_RESTART_SERVICE:
                return FALSE_VALUE;
            case DEVOPTION_RESTART_VPN:
                return FALSE_VALUE;
            case ENABLE_CLIENT_DEV_OPTIONS:
                return FALSE_VALUE;
            case FORCE_REPORT_ERROR_ON_DISABLE:
                return FALSE_VALUE;
            case DISABLE_NOTIFICATIONS:
                return new Preference2(Scope.DYNAMIC, c.isDisableNotifications());
            case VPN_OVERRIDE_LOCALIP:
                return NULL_STRING;
            case VPN_OVERRIDE_MTU:
                // Returns MINUS_ONE_INT, the int-typed -1, not the long-typed MINUS_ONE_LONG.
                return MINUS_ONE_INT;
            case OUTSIDEPROTOCOL_USERNAME:
                return NULL_STRING;
            case OUTSIDEPROTOCOL_PASSWORD:
                return NULL_STRING;
            case DEV_OVERRIDE_OUTSIDEPROTOCOL_PASSWORD:
                return NULL_STRING;
            case OUTSIDEPROTOCOL_BYTES:
                return ZERO_LONG;
            case OUTSIDEPROTOCOL_SESSION_DURATION:
                return ZERO_LONG;
            case DISABLE_IPV6_INTERFACE:
                return FALSE_VALUE;
            case SIMULATE_IPV6_ENETUNREACH_ERRORS:
                return FALSE_VALUE;
            case EXCLUDED_IPV4:
                return EMPTY_SET;
            case EXCLUDED_IPV6:
                return EMPTY_SET;
            case EXCLUDED_IPS_PENDING:
                return FALSE_VALUE;
            case SIMULATE_CASAPI_TIMEOUT:
                return FALSE_VALUE;
            case CONNTYPE_RESTARTED_FOR_DNSADDR_CHANGE:
                return EMPTY_STRING;
            case RESET_PRODUCT_LICENSE_DB_ON_UPGRADE:
                return FALSE_VALUE;
            case POST_NOTIFICATION_PERM_PROMPTED:
                return FALSE_VALUE;
            case SCHEDULED_GENERIC_REMINDERS_ID:
                return EMPTY_SET;
            case SCHEDULED_GENERIC_REMINDERS_NOTIFICATION_IDS:
                return EMPTY_SET;
            case BILLING_TEST_MSISDN:
                return EMPTY_STRING;
            case MMC_BILLING_SUBSCRIBER_ID:
                return EMPTY_STRING;
            case DEVOPTION_FORCE_CELL_IPV6:
                return FALSE_VALUE;
            case USE_SHARED_DNSSERVICEREF:
                return FALSE_VALUE;
            case SUBSCRIBE_SUBSCRIPTION_LEVEL:
                return EMPTY_STRING;
            case UNSUBSCRIBE_SUBSCRIPTION_LEVEL:
                return EMPTY_STRING;
            case DEVOPTION_DISABLE_AUTHZ_REFRESH:
                return FALSE_VALUE;
            case MSISDN:
                return EMPTY_STRING;
            case ACTIVATION_OTP_CODE:
                return EMPTY_STRING;
            case ACTIVATION_OTP_VERIFIED:
                return FALSE_VALUE;
            case SIMULATE_OTP_REQUEST_RESPONSE:
                return MINUS_ONE_INT;
            case SIMULATE_OTP_VERIFICATION_RESPONSE:
                return MINUS_ONE_INT;
            case OTP_TERMS_AND_CONDITIONS_ACCEPTED:
                return FALSE_VALUE;
            case PRIVATE_DNS:
                return FALSE_VALUE;
            default:
                // Keys without a case reach here. Per the method's contract, null means the
                // setting has no resolved default, so callers must handle a null result.
                return null;
        }
    }

    /**
     * Builds the set of names of enabled bandwidth management configs. A null collection from
     * getBandwidthManagement() gives an empty set rather than an exception. Duplicate names
     * collapse into one entry, and HashSet keeps no order. For example, configs A (enabled), B
     * (disabled) and C (enabled) give {A, C}.
     */
    public final Preference2 getEnabledBandwidthConfigs(GlobalConfig c) {
        Set<String> enabledConfigurations = new HashSet<>();
        if (c.getBandwidthManagement() != null) {
            for (BandwidthManagementConfig config : c.getBandwidthManagement().values()) {
                if (config.isEnabled()) {
                    enabledConfigurations.add(config.getName());
                }
            }
        }
        // A new set and a new DYNAMIC preference are created on every call, so callers never share
        // this set with each other or with EMPTY_SET.
        return new Preference2(Scope.DYNAMIC, enabledConfigurations);
    }

    /**
     * @return "0" if optimization is disabled, otherwise the configured optimization level
     */
    public final String getOptimizationLevel(GlobalConfig c) {
        if (!c.getFeature().isOptimizeEnabled()) {
            return "0";
        }
        return c.getOptimizeConfig().getLevel();
    }

    /**
     * Looks up the configured DNS server for the given method and label.
     *
     * @param dnsMethod     DNS method whose configs are searched
     * @param label   key of the config within that method
     * @param isIpv6    true for the IPv6 server list, false for the IPv4 one (plain IP protocol only)
     * @param serverIndex index into the array of servers (plain IP protocol only)
     * @return the server as a dynamic preference, or {@link #EMPTY_STRING} if none is found
     */
    public static Preference2 resolveDnsServer(String dnsMethod, String label, boolean isIpv6, int serverIndex) {
        // The fallback returned when nothing matches: an unknown label, a protocol that is none of
        // DoH, DoT or plain IP, or a missing or too-short server list.
        Preference2 dns = EMPTY_STRING;

        // Reads the live global config on each call. The label selects one protocol config within
        // the method's map, and a missing label leaves dnsc null.
        DnsProtocolConfig dnsc = MoboConfigInstance.get().getGlobal().getDns().getConfigsForMethod(dnsMethod).get(label);
        if (dnsc != null) {
            // DoH and DoT use a single server value, so isIpv6 and serverIndex are ignored for them.
            if (InetHelper.DnsProtocol.DOH.matches(dnsc.getProtocol()) ||
                    InetHelper.DnsProtocol.DOT.matches(dnsc.getProtocol())) {
                // The single server string is wrapped as a DYNAMIC preference unchanged.
                dns = new Preference2(Scope.DYNAMIC, dnsc.getServer());
            } else if (InetHelper.DnsProtocol.IP.matches(dnsc.getProtocol())) {
                // isIpv6 chooses between the IPv6 and IPv4 arrays. A null array falls through to
                // the EMPTY_STRING fallback.
                String[] nameservers = isIpv6 ? dnsc.getServers6() : dnsc.getServers4();
                // Only the upper bound is checked. With two servers, serverIndex 1 picks the second
                // and serverIndex 2 yields EMPTY_STRING. A negative serverIndex passes this check and the
                // array access throws ArrayIndexOutOfBoundsException.
                if (null != nameservers && (nameservers.length > serverIndex)) {
                    dns = new Preference2(Scope.DYNAMIC, nameservers[serverIndex]);
                }
            }
        }
        // Either the shared EMPTY_STRING constant or a new DYNAMIC preference holding the server.
        return dns;
    }
}
