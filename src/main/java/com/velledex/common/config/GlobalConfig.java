package com.velledex.common.config;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.common.config.smf.MccMncBrandsConfig;
import com.velledex.common.config.utils.SimpleDialogConfig;
import app.settings.ServerRegion;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.dish.DlpBillingConfig;
import com.velledex.common.config.smf.SSWFWebConfig;
import com.velledex.common.config.smf.SwfUiConfig;
import com.velledex.common.config.trial.TrialConfig;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import app.settings.Asserts;
import app.settings.ConnectionTypeInfo;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.core.util.lang.HashBuilder;
import dns.transport.HttpRequest2;
import java.util.ArrayList;
import java.util.List;
import app.settings.WifiSecurityHelper;
import java.util.regex.PatternSyntaxException;
import app.settings.StringUtils;
import com.velledex.utilities.Platform;
import dns.transport.HttpResponse;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Implements MoboConfigBase and overrides its validate(); no constructor is declared, so every
 * starting value comes from a field initializer, and several of those initializers build anonymous
 * map subclasses through double-brace initialization.
 */
public class GlobalConfig implements MoboConfigBase {
    /**
     * Equal to the 1000000 limit validate applies to maxSize, but validate writes that limit as a
     * literal rather than reading this constant.
     */
    public static final int CACHE_MAX = 1000000;

    /**
     * Data types used for statistics.
     */
    public static final int DATATYPE_ALL = 255;
    /**
     * The per-type values 1, 2 and 4 are distinct bits, so they can be OR-ed together (cellular
     * plus Wi-Fi gives 3), and DATATYPE_ALL, 255, has all eight low bits set and so covers each of
     * them; homeScreenStatsDataType defaults to 1, the cellular value.
     */
    public static final int DATATYPE_CELLULAR = 1;
    public static final int DATATYPE_OTHER = 4;
    public static final int DATATYPE_WIFI = 2;

    /**
     * Stats reporting enabled/disabled/prompt
     */
    public static final String STATS_ENABLED_PROMPT = "prompt";
    private static final long serialVersionUID = 622529076741920047L;

    /**
     * Stays null until setActivationRequestUrl is called; while it is null,
     * getActivationRequestUrl throws NotFoundException instead of returning it.
     */
    private String activationRequestUrl;
    /**
     * Compiled form of browserUserAgent, built only by setBrowserUserAgent and by validate; while
     * it is null, isBrowserUserAgent answers false for every input, even though browserUserAgent
     * itself has a default string.
     */
    private Pattern browserUserAgentPattern;
    /**********************************************
     * Cache Lookup Configuration
     **********************************************/
    private CacheLookupConfig cacheLookup;
    /**
     * No default: getHealthChecks returns null until setHealthChecks supplies an array, so callers
     * must handle null.
     */
    private String[] healthChecks;
    /**
     * Searched in array order by getStubbedRequestConfig, which returns the first entry whose
     * isMatch accepts the request; validate calls validate on each entry when the array is
     * non-null.
     */
    private RequestResponseConfig[] stubbedRequests;
    /**
     * When still null at validate time it is replaced by a status 200 XML response that allows
     * every origin; before validate has run, getClientAccessPolicy throws NotFoundException.
     */
    private CacheResponseConfig clientAccessPolicy;
    /**
     * Filled the same way as clientAccessPolicy: validate supplies a status 200 cross-domain XML
     * response when none was configured, and the getter throws NotFoundException while it is null.
     */
    private CacheResponseConfig crossDomain;
    /**
     * validate creates a default stub when this is null, a GET-only request pattern on a fixed
     * check URL answered with status 404; the matching lookup method throws NotFoundException when
     * the stub is null or does not match.
     */
    private RequestResponseConfig chromeDataCompressionProxyCanaryStub; //canary to test if the proxy is working

    /**
     * Neither confirmation text nor the foreground notification text below has a default, so their
     * getters return null until they are set.
     */
    private String clearCacheConfirmationPrompt;
    private String clearCacheConfirmationTitle;
    private String foregroundNotificationText;
    /**
     * Rebuilt by validate from ipv6BlacklistModels; setIpv6BlacklistModels replaces only the
     * string array, so new patterns take effect at the next validate, and isIpv6BlacklistedModel
     * answers false while this is null.
     */
    private Pattern[] ipv6BlacklistModelsPatterns;
    /**
     * Boxed so that an unset size can be told apart: getMaxLogFileSize throws NotFoundException
     * while it is null, and the int setter offers no way back to null.
     */
    private Integer maxLogFileSize;
    /**
     * Optional: validate checks it only when it is non-null, and getNewFeatureConfig can return
     * null.
     */
    private NewFeatureConfig newFeatureConfig;
    /**
     * getPermissionRequestDialogConfig(String) returns the first entry whose permission equals the
     * requested type, or null; validate checks each entry when the array is set.
     */
    private PermissionRequestDialogConfig[] permissionRequestDialogConfig;
    /**
     * This dialog config and welcomeConfig have no default and are returned as stored, null
     * included.
     */
    private SimpleDialogConfig restoreFailedDialogConfig;
    /**
     * A null or empty value makes getUpgradeDownloadUrl throw NotFoundException;
     * isUpgradeConfigured then falls back to jsonUrl.
     */
    private String upgradeDownloadUrl;
    private SimpleDialogConfig welcomeConfig;

    /**
     * validate accepts only "true", "false" or "prompt" in any letter case and throws
     * IllegalArgumentException for anything else; a null value fails there with
     * NullPointerException.
     */
    private String statsEnabled = "true";

    /**
     * Returned as a plain string; nothing in this class checks it against a set of level names.
     */
    private String logLevel = "WARN";
    private int maxLogFiles = 10;

    /**********************************************
     * Diagnostics configuration
     **********************************************/
    /**
     * Configuration for diagnostics tests.
     */
    private DiagnosticsConfig diagnosticsConfig;

    private boolean offlineDisabled = false;

    /**
     * validate rejects values above 1000000 and reports them in MB in its message; there is no
     * lower-bound check.
     */
    private int maxSize = 500;

    /**
     * None of the dynamic cache settings from here on is checked by validate, so a minimum above
     * its maximum, for example a minimum account count of 60 with a maximum of 50, is stored
     * without error.
     */
    private int dynamicCacheTotalSizePercentDefault = 50;

    private int dynamicCacheTotalSizePercentMin = 5;

    private int dynamicCacheDefaultMaxMB = 10;

    private int dynamicCacheMinSizeMB = 5;

    private int dynamicCacheMinAccountCount = 5;

    private int dynamicCacheMaxAccountCount = 50;

    //300,000ms=5 minutes
    private long dynamicCacheAllocationInterval = 300000;

    //14 days
    private int dynamicCacheDomainFreshnessHours = 336;

    private int minFreeSpaceMB = 5;

    /**
     * If the system free space is below max size by this value, do not increase the dynamic target.
     */
    private int dynamicCacheMinTargetSizeMB = 500;

    /**
     * Interval for how often to log the ranked list of accounts by data usage. In milliseconds.
     */
    private int dynamicCacheRankedAccountLogIntervalMS = (int) TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS);

    /**
     * Threshold that determines how much automatic reduction of the target cache size may occur before
     * manual intervention should be flagged.
     */
    private int freeSpaceReductionThresholdMB = 500;

    /**
     * Show the stats icon in the android lock screen.
     */
    private boolean visible = false;

    /**
     * A list of system processes as identified by the proc reader. Names will be converted to pids and used
     * to prioritize data usage request classification.
     */
    private Map<Integer, String> procReaderSystemProcesses;
    /**
     * Off by default; procReaderSystemProcesses is still filled with defaults by validate whether
     * or not this flag is set.
     */
    private boolean useProcReader = false;

    /**
     * UDP port blocking configuration.
     */
    private PortBlockConfig udpBlockConfig = new PortBlockConfig();

    /**
     * TCP port blocking configuration.
     */
    private PortBlockConfig tcpBlockConfig = new PortBlockConfig();

    /**
     * List of UDP ports to ignore, ever.
     * @deprecated No longer needed.
     */
    @Deprecated
    private Map<String, Integer> udpIgnorePorts;

    /**
     * This set contains integer values of all ports listed in {@link #udpIgnorePorts}.
     * @deprecated No longer needed.
     */
    @Deprecated
    private final Set<Integer> udpIgnorePortSet = new HashSet<Integer>();

    /**
     * How often to check for software updates in minutes.
     * Default is once a day.
     */
    private int updateCheckMinutes = 1440;

    /**
     * Converted by getExpiredUpdateCheckIntervalMillis: the default of 1 minute gives 60,000 ms.
     */
    private int expiredUpdateCheckIntervalMinutes = 1;

    /**
     * How often to check for software updates if updates have been disabled.
     * Default is once every hour.
     */
    private int disabledSoftwareUpdateCheckIntervalMinutes = 60;

    /**
     * How often to check whether we should report as a problem if software updates are disabled.
     * Default is once every 2 hours.
     */
    private int checkForProblemReportMinutes = 120;

    /**
     * How often to check for subscription updated in minutes.
     * Default is once an hour.
     */
    private int statusCheckMinutes = 60;


    /**
     * How often we report to MMC while the device is offline.
     */
    private int statusCheckReportMinutes = 1440;
    /**
     * Whether to download software updates only over wifi or cellular too.
     */
    private boolean softwareUpdateWifiOnly = true;

    /**
     * Change default when setting the base during the WAN wizard
     */
    private boolean autoBaseDefault = true;

    private boolean blockUncachedNav = true;

    /**
     * Starts with built-in database defaults and can be replaced as a whole through setDb.
     */
    private DbConfig db = new DbConfig();

    /**
     * Default points at a local file URL; getGenUrl returns it unchanged.
     */
    private String genUrl = "file:///C:/generated/";

    /**
     * Deprecated but still readable through getLicenseServerAddress and writable through its
     * setter.
     */
    @Deprecated
    private String licenseServerAddress = "client.provider.example";

    /**************************************************
     * Management Console server
     **************************************************/
    @Deprecated
    private String problemReportServerAddress = "client.provider.example";
    /**
     * The defaults pair port 443 with SSL on; turning SSL off through setProblemReportSSL leaves
     * the port as it was, so the two must be changed together.
     */
    private String problemReportServerPostHandler = "/problem/report";
    private int problemReportServerPort = 443;
    private boolean problemReportSSL = true;
    /**
     * Whether to use SSL. Note: this is for talking to the server (addr above).
     */
    private boolean useSSL = true;
    private boolean usePersistentConnections = true;
    /**
     * validate calls mmcConfig.validate before any other check, and only when the field is
     * non-null.
     */
    private MmcConfig mmcConfig = new MmcConfig();

    /**
     * Kept only to detect old settings: validate throws IllegalArgumentException if it holds any
     * non-empty string, and the setter passes the value through StringUtils.normalize first.
     */
    @Deprecated
    private String managementConsoleAddress = null;

    /**
     * Plain and SSL console ports are kept in separate fields; changing one does not change the
     * other.
     */
    private int managementConsolePort = 80;
    private int managementConsoleSSLPort = 443;

    /**
     * Management console owner GUID
     */
    private String managementConsoleOwnerGuid = null;

    private int managementConsoleAgentVersion = 1612;

    /**
     * If set, only call the console over wifi.
     */
    private boolean callMmcOverWiFiOnly = false;

    /**
     * If set, call the console even while roaming (other MMC settings permitting).
     */
    private boolean callMmcWhenRoaming = false;

    /**
     * If set, only POST stats to the console over wifi.
     */
    private boolean postStatsToMmcOverWifiOnly = false;

    /**
     * If set, post usage stats to the console.
     */
    private boolean postUsageStatsDefault = true;
    /**
     * If set, post phone number to the console.
     */
    private boolean postPhoneNumberToMmc = false;

    /**
     * If set, post phone number to the console even when disabled.
     */
    private boolean postPhoneNumberToMmcWhenDisabled = false;
    private boolean postSystemInfoToMmc = false;
    private boolean postIpAddressToMmc = false;

    private boolean trackWifiAps = false;
    private boolean postWifiSessionsToMmc = true;
    private int browserStatsSummaryInterval = 5;

    //how many stats logs to queue before sending a job to MMC to send them
    private int maxEventLogQueueSize = 10;

    /**
     * If set, adds a model override to management console communications
     */
    private String modelNameOverride = null;

    /**
     * Duplicate detection is off by default; the 15-minute window and the count of 2 are returned
     * unchanged by their getters and are not validated.
     */
    private boolean duplicateResponseDetection = false;
    private int dupMessageCheckWindowMinutes = 15;
    private int dupMessageCount = 2;

    /**
     * Set this on the MMC to enable capturing the username.
     */
    private boolean collectUsername = false;

    /**
     * The minimum amount of time between cellular data connections initiated for the purposes of sending
     * stats data.
     */
    private long mmcMinIntervalCellular = 86400;

    /**
     * The screen-off value is 2.5 times the screen-on value by default; neither is checked for
     * being positive.
     */
    private long heartbeatScreenOnInterval = 4000;
    private long heartbeatScreenOffInterval = 10000;

    /**************************************************
     * Stand Alone UI Config
     **************************************************/
    private String downloadUrl = "https://web-android.provider.example/download/";

    /** User agent header to add to HTTP requests when testing against a real browser. */
    private String userAgent = "User-Agent: Mozilla/4.0\r\n";

    /**
     * Root user directory
     */
    private String userDir = null;

    /**
     * Interval at which to run tests (checks for heartbeat, cached activation requests, software
     * updates, clean up, etc.).
     * -1 to disable tests.
     */
    private int testIntervalMinOffline = 1;

    /**
     * Interval at which to perform management console request. This may be due to an offline timeout or
     * the need to communicate POST data.
     */
    private long managementConsoleRequestInterval = 900000;

    private int managementConsoleRequestTimeout = 1000 * 40;

    /**************************************************
     * Communication with service configuration
     **************************************************/

    /**
     * Enable adding Content-Disposition: attachment;filename=somefile.png http response header for datafiles
     */
    private boolean enableDatafileContentDisposition = true;

    /**
     * Enable using DatafileUrl (file://) when there are no EntityBody section of a response file
     */
    private boolean enableDatafileUrl = true;

    /**
     * Enable heuristic caching of arbitrary urls.
     */
    private boolean useHeuristicCacheLifetime = true;

    /**
     * Heuristic cache lifetime white list {RequestMatcherConfig entries}
     * to limit heuristic caching to only specific urls.
     */

    private Map<String, RequestMatcherConfig> heuristicCacheLifetimeWhitelist = new HashMap<String, RequestMatcherConfig>() {{
        // Default single entry keyed "0" with the patterns ".*" and a GET-or-HEAD-prefixed
        // pattern; the double-brace initializer makes an anonymous HashMap subclass that keeps a
        // reference to this GlobalConfig, and the four-argument getUseHeuristicCacheLifetime stops
        // at the first entry that matches.
        put("0", new RequestMatcherConfig(".*", "(?s)^(GET|HEAD).*", null));
    }};

    /**
     * Session Revalidation interval (hours)
     */
    private int sessionRevalidationIntervalHours = 12;

    /**
     * MULTI LANGUAGE CACHE: Enable separate caches for each browser language.
     */
    private boolean multiLanguageCache = false;

    /**
     * Skip upgrade build yaml updating to avoid yaml over-write on server and manual modifications
     */
    private boolean skipYamlUpdate = false;

    /**
     * Obfuscate statistics urls (cache and blocked datafiles urls) in the reported stats
     */
    private boolean obfuscateStatUrls = false;

    private boolean addAccountsToInternetZone = false;

    /**
     * Null until set; getInvalidResponseConfig throws NotFoundException while it is null and
     * otherwise returns the first value, in the map's iteration order, whose isMatch accepts the
     * request.
     */
    private Map<String, CachedRequestConfig> invalidResponses = null;

    /**************************************************
     * Packet Tunneling support
     **************************************************/
    private MITMConfig mitmConfig = new MITMConfig();
    private PacketTunnelConfig packetTunnel = new PacketTunnelConfig();

    /**************************************************
     * Report Settings
     **************************************************/
    private ReportConfig reporting = new ReportConfig();
    /**
     * TimeUnit gives 86,400,000 for one day in milliseconds, then the value is cast to int; an int
     * holds at most about 24.8 days of milliseconds, so a longer interval would need a long field.
     */
    private int activeDaysInterval = (int) TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
    /**
     * Exposed through getSqlimit and setSqlimit, whose casing differs from the field name.
     */
    private int sqLimit = 5000;

    /**************************************************
     * MCC MNC Configuration
     **************************************************/
    private MccMncBrandsConfig mccMncBrandsConfig = new MccMncBrandsConfig();
    private int socVerificationIntevalDays = 32;
    private String mmcClientDisableMessage = "";

    /**
     * Legacy level kept in step with optimizeConfig by validate: whichever one is set is copied to
     * the other, and both default to "9" when neither is set.
     */
    @Deprecated
    private String optimizationLevel = null;

    //user passed in optimization config
    /**
     * If set, use this value instead of one defined in the UserOptimizationConfig.
     */
    private OptimizeConfig optimizeConfig = null;

    /**
     * Which networks should traffic be secured on. This is intended to track some combination of
     * 1 Open networks
     * 2 Secure networks
     * The integer value will have the above bits.
     */
    private String networksToSecureLevel = "1";

    /**
     * Enable wifi caching
     */
    private boolean wifiCaching = false;

    /**
     * values for /system/build.prop of ro.product.manufacturer to indicate that the device is from the
     * specified OEM
     */
    private Map<String, String> oemWhitelist = new HashMap<String, String>() {{
        // Keys and values are identical strings, so a lookup by key and a search of the values
        // find the same entries; a HashMap keeps no order.
        put("Samsung", "Samsung");
        put("Sony", "Sony");
        put("HTC", "HTC");
    }};

    /**
     * Determines how often statistics data are reported to the host process. For example: number of urls
     * processed by the proxy since the last reporting event.
     */
    private int statisticsReportingInterval = 10000;

    /**
     * If set, do not apply an optimize account's permissions when offline.
     */
    private boolean accountFallbackOnlineOnly = true;

    /**
     * If set to true, fall back to the offline fallback account if the request is entirely offline.
     */
    private boolean accountFallbackOfflineEnabled = false;

    private boolean moboCachedResponseAsNotModified = false;
    private boolean moboCacheFromBrowserCacheStats = true;
    /**
     * 500 * 1024 * 1024 = 524,288,000, which still fits in an int; a limit of 2048 or more in the
     * same form would overflow the int multiplication.
     */
    private int problemReportMaxFileSize = 500 * 1024 * 1024;
    private String statsDebugFile = null;
    private boolean enableInternalMoboUrls = false;
    private boolean enableNonMoboStats = true;
    private boolean displayNonMoboStats = false;
    private boolean reportSyncStats = false;
    /**
     * Should sensitive data (client ip, user-ip) be logged in various stats reporters
     */
    private boolean dontLogSensitiveData = true;

    /**************************************************
     * Alternate Connect Hosts Configuration
     **************************************************/
    private Map<String, String> alternateConnectHosts = new HashMap<>();
    /**
     * Hosts that should be blacklisted from the alternate host list regardless of the state of the
     * host header cache. This is useful (currently) when we have evidence that the target of the host
     * is (possibly transiently) malfunctioning.
     */
    private String[] alternateConnectBlacklistHosts = {"api.groupon.com"};

    /**************************************************
     * App compatibility settings
     **************************************************/

    /**
     * Regex patterns of packages that are known to be incompatible with the current version of the application.
     * Packages that match patterns in this list are ignored.
     * <p/>
     * NOTE: Updating this list AND adding blocked apps to the list of installed apps will cause a chain reaction
     * of added packages (since the system packages list is what gets detected). These rules might as well be just
     * excluded.
     */
    private String[] incompatibleApps = new String[] {"android\\.core\\.tests\\.runner", "com\\.android\\.cts\\..*"};

    /**
     * Regex patterns of apps for which the agent should be disabled while the app is in the foreground.
     */
    private String[] incompatibleForegroundApps = new String[0];


    /**
     * If set to true, the detailed app measurements will be dumped for use by the data usage app stats.
     */
    private boolean prDumpSysStats = false;

    /**
     * If set to true, when doing measurements, the time field at the end of the measurement file will
     * be a %lu in (C/C++ printf usage) and can be updated. This is to reflect peformance changes in
     * how the detailed app stats file is written.
     */
    private boolean prDumpAppStats = false;

    /**
     * If set to true, the user will be prompted for access to app measurements (Android 5.1+) if it
     * was missed by the installer.
     */
    private boolean promptUsageAccess = false;

    private DataUsagePermissionPromptConfig usagePermissionPromptConfig = new DataUsagePermissionPromptConfig();

    /**
     * request matcher that prioritizes traffic to certain apps
     */
    @Deprecated
    private String[] throttledApps = new String[0];

    /**
     * request matcher that prioritizes traffic to certain domains
     */
    @Deprecated
    private String[] throttledDomains = new String[0];

    /**
     * Validated unconditionally by validate, so setProblemReportConfig(null) would make validate
     * throw NullPointerException.
     */
    private ProblemReportConfig problemReportConfig = new ProblemReportConfig();
    /**
     * Enables report problem feature in options menu.
     */
    private boolean enableProblemReport = false;

    /**
     * validate checks this config only when it is non-null.
     */
    private VpnConfig vpn = new VpnConfig();

    /**
     * Apps excluded from the VPN, keyed by display name.
     */
    private Map<String, String> excludedAppsVpn = new LinkedHashMap<String, String>() {{
        // A LinkedHashMap, so entries keep this insertion order when iterated; keys are display
        // names, values are package ids, and one entry uses its package id as its key too.
        put("Xfinity", "com.xfinity.digitalhome");
        put("Xfinity Wi-Fi Settings", "com.smithmicro.netwise.director.comcast.oem");
        put("Signal", "org.thoughtcrime.securesms");
        put("Line", "jp.naver.line.android");
        put("SprintCare", "com.sprint.care");
        put("BoostCare", "com.boost.care");
        put("VirginCare", "com.virgin.care");
        put("GooglePlayStore", "com.android.vending");
        put("SprintTV", "com.mobitv.client.sprinttvng");
        put("VerizonMessaging", "com.verizon.messaging.vzmsgs");
        put("Whatsapp", "com.whatsapp");
        put("Skype", "com.skype.raider");
        put("iPass", "com.iPass.OpenMobile");
        put("Chromecast", "com.google.android.apps.chromecast.app");
        put("TDCanada", "com.td");
        put("com.cibc.android.mobi", "com.cibc.android.mobi");
        put("GooglePlayServices", "com.google.android.gms");
        put("AndroidAuto", "com.google.android.projection.gearhead");
        put("SamsungSmartSwitch", "com.sec.android.easyMover");
        put("AmcrestViewPro", "com.mm.android.direct.AmcrestViewPro");
    }};

    private boolean excludeSelfVpn = false;

    /**
     * validate calls securityConfig.validate without a null check, so a null passed to the setter
     * fails there with NullPointerException.
     */
    private SecurityConfig securityConfig = new SecurityConfig();

    /**
     * Request match strings that are throttled by the VPN.
     */
    @Deprecated
    private String[] throttledContentTypes = new String[0];

    /**
     * Maximum number of Kbps that will be allowed for throttled traffic.
     */
    @Deprecated
    private String maxKbps = "500";

    /**
     * validate checks each value; the keys are not checked.
     */
    private Map<String, BandwidthManagementConfig> bandwidthManagement = new HashMap<String, BandwidthManagementConfig>();

    /**
     * Regex patterns of packages that are known to be incompatible with the current version of the application.
     * Packages that match patterns in this list are ignored during system upgrade.
     */
    private String[] incompatibleInstalledApps = new String[] {"android.core.tests.runner"};

    /**
     * isBrowserApp compares each entry with the given app name through
     * WifiSecurityHelper.equalsNullSafe and returns true on the first hit.
     */
    private String[] browserApps = new String[] {
        "com.android.chrome",
        "com.android.browser",
        "com.velledex.mobo.browser",
        "com.sec.android.app.sbrowser", //samsung
        "com.dolphin.browser.zero",
        "mobi.mgeek.TunnyBrowser",
    };

    /**
     * A regex pattern that matches a user agent string as seen in an HTTP GET/POST header.
     */
    private String browserUserAgent = "(?si).*(mozilla|presto|Dalvik).*";
    /**
     * Generic dsl speed, says 28.8kbps
     */
    private double downloadSpeed = 28.8; // kilobits per second

    private boolean showHiddenSettings = false;

    /**
     * How long to look back for usage stats
     */
    private int userStatisticsWeeks = 5;

    /**
     * Default proxy port; udpPort below defaults to the next number, 8089, and nothing here keeps
     * the two distinct.
     */
    private int proxyPort = 8088;

    private String wifiExclusions = "";
    /**
     * UDP port to which the client helper will connect.
     */
    private int udpPort = 8089;
    /**
     * List of UDP ports each one representing a protocol (p2p clients for example skype etc.)
     * When the process watcher encounter any ports excluded from the list it'll restart the proxy to clean the flow filter. 
     */
    private Integer[] udpRestartPorts = new Integer[0];

    /**
     * The three deprecated safe DNS arrays are only stored and returned; validate does not read
     * them.
     */
    @Deprecated
    private String[] safeDns1 = new String[0];
    @Deprecated
    private String[] safeDns2 = new String[0];
    @Deprecated
    private String[] safeDns3 = new String[0];

    /**
     * Map of URLs to be used when perform on query - blocked DNS
     */
    private Map<String, String> blockedAddresses = new HashMap<String, String>() {{
        // Six entries keyed by the strings "0" through "5"; a HashMap keeps no order, so callers
        // iterating it cannot rely on key order, and setBlockedAddresses replaces the whole map.
        put("0", "156.154.176.10");
        put("1", "156.154.175.10");
        put("2", "156.154.176.20");
        put("3", "156.154.175.20");
        put("4", "156.154.176.30");
        put("5", "156.154.175.30");
    }};

    /**
     * Aggregate enabled status - "Any safe domains defined for any account status"
     */
    @Deprecated
    private boolean safeDnsEnabled = false;

    /**
     * Written only by setSafeDnsLevel; this class has no getter for it.
     */
    @Deprecated
    private String safeDnsLevel = "0";

    /**
     * If non-empty, validate requires the DNS method to be explicit and the default explicit entry
     * to list this server, otherwise it throws IllegalStateException; the secondary default
     * follows the same rule.
     */
    @Deprecated
    private String safeDnsPrimaryIpDefault = "";

    @Deprecated
    private String safeDnsSecondaryIpDefault = "";

    /**
     * Percentage of total cache size at which to warn user that cache must be cleaned or invalid
     * traffic will not be recorded. If 0 or negative, no warning will be shown.
     */
    private int cacheWarnPercent = 90;

    private int vpnRestartDelay = 20000;

    private boolean returnCachedHeaders = true;

    private long cachedResponseFilesAgeDifferenceThreshold = 60000L;

    private boolean browserCheckResponseFilesAgeDifference = false;

    /**
     * Null until set; getFirstTimeLaunchUrl throws NotFoundException while it is null.
     */
    private String firstTimeLaunchUrl = null;

    /**
     * Size of cache key info we keep in shared memory. This is rounded up to the nearest page size
     * (typically 4K)
     */
    private int maxCacheInfoLength = 1024;

    private boolean alwaysForceInternetConnectedState = true;

    private int dataUsagePostProcessingIntervalMinutes = 60;

    private int dataUsageRepeatBytesThreshold = 512000;

    private int dataUsageAnalysisCacheableRequestThreshold = 50;

    /**
     * The interval at which to broadcast data usage statistics, in milliseconds.
     */
    private long dataUsageReportingInterval = 60000;

    /**
     * If set to true, the header "Content-Length" is added to the HTTP response headers (if needed)
     * that corresponds to the size of the body content.
     */
    private boolean addContentLengthResponseHeader = false;

    /**
     * If set to true, the "Transfer-Encoding: chunked" HTTP response header is removed. The agent dechunks
     * chunked responses and redraws them, which is why it might be desirable to remove this header.
     */
    private boolean removeChunkedTransferEncodingHeader = true;

    /**
     * The local time, measured in minutes from 0-1440, at which the aggregation of historical data
     * should run.
     */
    private int dataUsageAggregationScheduledLocalTime = 0;

    /**
     * The second and third rounds of data aggregation follow approximately this many days after the
     * first aggregation.
     */
    private int dataUsageStatisticsCutoffDays = 14;

    /**
     * Some statistics calculations are too intensive to process if they include noise, so noise is
     * ignored. To reduce noise, only the top X largest entries of the resource tracking are returned.
     */
    private int dataUsageResourceTrackingTopSiteLimit = 50;
    private boolean dataUsageStatsEnabled = true;

    private int homeScreenStatsDataType = 1;

    private boolean domainAccountMatchMode = true;

    private boolean postMmcAccountStats = true;
    private int maxConnectionRetries = 3;
    /**
     * If true, traffic will be transparently sent through Chrome Data Compression Proxy for either
     * caching or for forwarding to the proxy servers.
     */
    private boolean enableChromeDataCompressionProxyCaching = true;

    /**
     * This object and the alternate below are the ones getDataCompressionProxyForwardingConfig
     * passes to calculateConfig, which sets their region, compression and forwarding fields in
     * place.
     */
    private DataCompressionProxyForwardingConfig dcpForwarding = new DataCompressionProxyForwardingConfig();
    private DataCompressionProxyForwardingAlternateConfig dcpForwardingAlternate = new DataCompressionProxyForwardingAlternateConfig();

    /**
     * Deprecated, but validate still validates it on every call, so it must not be null.
     */
    @Deprecated
    private WifiPrivacyOnlyProxyForwardingConfig wifiPrivacyForwardingConfig = new WifiPrivacyOnlyProxyForwardingConfig();

    /**
     * Same type as the deprecated field above; this is the instance calculateConfig receives as
     * proxyForwarding and reconfigures for the plain and encrypted proxy paths, and addProxyBypass
     * adds subnets to it.
     */
    private WifiPrivacyOnlyProxyForwardingConfig proxyForwardingConfig = new WifiPrivacyOnlyProxyForwardingConfig();

    /**
     * Server region (initial). May be set to non-default for testing (eg to target staging and not lab servers)
     */
    private String serverRegion = ServerRegion.AUTO.toString();

    /**
     * If set, when there's a postDetailedStats mmc override it will override the Global Config postDetailedStatsDefault
     */
    private Boolean mmcApprovePostDetailedStatsDefault = null;

    /**
     * The deprecated captive portal URL getters throw NotFoundException only once a string is set
     * to null; the defaults are non-null.
     */
    @Deprecated
    private String _captivePortalUrlStr = "http://www.gstatic.com/generate_204";

    @Deprecated
    private String _captivePortalUrlStrSecure = "https://www.gstatic.com/generate_204";

    @Deprecated
    private boolean captivePortalTestSecure = true;

    @Deprecated
    private int captivePortalRequestTimeout = 20000;

    @Deprecated
    private int captivePortalConnectTimeout = 5000;

    private boolean forceCaptivePortalOverWifi = true;

    private long captivePortalAcquireWifiWaitTimeoutMillis = 60000;

    /**
     * Collections.singletonMap returns an immutable map, and the default captive portal check
     * below shares this same instance as its request headers.
     */
    private Map<String, String> cpCheckHeaders = Collections.<String, String>singletonMap(
        "User-Agent", "Mozilla/4.0");    //Work arounds when captive portal

    /**
     * One default check expecting status 200 and a fixed body; the body is compiled as a regex
     * only when validate runs on the check, and isMatch uses matches(), so the whole response body
     * must fit it.
     */
    private CaptivePortalCheckConfig[] captivePortalChecks = new CaptivePortalCheckConfig[] {
        new CaptivePortalCheckConfig(
            "http://s3.amazonaws.com/static-s3.provider.example/cpcheck.txt",
            cpCheckHeaders,
            Integer.valueOf(200),
            "mobo cp success\r\n")};

    private DnsConfig dns = new DnsConfig();
    private ZtnaConfig ztna = new ZtnaConfig();

    // End User Agreement (EULA) related
    private int EULAMaxTimesShown = 3;
    /**
     * Three days converts to 259,200,000 ms.
     */
    private long EULAShowDelayMs = TimeUnit.MILLISECONDS.convert(3, TimeUnit.DAYS); // 3 days
    private String EULAText = "EULA sample";
    private String EULATermsAndConditions = "EULA Terms and Conditions sample";

    //Usage Statistics Disclosure Text [optional]
    private String usageStatsText = " Usage stats text";

    /**
     * Fallback for isUpgradeConfigured: when no upgrade download URL is set, a non-empty jsonUrl
     * still counts as configured.
     */
    private String jsonUrl = "https://static-s3.provider.example/Customers/Carrier/json-vpn-ps/updater.json";

    /**
     * One minute in milliseconds, 60,000.
     */
    private long updateWaitTime = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);

    @Deprecated
    private boolean wifiPrivacy = true;

    private boolean placeShifting = false;

    private boolean activateValroVoPurchasing = false;

    /**
     * If set, display notification bar and its related indicators icon
     */
    private boolean showNotificationBar = false;

    /*
    possible values:
       0 - no print
       1 - minimal
       2 - info
       3 - everything
    */
    private String debugMode = "0";

    /**
     * Whether per site showing is supported in this build.
     */
    private boolean perSiteShowing = false;

    /**
     * Whether or not we should enable on reboot.
     */
    private boolean enableOnReboot = true;

    private boolean saveToSdCard = false;
    /**
     * Maximum amount of data you can push to the management console.
     * @deprecated Use the value provided by MMC in the response.
     */
    @Deprecated
    private long maxServerQuota = Long.MAX_VALUE;

    /**
     * Days going back in a range to consider for posting summarized stats
     * to the management console
     * @deprecated Derived from MmcConfig values.
     */
    @Deprecated
    private int maxServerQuotaRange = 30;
    private boolean wifiVideoThrottling = false;
    private boolean allowWifiCompression = false;

    private boolean licenseActive = true;

    /**
     * Interval for checking or retrieving the product from MMC.
     */
    private long productUpdateInterval = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

    /**
     * One day in milliseconds, 86,400,000, the same default as productUpdateInterval.
     */
    private long licenseUpdateInterval = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
    private long bandwidthInBitsMilliseconds = 10;
    private double bandwidthMultiplier = 1.25;

    /**
     * Whether to support tethering.
     */
    private boolean allowTethering = true;

    /**
     * Minimum size in response when video compression is applied.
     */
    private long minVideoSizeThreshold = 25000;

    /**
     * 5 * 60 * 1000 = 300,000 ms, five minutes.
     */
    private long minRestartTimeSpan = 5 * 60 * 1000;

    /**
     * Auto-update an agent only when a new version of the agent is available. User can override this
     */
    private boolean autoUpdate = true;

    private long secondsBeforeNewWifiSession = 60;

    /**
     * Optimization will be applied only to mcc:mnc pairs in this list
     */
    private String[] allowOptimizationByMccMnc = new String[] {"310120"};

    /**
     * Smart Management will be applied only to mcc:mnc pairs in this list
     */
    private String[] mccmncForSmf = new String[] {"310120"};

    /**
     * Timeout wating for VPN thread to exit, before we go on restarting it.
     */
    private long vpnThreadWaitMS = 10000;

    /**
     * Whether to ever ask the user for COARSE location permissions (android 6+)
     */
    private boolean promptAccessCoarseLocation = false;
    /**
     * Whether to ever ask the user for FINE location permissions (android 6+)
     */
    private boolean promptAccessFineLocation = false;

    /**
     * Whether to ever ask the user for read phone state permissions (android 6+)
     */
    private boolean promptReadPhoneState = false;

    /**
     * Default retry count of 10; the delay below is five minutes, 300,000 ms.
     */
    private int retryPurchaseSyncTimes = 10;

    private long retryPurchaseSyncDelay = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);

    /************************
     * Filters and features
     ************************/
    /**
     * The list of optional sections and options to show in VPN optimize
     */
    @Deprecated
    private boolean hideSafeWeb = false;
    /**
     * The deprecated hide flags are OR-ed with featureUI: isHideDataSaver, for example, is true
     * when this flag is set or when the OPTIMIZE feature is not displayed.
     */
    @Deprecated
    private boolean hideDataSaver = false;
    @Deprecated
    private boolean hideValroVo = false;
    @Deprecated
    private boolean hideLanriLix = false;

    /**
     * If set to null, isFeatureDisplayed returns false for every feature, so each deprecated
     * isHide method then returns true; validate, however, calls featureUI.validate with no null
     * check.
     */
    private FeatureUIConfig featureUI = new FeatureUIConfig();

    private UserMessagingConfig userMessagingConfig = new UserMessagingConfig();

    /**
     * Configuration for global application features. Individual components may be disabled.
     */
    private FeatureConfig feature = new FeatureConfig();

    @Deprecated
    private boolean useAkamaiWebApi = false;
    private boolean enableDevOptions = false;
    private long proxyManagerAlarmInterval = 60000;
    private boolean enableProxyManager = false;

    /**
     * 172,800,000 ms is 48 hours; the following interval, 21,600,000 ms, is 6 hours.
     */
    private long checkLicenseBeforeExpirationTimeInMillis = 172800000l; // 48 hours


    // if 48 hours before expiration, check every 6 hours
    private long licenseCheckIntervalBeforeExpirationInMillis = 21600000l;

    /**
     * 300,000 ms, five minutes.
     */
    private long iTuneslicenseCheckIntervalBeforeExpirationInMillis = 300000l;  // how often to check that iTunes subscription is renewed

    /**
     * if resubscribe (create new subscription instead of renew old subscriprion) fails, then ITunesLicensePlanService will try
     * to re-subscribe again, not often than once every 24 hours (=24 * 3600 * 1000 = 86400000)
     */
    private long licenseResubscribeAttemptIntervalInMillis = 86400000l;

    /**
     * License update can throw communication exception if network is currently unavailable.
     * Application will try to update license after this interval - 5 minutes (300000)
     */
    private long communicationErrorRetryIntervalInMillis = 300000;

    /**
     * Interval between checks if device is active.
     */
    private long activityDetectionIntervalMillis = 30000l;

    /**
     * Should be activity detection enabled or not
     */
    private boolean enableActivityDetection = false;
    private boolean sendDcpDisableBroadcast = false;

    /**
     * Regex patterns of device models blacklisted for IPv6
     */
    private String[] ipv6BlacklistModels = {"(?i)LG-D850"};

    /**
     * Configuration for restricting internet use for some apps.
     */
    private RestrictNetworkConfig restrictNetworkConfig = new RestrictNetworkConfig();

    /**
     * Empty arrays rather than null by default, which isOptimizeWhitelistConfigured relies on when
     * it reads length directly; setting either array to null makes that method throw
     * NullPointerException.
     */
    private DataWhitelistAppConfig[] optimizeAppsWhitelist = new DataWhitelistAppConfig[0];

    private DataWhitelistDomainConfig[] optimizeDomainsWhitelist = new DataWhitelistDomainConfig[0];

    private DataWhitelistUpdateNotificationConfig whitelistUpdateNotificationConfig = new DataWhitelistUpdateNotificationConfig();

    /**
     * Separate from supportedBillingMethods: isBillingProviderSupported reads only that map, not
     * this array.
     */
    @Deprecated
    private String[] billingProvidersSupported = new String[] {
        ProductBillingMethod.GOOGLE_PLAY_STORE.toString()};

    /**
     * validate replaces a null value with a new default before validating it, so the getter is
     * non-null after validate.
     */
    private FenraNixDetectionConfig fenraNixDetectionConfig = new FenraNixDetectionConfig();

    private SimRestrictionConfig simRestrictionConfig = new SimRestrictionConfig();

    /**
     * Time in ms between detection of sim card until showing VPN grant prompt (This is the time user is looking at next menu)
     * Set timeout in MS - 10 seconds
     */
    private long delayForShowingVpnPromptMs = 10000;

    /**
     * Interval between visible update notifications, first condition, minimum of hours from the last notification
     * (60 * 60 * 1000 * 24 * 7 = 604800000 milis = 1 week)
     */
    private long updateNotificationIntervalTime = 604800000l;

    /**
     * Maximum number of times to show the visible update notification
     */
    private int updateNotificationMaxShowTimes = 2;

    /**
     * If set (number of freeDays > 0) the freePeriod is valid and after
     * installation - within freePeriod - no payment is required.
     *
     * When the freePeriod expires - prompt for payment is enabled.
     *
     */
    private int freePeriod = 0;

    /**
     * Determine NAI domain for trials
     */
    private String naiDomain = null;

    /**
     * Used to pass special licensing parameters per distribution type
     */
    private String partner = "";

    /**
     * Configuration for fetching account information (nai/domain/alt-domain)
     */
    private AccountInfoConfig accountInfoConfig = new AccountInfoConfig();

    /**
     * The 8 alphanumeric hex digits used by partner to identify a select codebase (Signup)
     */
    private String brand = "";

    private BrandingConfig brandingConfig = new BrandingConfig();

    /**
     * Supported billing methods, keyed by name
     */
    private Map<String, String> supportedBillingMethods = new LinkedHashMap<String, String>() {{
        // Values, not keys, are what isBillingProviderSupported compares against, ignoring case.
        put("GooglePlayStore", "GOOGLE_PLAY_STORE");
    }};

    /**
     * setBillingConfig asserts non-null, and validate calls billingConfig.validate without a null
     * check.
     */
    private BillingConfig billingConfig = new BillingConfig();

    private WifiBondingConfig wifiBonding = new WifiBondingConfig();

    /*
     * Take over any existing active vpn upon self activation
     */
    private boolean takeOverAnotherActiveVpn = false;

    /**
     * Enable protecting traffic on secure WiFi Networks
     */
    private boolean protectSecureWifis = true;

    /**
     * Enable automatic whitelisting of secure WiFi networks
     */
    @Deprecated
    private boolean autoWhitelistSecureWifis = false;

    private SSIDSettingsConfig ssidSettingsConfig = new SSIDSettingsConfig();

    private boolean wifiAllowed = true;
    private boolean cellularAllowed = true;

    /**
     * Chrome regular expression regex to detect if request came from chrome
     * The type of chrome header is very particular so the filter should be a generical as possible
     */
    private String chromeUserAgentRegEx = "(?i).*chrome.*";

    /**
     * How long to wait for global MMC registration to complete before continuing with post-registration steps.
     */
    private long mmcRegistrationWaitTimeoutMillis = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);

    private BlacklistConfig blacklistConfig = new BlacklistConfig();

    /**
     * Default threshold of 5 within a period of 5 * 60 * 1000 = 300,000 ms.
     */
    private int unexpectedInitializationDisableThreshold = 5;
    private int unexpectedInitializationDisablePeriodMillis = 5*60*1000;

    /**
     * Default threshold of 3 within a period of 1,000 ms.
     */
    private int shutdownFrequencyDisableThreshold = 3;
    private int shutdownFrequencyDisablePeriodMillis = 1000;

    /**
     * Sixty minutes gives 3,600,000 ms, cast to int.
     */
    private int autoReenableDelayMillis = (int) TimeUnit.MILLISECONDS.convert(60, TimeUnit.MINUTES);

    private int cacheUsageConsistencyCheckIntervalHours = 24;
    private int cacheUsageMaxLastAccessTimeAgeDays = 30;
    private boolean enabledDefault = false;

    private long internalDcpPollingDelay = 5000;
    private int wifiSessionsReportingPeriodDays = 30;

    private boolean forceVpn = false;
    private boolean send502Response = true;
    private boolean send502ResponseForTunnel = false;
    private long healthCheckDelayMs = 1000;
    private int healthCheckTimeoutMs = 3000;
    /**
     * Boxed so an unset timeout can be told apart: getProcessWatcherRmiTimeout throws
     * NotFoundException while it is null, and its int setter cannot put null back.
     */
    private Integer processWatcherRmiTimeout = 60000;

    private int startupDelay = 0;

    private int blockedDomainsCutoffDays = 60;

    private ByteBufferPoolConfig byteBufferPoolConfig = new ByteBufferPoolConfig();

    /**
     * Go ahead and route it through the proxy if the device is on cellular.
     */
    private boolean forwardAllCellularTraffic = false;
	private boolean vpnOperatingMode = true;

	/**
	 * Opaque string values exposed only through getPbk, getPb1 to getPb5 and their setters;
	 * nothing in this class reads, checks or combines their content.
	 */
	private String pbk = "zp5SqzKztptx7ws9majhS2YARhrrTBc02o3XwbCv";
	private String pb1 = "F18CNCM2fggcP1scdkcECB8KAVkHcG4QFBwiESANCF5oPl8LTlY6OUhbfDYoP302JAY7OVA4JnQYDAAC";
	private String pb2 = "QhNQMjU+fg0dGCUBdUc7fD8tAjsLeAARMwZZKAN0DwBiF3k0IRYpARUWACkEEz0QLgo7PlQBRHgDEDAw";
	private String pb3 = "HjRgIjpOPCoCHQFLRDkcDQYPIw8HcCMJHD8YQGEXMAZULQU3FDskEhETDBxJNR0THylCIV4iNldYLAUOGnUwBgIQKAdjCTFBfTdyDDwgCDQsGAIqKTA9KkYTLTBBDx8LAAJeWQ==";
	private String pb4 = "TBsAZgYrCk8FNjYNARIlVCoZWyQXBjxyYwBKNGAhD2Q=";
	private String pb5 = "PBZRZgk9KE4HNiM7URtHdg==";
	
	private SSWFWebConfig sswfWebConfig = new SSWFWebConfig();
	/**
	 * getDlpBilling calls initializeAuthTokens on this object every time before returning it;
	 * validate checks it only when it is non-null.
	 */
	private DlpBillingConfig dlpBilling = new DlpBillingConfig();
	private boolean vpnResumePermissionPrompt = true;
	private int dnsTimeoutMs = 2000;
	private boolean trackWifiApLocation = false;

	private String enableGpsPrompt = "GPS is disabled: go to enabled it?";
	
	/**
	 * Thirty seconds in milliseconds, 30,000.
	 */
	private long locationRequestTimeoutMS = TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);
	private int locationRequestMaxUpdates = 2;
	private NotificationsConfig notifications = new NotificationsConfig();

	private SetupWizardConfig setupWizardConfig = new SetupWizardConfig();
	private ActivationEmailConfig activationEmailConfig = new ActivationEmailConfig();
	private ExternalLinks externalLinks = new ExternalLinks();
	private boolean collectionMode = false;
	private OpenWifiDetectionConfig openWifiDetectionConfig = new OpenWifiDetectionConfig();
	private boolean useHotspotHelper = false;
	private String[] excludedHosts = new String[0];
	
	private TrialConfig trial = new TrialConfig();
	private MenuConfig menuConfig = new MenuConfig();
	private ToggleEnabledUIConfig toggleEnabledUIConfig = new ToggleEnabledUIConfig();
	/**
	 * Final LinkedHashMap: setAuthProviders replaces its content rather than the reference, so
	 * maps obtained earlier from getAuthProviders see the new entries, and iteration follows
	 * insertion order.
	 */
	private final Map<String, AuthProviderConfig> authProviders = new LinkedHashMap<>();
	/**
	 * Final with no setter; the instance created here is the one getRegistrationConfig returns for
	 * the life of the object.
	 */
	private final RegistrationConfig registrationConfig = new RegistrationConfig();
	private int channelWorkers = 2;
	private int connPollerAlarmInterval = 0;
	private DataCollectionPromptConfig dataCollectionPromptConfig = new DataCollectionPromptConfig();
	private ManagedConfigurationConfig managedConfiguration = new ManagedConfigurationConfig();
	private DataUsageAggregatorConfig dataUsageAggregatorConfig = new DataUsageAggregatorConfig();
	private SwfUiConfig swfUiConfig = new SwfUiConfig();
	private boolean disableNotifications = false;
	private DevicePostureConfig devicePosture = new DevicePostureConfig();

	/**
	 * Deprecated helper for the isHide methods; a null featureUI counts as not displayed, so each
	 * feature is then reported hidden.
	 */
	@Deprecated
	private boolean isFeatureDisplayed(Feature feature)
	{
		return featureUI != null ? featureUI.isFeatureDisplayed(feature) : false;
	}

	/*
	 * Applies the server CIDRs of the configured safe DNS level as proxy
	 * bypass subnets to all of the given forwarding configurations.
	 */
	private void updateProxyBypass(SettingsStore2 settings, DataCompressionProxyForwardingConfig[] configs)
	{
		// Requires at least one config to update; calculateConfig passes an array of three.
		Asserts.assertCondition(configs != null && configs.length > 0);

		// Looks up the safe DNS block config through the global MoboConfigInstance rather than
		// this object's dns field, keyed by the level stored under SettingKey.DNS_SAFE_DNS_LEVEL;
		// a null result leaves all configs untouched.
		DnsProtocolConfig.BlockDetectionConfig safeDnsConfig = MoboConfigInstance.get().getGlobal().getDns()
				.getBlockConfigOrNull(settings.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL));

		if (safeDnsConfig != null)
		{
			String[] safeDnsBlockedCidrs = safeDnsConfig.getServerCidrs();

			// With no server CIDRs for the level, the configs keep whatever bypass subnets they
			// already had.
			if (safeDnsBlockedCidrs != null)
			{
				// Runs initializeProxyBypassSubnets on each config before any CIDR is added, so
				// the additions below start from that state on every call.
				for (DataCompressionProxyForwardingConfig cfg : configs)
				{
					cfg.initializeProxyBypassSubnets();
				}
	
				// Add them to all configurations
				for (String cidr : safeDnsBlockedCidrs)
				{
					// Every CIDR is added to every config: two CIDRs and three configs give six
					// addProxyBypassSubnetChecked calls.
					for (DataCompressionProxyForwardingConfig cfg : configs)
					{
						try
						{
							cfg.addProxyBypassSubnetChecked(cidr);
						}
						catch (InvalidInputException e)
						{
							// An invalid CIDR is reported through Asserts.assertFormatted with the
							// CIDR and the message instead of being thrown to the caller.
							Asserts.assertFormatted(false, "Can't happen if YML validated at startup and new ones as runtime checked before being added: {} {}", cidr, e.getMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the CIDR to the three instance forwarding configs in this order; if one rejects it with
	 * InvalidInputException, the later ones are not updated while the earlier ones keep it.
	 */
	public void addProxyBypass(String cidr) throws InvalidInputException
	{
		dcpForwarding.addProxyBypassSubnetChecked(cidr);
		dcpForwardingAlternate.addProxyBypassSubnetChecked(cidr);
		proxyForwardingConfig.addProxyBypassSubnetChecked(cidr);
	}

	/**
	 * Chooses among the three passed configs through a fixed order of checks and returns the
	 * chosen one after setting its fields in place; no copy is made, so callers share the object
	 * and see each other's changes. The dcpForwarding2, dcpForwardingAlternate2 and
	 * proxyForwarding arguments, not the instance fields, are used throughout.
	 */
	public DataCompressionProxyForwardingConfig calculateConfig(ConnectionType connection, boolean roaming,
			String host, boolean hasVpnPermission, boolean isMaxCompression, boolean windowsLocalized,
			ServerRegion serverRegion, boolean allowWifiCompression, DataCompressionProxyForwardingConfig
			dcpForwarding2, DataCompressionProxyForwardingAlternateConfig dcpForwardingAlternate2,
			WifiPrivacyOnlyProxyForwardingConfig proxyForwarding, String path, boolean enableForwarding ,
			boolean enableEncryption, boolean autoRegionForwarding, SettingsStore2 settings, Set<Feature> features)
	{

		// Bypass subnets are refreshed on all three candidates before any choice, so whichever one
		// is returned carries the current safe DNS CIDRs.
		updateProxyBypass(settings, new DataCompressionProxyForwardingConfig[] { dcpForwarding2,
				dcpForwardingAlternate2, proxyForwarding });
	

		// On Wi-Fi without Wi-Fi compression allowed, VPN permission is treated as off
		if (connection != null && connection.name().equals(ConnectionType.WIFI.name())) 
		{
			// Example: on Wi-Fi with allowWifiCompression false, a caller passing hasVpnPermission
			// true is handled from here on as if it had none, which can route it into the
			// encrypted or plain proxy branch below.
			if (!allowWifiCompression) {
				hasVpnPermission = false;
			}
		}
		
		/*
		 * Without VPN permission, encrypted traffic uses the encryption
		 * forwarding entry if it applies to this connection
		 */
		if (features.contains(Feature.ENCRYPT) && !hasVpnPermission && windowsLocalized)
		{
			// Taken on Wi-Fi with enableEncryption, or on any connection that
			// proxyForwarding.isMatch accepts; this test compares enum identity while the Wi-Fi
			// test above compares names, which give the same answer for values of the same enum.
			if (((connection != null)&& (connection == ConnectionType.WIFI) && (enableEncryption)) 
							|| (proxyForwarding.isMatch(connection, roaming, host, path)))
			{
				// Example: features {ENCRYPT}, no VPN permission, windowsLocalized true, and Wi-Fi
				// with enableEncryption true return proxyForwarding set to port 443, SSL on,
				// forwarding on and compression off.
				proxyForwarding.setServerRegion(serverRegion);
				proxyForwarding.setProxyPort(443);
				proxyForwarding.setUseSSL(true);
				proxyForwarding.setEnableForwarding(true);
				proxyForwarding.setCompressing(false);
				return proxyForwarding;
			}
		}
		// Requires VPN permission, OPTIMIZE, ENCRYPT and windowsLocalized together; with OPTIMIZE
		// alone the alternate config is never chosen and the code falls through to the last
		// branches.
		if (hasVpnPermission && features.contains(Feature.OPTIMIZE) && windowsLocalized && features.contains(Feature.ENCRYPT))
		{
			
			// Same Wi-Fi-with-encryption shortcut as the branch above; otherwise the alternate
			// config's own isMatch decides.
			if (((connection != null)&& (connection == ConnectionType.WIFI) && (enableEncryption)) ||dcpForwardingAlternate2.isMatch(connection, roaming,
					host, path))
			{
				// Unlike the other branches, this one leaves the alternate config's
				// enableForwarding flag as it was.
				dcpForwardingAlternate2.setServerRegion(serverRegion);
				dcpForwardingAlternate2.setIsMaxCompression(isMaxCompression);
				dcpForwardingAlternate2.setCompressing(true);
				return dcpForwardingAlternate2;
			}
		}
		

		// Reached only when neither earlier branch returned. No permission plus either a
		// non-localized setup or roaming selects the plain proxy; no permission while localized
		// and not roaming does not match and falls to the compressing config below.
		if (!hasVpnPermission && (!windowsLocalized || roaming))
		{
			// Port 80 without SSL here, against port 443 with SSL in the encrypted branch; the
			// same object is reused, so whichever branch ran last decides its port.
			proxyForwarding.setServerRegion(serverRegion);
			proxyForwarding.setProxyPort(80);
			proxyForwarding.setUseSSL(false);

			// Forwarding stays off when no feature is enabled
			if (!features.isEmpty())
			{
				// Example: features {BLOCK}, enableForwarding true and a connection that
				// ConnectionTypeInfo.isMobileType accepts turn forwarding on; the same call on
				// Wi-Fi moves on to the region test.
				if ( enableForwarding && ConnectionTypeInfo.isMobileType(connection))
				{
					proxyForwarding.setEnableForwarding(true);
				}
				// Auto-region forwarding applies when a region other than AUTO is selected
				else if (autoRegionForwarding && !(serverRegion.toString().equalsIgnoreCase((ServerRegion.AUTO).toString())))
				{
					// serverRegion must be non-null when this test runs, since its toString is
					// called; a region other than AUTO with autoRegionForwarding set turns
					// forwarding on.
					proxyForwarding.setEnableForwarding(true);
				}
				else
				{
					proxyForwarding.setEnableForwarding(false);
				}
			}
			else
			{
				proxyForwarding.setEnableForwarding(false);
			}
			// The plain proxy path never compresses, whichever forwarding outcome was chosen
			// above.
			proxyForwarding.setCompressing(false);
			return proxyForwarding;
		}
		else
		{
			// Default path: the compressing config, with forwarding tied to OPTIMIZE. Example: VPN
			// permission, features {OPTIMIZE}, localized, cellular and not roaming skips the
			// alternate (no ENCRYPT) and the plain proxy (permission present) and lands here with
			// forwarding on.
			dcpForwarding2.setServerRegion(serverRegion);
			dcpForwarding2.setIsMaxCompression(isMaxCompression);
			dcpForwarding2.setCompressing(true);
			dcpForwarding2.setEnableForwarding(features.contains(Feature.OPTIMIZE));

			return dcpForwarding2;
		}
	}

	/**
	 * Strictly greater than: with the default 1440 minutes (86,400,000 ms), a report made exactly
	 * 24 hours ago returns false and one made a millisecond earlier returns true; a
	 * lastReportMillis of 0 returns true for any current clock.
	 */
	public boolean doReportStatusCheck(long lastReportMillis)
	{
		return (System.currentTimeMillis() - lastReportMillis) > TimeUnit.MINUTES.toMillis(statusCheckReportMinutes);
	}

	public AccountInfoConfig getAccountInfoConfig()
	{
		return accountInfoConfig;
	}

	public ActivationEmailConfig getActivationEmailConfig()
	{
		return activationEmailConfig;
	}

	public String getActivationRequestUrl() throws NotFoundException
	{
		if (activationRequestUrl == null)
			throw new NotFoundException("No activationRequestUrl configured");
		return activationRequestUrl;
	}

	public int getActiveDaysInterval()
	{
		return activeDaysInterval;
	}

	public long getActivityDetectionIntervalMillis()
	{
		return activityDetectionIntervalMillis;
	}

	public String[] getAllowOptimizationByMccMnc()
	{
		return allowOptimizationByMccMnc;
	}

	public boolean getAllowWifiCompression()
	{
		return allowWifiCompression;
	}

	public String[] getAlternateConnectBlacklistHosts()
	{
		return alternateConnectBlacklistHosts;
	}

	public Map<String, String> getAlternateConnectHosts()
	{
		return alternateConnectHosts;
	}

	/**
	 * Valid only when exactly one provider is configured; zero or two providers both throw
	 * NotFoundException, and the single value is read from the iterator.
	 */
	public AuthProviderConfig getAuthProvider() throws NotFoundException
	{
		if (authProviders.size() != 1)
			throw new NotFoundException("This method only allowed if exactly one auth provider");
		return authProviders.values().iterator().next();
	}

	/**
	 * Returns the first provider in insertion order whose type equals the argument; a provider
	 * whose getType returns null makes equals throw NullPointerException.
	 */
	public AuthProviderConfig getAuthProviderByType(String type) throws NotFoundException
	{
		for (AuthProviderConfig provider : authProviders.values())
		{
			if (provider.getType().equals(type))
				return provider;
		}
		throw new NotFoundException("No provider for " + type);
	}

	/**
	 * Keys are looked up exactly as given, so a mixed-case name finds nothing and throws
	 * NotFoundException; the lower-case assertion runs only when Asserts.isEnabled reports true.
	 */
	public AuthProviderConfig getAuthProviderConfig(String name) throws NotFoundException
	{
		// Provider keys are expected in lower case
		if (Asserts.isEnabled())
			Asserts.assertCondition(name.toLowerCase().equals(name));
		AuthProviderConfig provider = authProviders.get(name);
		if (provider == null)
			throw new NotFoundException("No auth provider for " + name);
		return provider;
	}

	public Map<String, AuthProviderConfig> getAuthProviders()
	{
		return authProviders;
	}

	@Deprecated
	public String[] getBillingProvidersSupported()
	{
		return billingProvidersSupported;
	}

	public boolean getAutoBaseDefault()
	{
		return autoBaseDefault;
	}

	public int getAutoReenableDelayMillis()
	{
		return autoReenableDelayMillis;
	}

	public long getBandwidthInBitsMilliseconds()
	{
		return bandwidthInBitsMilliseconds;
	}

	public Map<String, BandwidthManagementConfig> getBandwidthManagement()
	{
		return bandwidthManagement;
	}

	public double getBandwidthMultiplier()
	{
		return bandwidthMultiplier;
	}

	public BillingConfig getBillingConfig()
	{
		return billingConfig;
	}

	public BlacklistConfig getBlacklistConfig()
	{
		return blacklistConfig;
	}

	public Map<String, String> getBlockedAddresses()
	{
		return blockedAddresses;
	}

	public int getBlockedDomainsCutoffDays()
	{
		return blockedDomainsCutoffDays;
	}

	public FenraNixDetectionConfig getFenraNixDetectionConfig()
	{
		return fenraNixDetectionConfig;
	}

	public String getBrand()
	{
		return brand;
	}

	public BrandingConfig getBrandingConfig()
	{
		return brandingConfig;
	}

	public String[] getBrowserApps()
	{
		return browserApps;
	}

	public int getBrowserStatsSummaryInterval()
	{
		return browserStatsSummaryInterval;
	}

	public String getBrowserUserAgent()
	{
		return browserUserAgent;
	}

	public ByteBufferPoolConfig getByteBufferPoolConfig()
	{
		return byteBufferPoolConfig;
	}

	public CacheLookupConfig getCacheLookup()
	{
		return cacheLookup;
	}

	public int getCacheUsageConsistencyCheckIntervalHours()
	{
		return cacheUsageConsistencyCheckIntervalHours;
	}

	/**
	 * The default 24 hours gives 86,400,000 ms; the hour value is converted on every call, not
	 * cached.
	 */
	public long getCacheUsageConsistencyCheckIntervalMS()
	{
		return TimeUnit.MILLISECONDS.convert(cacheUsageConsistencyCheckIntervalHours, TimeUnit.HOURS);
	}

	public int getCacheUsageMaxLastAccessTimeAgeDays()
	{
		return cacheUsageMaxLastAccessTimeAgeDays;
	}

	/**
	 * TimeUnit.DAYS.toSeconds turns the default 30 days into 2,592,000 seconds.
	 */
	public long getCacheUsageMaxLastAccessTimeAgeSeconds()
	{
		return TimeUnit.DAYS.toSeconds(cacheUsageMaxLastAccessTimeAgeDays);
	}

	public int getCacheWarnPercent()
	{
		return cacheWarnPercent;
	}

	public long getCachedResponseFilesAgeDifferenceThreshold()
	{
		return cachedResponseFilesAgeDifferenceThreshold;
	}

	public long getCaptivePortalAcquireWifiWaitTimeoutMillis()
	{
		return captivePortalAcquireWifiWaitTimeoutMillis;
	}

	public CaptivePortalCheckConfig[] getCaptivePortalChecks()
	{
		return captivePortalChecks;
	}

	public String getCaptivePortalUrlStr() throws NotFoundException
	{
		if (_captivePortalUrlStr == null)
			throw new NotFoundException();
		return _captivePortalUrlStr;
	}

	public String getCaptivePortalUrlStrSecure() throws NotFoundException
	{
		if (_captivePortalUrlStrSecure == null)
			throw new NotFoundException();
		return _captivePortalUrlStrSecure;
	}

	public int getChannelWorkers()
	{
		return channelWorkers;
	}

	/**
	 * Delegates to the minutes getter, so a disabled check (zero or negative) throws here too; the
	 * default 120 minutes gives 7,200,000 ms.
	 */
	public long getCheckForProblemReportMillis() throws NotFoundException
	{
		return TimeUnit.MINUTES.toMillis(getCheckForProblemReportMinutes());
	}

	/**
	 * Zero or negative means disabled and is reported by NotFoundException rather than returned.
	 */
	public int getCheckForProblemReportMinutes() throws NotFoundException
	{
		if (checkForProblemReportMinutes <= 0)
			throw new NotFoundException("Problem Report checking is disabled");
		return checkForProblemReportMinutes;
	}

	public long getCheckLicenseBeforeExpirationTimeInMillis()
	{
		return checkLicenseBeforeExpirationTimeInMillis;
	}

	/**
	 * Returns the stored stub, which is null until validate fills a default; only the matching
	 * variant below throws.
	 */
	public RequestResponseConfig getChromeDataCompressionProxyCanaryStub() throws NotFoundException
	{
		return this.chromeDataCompressionProxyCanaryStub;
	}
	
	/**
	 * Throws NotFoundException both when no stub exists and when it does not match, so callers
	 * cannot tell those cases apart from the exception.
	 */
	public RequestResponseConfig getChromeDataCompressionProxyCanaryStubConfig(boolean roaming, String scheme, String adestination, String apath)
			throws NotFoundException
	{
		if (this.chromeDataCompressionProxyCanaryStub == null
				|| !this.chromeDataCompressionProxyCanaryStub.isMatch(roaming, scheme, adestination, apath))
		{
			throw new NotFoundException("Request not stubbed");
		}
		return this.chromeDataCompressionProxyCanaryStub;
	}

	public String getChromeUserAgentRegEx()
	{
		return chromeUserAgentRegEx;
	}

	public String getClearCacheConfirmationPrompt()
	{
		return clearCacheConfirmationPrompt;
	}

	public String getClearCacheConfirmationTitle()
	{
		return clearCacheConfirmationTitle;
	}

	public CacheResponseConfig getClientAccessPolicy() throws NotFoundException
	{
		if (clientAccessPolicy == null)
			throw new NotFoundException("No client access policy configured");
		return clientAccessPolicy;
	}

	public long getCommunicationErrorRetryIntervalInMillis()
	{
		return communicationErrorRetryIntervalInMillis;
	}

	public int getConnPollerAlarmInterval()
	{
		return connPollerAlarmInterval;
	}

	public CacheResponseConfig getCrossDomain() throws NotFoundException
	{
		if (crossDomain == null)
			throw new NotFoundException("No cross domain response configured");
		return crossDomain;
	}

	public DataCollectionPromptConfig getDataCollectionPromptConfig()
	{
		return dataCollectionPromptConfig;
	}

	/**
	 * Uses the instance forwarding configs as the three candidates, so every call can change their
	 * region, compression and forwarding fields, and getDcpForwardingEnabledDefaultUserSetting
	 * reads those same flags.
	 */
	public DataCompressionProxyForwardingConfig getDataCompressionProxyForwardingConfig(ConnectionType connection,
			boolean roaming, String host, boolean hasVpnPermission, boolean isMaxCompression,
			boolean windowsLocalized, ServerRegion serverRegion, boolean allowWifiCompression, String path,  boolean enableForwarding, 
			boolean enableEncryption, boolean autoRegionForwarding, SettingsStore2 settings, Set<Feature> features)
	{
		return calculateConfig(connection, roaming, host, hasVpnPermission, isMaxCompression, windowsLocalized,
				serverRegion, allowWifiCompression, dcpForwarding, dcpForwardingAlternate, proxyForwardingConfig, path, enableForwarding, enableEncryption, autoRegionForwarding, settings, features);
	}

	public int getDataUsageAggregationScheduledLocalTime()
	{
		return dataUsageAggregationScheduledLocalTime;
	}

	public DataUsageAggregatorConfig getDataUsageAggregatorConfig()
	{
		return dataUsageAggregatorConfig;
	}

	public int getDataUsageAnalysisCacheableRequestThreshold()
	{
		return dataUsageAnalysisCacheableRequestThreshold;
	}

	public int getDataUsagePostProcessingIntervalMinutes()
	{
		return dataUsagePostProcessingIntervalMinutes;
	}

	public int getDataUsageRepeatBytesThreshold()
	{
		return dataUsageRepeatBytesThreshold;
	}

	public long getDataUsageReportingInterval()
	{
		return dataUsageReportingInterval;
	}

	public int getDataUsageResourceTrackingTopSiteLimit()
	{
		return dataUsageResourceTrackingTopSiteLimit;
	}

	public int getDataUsageStatisticsCutoffDays()
	{
		return dataUsageStatisticsCutoffDays;
	}

    /**
     * Gets DataWhitelistConfig for App Uid or Domain name or request. App
     * whitelist entries are checked first, then domain whitelist entries.
     */

    public DataWhitelistConfig getDataWhitelistConfig(Integer appUid, String domainName, HttpRequest2 request) {
        // App whitelist wins: the domain list is searched only when no app entry matched, and a
        // null appUid skips the app list entirely.
        DataWhitelistConfig res = null;
        if (null != appUid && null != getOptimizeAppsWhitelist()) {
            for (DataWhitelistAppConfig appConfig : getOptimizeAppsWhitelist()) {
                if (appConfig.isWhitelistedApp(appUid)) {
                    res = appConfig;
                    break;
                }
            }
        }
        // Example: when an app entry matches the uid and a domain entry matches the host, the app
        // entry is returned and the domain list is never read.
        if (null == res && null != getOptimizeDomainsWhitelist()) {
            for (DataWhitelistDomainConfig domainConfig : getOptimizeDomainsWhitelist()) {
                if (domainConfig.isWhitelistedDomain(domainName, request)) {
                    res = domainConfig;
                    break;
                }
            }
        }
        // Null means neither list matched or both lists were null.
        return res;
    }

    /**
     * Combines the two whitelist arrays through HashBuilder seeded with 17 and 31; no other field
     * feeds the result.
     */
    public int getDataWhitelistConfigHashCode() {
        HashBuilder h = new HashBuilder(17, 31);
        h.append(optimizeAppsWhitelist);
        h.append(optimizeDomainsWhitelist);
        return h.build();
    }

    /**
     * App descriptions come first, then domain descriptions, each in array order; a null array
     * contributes nothing.
     */
    public List<String> getDataWhitelistDescriptions() {
        List<String> res = new ArrayList<String>();
        if (null != getOptimizeAppsWhitelist()) {
            for (DataWhitelistAppConfig appConfig : getOptimizeAppsWhitelist()) {
                res.addAll(appConfig.getDescriptions());
            }
        }
        if (null != getOptimizeDomainsWhitelist()) {
            for (DataWhitelistDomainConfig domainConfig : getOptimizeDomainsWhitelist()) {
                res.addAll(domainConfig.getDescriptions());
            }
        }
        return res;
    }

    public DbConfig getDb() {
        return db;
    }

    public DataCompressionProxyForwardingConfig getDcpForwarding() {
        return dcpForwarding;
    }

    public DataCompressionProxyForwardingAlternateConfig getDcpForwardingAlternate() {
        return dcpForwardingAlternate;
    }

    /**
     * True if any of the three forwarding configs has forwarding enabled; since calculateConfig
     * sets these flags, the answer depends on the last choice it made.
     */
    public boolean getDcpForwardingEnabledDefaultUserSetting() {
        return (getDcpForwarding().isEnableForwarding()
                || getDcpForwardingAlternate().isEnableForwarding()
                || getProxyForwardingConfig().isEnableForwarding());
    }

    public String getDebugMode() {
        return debugMode;
    }

    public long getDelayForShowingVpnPromptMs() {
        return delayForShowingVpnPromptMs;
    }

    public DevicePostureConfig getDevicePosture() {
        return devicePosture;
    }

    public DiagnosticsConfig getDiagnosticsConfig() {
        return diagnosticsConfig;
    }

    /**
     * The default 60 minutes gives 3,600,000 ms.
     */
    public long getDisabledSoftwareUpdateCheckIntervalMillis() {
        return TimeUnit.MINUTES.toMillis(getDisabledSoftwareUpdateCheckIntervalMinutes());
    }

    public int getDisabledSoftwareUpdateCheckIntervalMinutes() {
        return disabledSoftwareUpdateCheckIntervalMinutes;
    }

    public DlpBillingConfig getDlpBilling() {
        dlpBilling.initializeAuthTokens();
        return dlpBilling;
    }

    public DnsConfig getDns() {
        return dns;
    }

    public int getDnsTimeoutMs() {
        return dnsTimeoutMs;
    }

    public double getDownloadSpeed() {
        return downloadSpeed;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getDupMessageCheckWindowMinutes() {
        return dupMessageCheckWindowMinutes;
    }

    public int getDupMessageCount() {
        return dupMessageCount;
    }

    public long getDynamicCacheAllocationInterval() {
        return dynamicCacheAllocationInterval;
    }

    public int getDynamicCacheDefaultMaxMB() {
        return dynamicCacheDefaultMaxMB;
    }

    public int getDynamicCacheDomainFreshnessHours() {
        return dynamicCacheDomainFreshnessHours;
    }

    public int getDynamicCacheMaxAccountCount() {
        return dynamicCacheMaxAccountCount;
    }

    public int getDynamicCacheMinAccountCount() {
        return dynamicCacheMinAccountCount;
    }

    public int getDynamicCacheMinSizeMB() {
        return dynamicCacheMinSizeMB;
    }

    public int getDynamicCacheMinTargetSizeMB() {
        return dynamicCacheMinTargetSizeMB;
    }

    public int getDynamicCacheRankedAccountLogIntervalMS() {
        return dynamicCacheRankedAccountLogIntervalMS;
    }

    public int getDynamicCacheTotalSizePercentDefault() {
        return dynamicCacheTotalSizePercentDefault;
    }

    public int getDynamicCacheTotalSizePercentMin() {
        return dynamicCacheTotalSizePercentMin;
    }

    public int getEULAMaxTimesShown() {
        return EULAMaxTimesShown;
    }

    public long getEULAShowDelayMs() {
        return EULAShowDelayMs;
    }

    public String getEULATermsAndConditions() {
        return EULATermsAndConditions;
    }

    public String getEULAText() {
        return EULAText;
    }

    public boolean getEnableDatafileContentDisposition() {
        return enableDatafileContentDisposition;
    }

    public boolean getEnableDatafileUrl() {
        return enableDatafileUrl;
    }

    public String getEnableGpsPrompt() {
        return enableGpsPrompt;
    }

    public Map<String, String> getExcludedAppsVpn() {
        return excludedAppsVpn;
    }

    public String[] getExcludedHosts() {
        return excludedHosts;
    }

    public long getExpiredUpdateCheckIntervalMillis() {
        return TimeUnit.MINUTES.toMillis(getExpiredUpdateCheckIntervalMinutes());
    }

    public int getExpiredUpdateCheckIntervalMinutes() {
        return expiredUpdateCheckIntervalMinutes;
    }

    public ExternalLinks getExternalLinks() {
        return externalLinks;
    }

    public FeatureConfig getFeature() {
        return feature;
    }

    public FeatureUIConfig getFeatureUI() {
        return featureUI;
    }

    public String getFirstTimeLaunchUrl() throws NotFoundException {
        if (firstTimeLaunchUrl == null) {
            throw new NotFoundException("No firstTimeLaunchUrl configured");
        }
        return firstTimeLaunchUrl;
    }

    public String getForegroundNotificationText() {
        return foregroundNotificationText;
    }

    @Deprecated
    public int getFreePeriod() {
        return freePeriod;
    }

    public int getFreeSpaceReductionThresholdMB() {
        return freeSpaceReductionThresholdMB;
    }

    public String getGenUrl() {
        return genUrl;
    }

    public long getHealthCheckDelayMs() {
        return healthCheckDelayMs;
    }

    public int getHealthCheckTimeoutMs() {
        return healthCheckTimeoutMs;
    }

    public String[] getHealthChecks() {
        return healthChecks;
    }

    public long getHeartbeatScreenOffInterval() {
        return heartbeatScreenOffInterval;
    }

    public long getHeartbeatScreenOnInterval() {
        return heartbeatScreenOnInterval;
    }

    public Map<String, RequestMatcherConfig> getHeuristicCacheLifetimeWhitelist() {
        return heuristicCacheLifetimeWhitelist;
    }

    public int getHomeScreenStatsDataType() {
        return homeScreenStatsDataType;
    }

    public String[] getIncompatibleApps() {
        return incompatibleApps;
    }

    public String[] getIncompatibleForegroundApps() {
        return incompatibleForegroundApps;
    }

    public String[] getIncompatibleInstalledApps() {
        return incompatibleInstalledApps;
    }

    public long getInternalDcpPollingDelay() {
        return internalDcpPollingDelay;
    }

    public CachedRequestConfig getInvalidResponseConfig(boolean isHttps, String url, String method, String host) throws NotFoundException {
        if (invalidResponses == null) {
            throw new NotFoundException("No requests configured");
        }

        for (CachedRequestConfig invalidResponse : invalidResponses.values()) {
            if (invalidResponse.isMatch(isHttps, url, method, host)) {
                return invalidResponse;
            }
        }

        throw new NotFoundException("No request found for url: " + url);
    }

    public Map<String, CachedRequestConfig> getInvalidResponses() {
        return invalidResponses;
    }

    public String[] getIpv6BlacklistModels() {
        return ipv6BlacklistModels;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public boolean getLicenseActive() {
        return licenseActive;
    }

    public long getLicenseCheckIntervalBeforeExpirationInMillis() {
        return licenseCheckIntervalBeforeExpirationInMillis;
    }

    public long getLicenseResubscribeAttemptIntervalInMillis() {
        return licenseResubscribeAttemptIntervalInMillis;
    }

    @Deprecated
    public String getLicenseServerAddress() {
        return licenseServerAddress;
    }

    public long getLicenseUpdateInterval() {
        return licenseUpdateInterval;
    }

    public int getLocationRequestMaxUpdates() {
        return locationRequestMaxUpdates;
    }

    public long getLocationRequestTimeoutMS() {
        return locationRequestTimeoutMS;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public ManagedConfigurationConfig getManagedConfiguration() {
        return managedConfiguration;
    }

    @Deprecated
    public String getManagementConsoleAddress() {
        return managementConsoleAddress;
    }

    public int getManagementConsoleAgentVersion() {
        return managementConsoleAgentVersion;
    }

    public String getManagementConsoleOwnerGuid() {
        return managementConsoleOwnerGuid;
    }

    public int getManagementConsolePort() {
        return managementConsolePort;
    }

    public long getManagementConsoleRequestInterval() {
        return managementConsoleRequestInterval;
    }

    public int getManagementConsoleRequestTimeout() {
        return managementConsoleRequestTimeout;
    }

    public int getManagementConsoleSSLPort() {
        return managementConsoleSSLPort;
    }

    public int getMaxCacheInfoLength() {
        return maxCacheInfoLength;
    }

    public int getMaxConnectionRetries() {
        return maxConnectionRetries;
    }

    public int getMaxEventLogQueueSize() {
        return maxEventLogQueueSize;
    }

    @Deprecated
    public String getMaxKbps() {
        return maxKbps;
    }

    public int getMaxLogFileSize() throws NotFoundException {
        if (maxLogFileSize == null) {
            throw new NotFoundException("Not set");
        }
        return maxLogFileSize;
    }

    public int getMaxLogFiles() {
        return maxLogFiles;
    }

    @Deprecated
    public long getMaxServerQuota() {
        return maxServerQuota;
    }

    @Deprecated
    public int getMaxServerQuotaRange() {
        return maxServerQuotaRange;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public MccMncBrandsConfig getMccMncBrandsConfig() {
        return mccMncBrandsConfig;
    }

    public String[] getMccmncForSmf() {
        return mccmncForSmf;
    }

    public MenuConfig getMenuConfig() {
        return menuConfig;
    }

    public int getMinFreeSpaceMB() {
        return minFreeSpaceMB;
    }

    public long getMinRestartTimeSpan() {
        return minRestartTimeSpan;
    }

    public long getMinVideoSizeThreshold() {
        return minVideoSizeThreshold;
    }

    public MITMConfig getMitmConfig() {
        return mitmConfig;
    }

    public Boolean getMmcApprovePostDetailedStatsDefault() {
        return mmcApprovePostDetailedStatsDefault;
    }

    public String getMmcClientDisableMessage() {
        return mmcClientDisableMessage;
    }

    public MmcConfig getMmcConfig() {
        return mmcConfig;
    }

    public long getMmcMinIntervalCellular() {
        return mmcMinIntervalCellular;
    }

    public long getMmcRegistrationWaitTimeoutMillis() {
        return mmcRegistrationWaitTimeoutMillis;
    }

    public String getModelNameOverride() {
        return modelNameOverride;
    }

    public boolean getMultiLanguageCache() {
        return multiLanguageCache;
    }

    /**
     * Throws NotFoundException whenever StringUtils.isEmpty reports the stored domain as empty;
     * the field starts null.
     */
    public String getNaiDomain() throws NotFoundException {
        if (StringUtils.isEmpty(naiDomain)) {
            throw new NotFoundException();
        }
        return naiDomain;
    }

    public String getNetworksToSecureLevel() {
        return networksToSecureLevel;
    }

    public NewFeatureConfig getNewFeatureConfig() {
        return newFeatureConfig;
    }

    public NotificationsConfig getNotifications() {
        return notifications;
    }

    public Map<String, String> getOemWhitelist() {
        return oemWhitelist;
    }

    public OpenWifiDetectionConfig getOpenWifiDetectionConfig() {
        return openWifiDetectionConfig;
    }

    @Deprecated
    public String getOptimizationLevel() {
        return optimizationLevel;
    }

    public DataWhitelistAppConfig[] getOptimizeAppsWhitelist() {
        return optimizeAppsWhitelist;
    }

    public OptimizeConfig getOptimizeConfig() {
        return optimizeConfig;
    }

    public DataWhitelistDomainConfig[] getOptimizeDomainsWhitelist() {
        return optimizeDomainsWhitelist;
    }

    public DataWhitelistUpdateNotificationConfig getOptimizeWhitelistUpdateConfig() {
        return whitelistUpdateNotificationConfig;
    }

    public PacketTunnelConfig getPacketTunnel() {
        return packetTunnel;
    }

    public String getPartner() {
        return partner;
    }

    public String getPb1() {
        return pb1;
    }

    public String getPb2() {
        return pb2;
    }

    public String getPb3() {
        return pb3;
    }

    public String getPb4() {
        return pb4;
    }

    public String getPb5() {
        return pb5;
    }

    public String getPbk() {
        return pbk;
    }

    public PermissionRequestDialogConfig[] getPermissionRequestDialogConfig() {
        return permissionRequestDialogConfig;
    }

    public ProblemReportConfig getProblemReportConfig() {
        return problemReportConfig;
    }

    public int getProblemReportMaxFileSize() {
        return problemReportMaxFileSize;
    }

    public boolean getProblemReportSSL() {
        return problemReportSSL;
    }

    @Deprecated
    public String getProblemReportServerAddress() {
        return problemReportServerAddress;
    }

    public int getProblemReportServerPort() {
        return problemReportServerPort;
    }

    public String getProblemReportServerPostHandler() {
        return problemReportServerPostHandler;
    }

    public Map<Integer, String> getProcReaderSystemProcesses() {
        return procReaderSystemProcesses;
    }

    public int getProcessWatcherRmiTimeout() throws NotFoundException {
        if (processWatcherRmiTimeout == null) {
            throw new NotFoundException("No RMI response timeout configured");
        }
        return processWatcherRmiTimeout;
    }

    public long getProductUpdateInterval() {
        return productUpdateInterval;
    }

    public WifiPrivacyOnlyProxyForwardingConfig getProxyForwardingConfig() {
        return proxyForwardingConfig;
    }

    public long getProxyManagerAlarmInterval() {
        return proxyManagerAlarmInterval;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public RegistrationConfig getRegistrationConfig() {
        return registrationConfig;
    }

    public ReportConfig getReporting() {
        return reporting;
    }

    public SimpleDialogConfig getRestoreFailedDialogConfig() {
        return restoreFailedDialogConfig;
    }

    public RestrictNetworkConfig getRestrictNetworkConfig() {
        return restrictNetworkConfig;
    }

    public long getRetryPurchaseSyncDelay() {
        return retryPurchaseSyncDelay;
    }

	public int getRetryPurchaseSyncTimes() {
		return retryPurchaseSyncTimes;
	}
	
	public String[] getSafeDns1() {
		return safeDns1;
	}
	
	public String[] getSafeDns2() {
		return safeDns2;
	}
	
	public String[] getSafeDns3() {
		return safeDns3;
	}
	
	public String getSafeDnsPrimaryIpDefault() {
		return safeDnsPrimaryIpDefault;
	}
	
	public String getSafeDnsSecondaryIpDefault() {
		return safeDnsSecondaryIpDefault;
	}
	
	public long getSecondsBeforeNewWifiSession() {
		return secondsBeforeNewWifiSession;
	}
	
	public SecurityConfig getSecurityConfig() {
		return securityConfig;
	}
	
	public boolean getSend502Response() {
		return send502Response;
	}
	
	public String getServerRegion() {
		return serverRegion;
	}
	
	public int getSessionRevalidationIntervalHours() {
		return sessionRevalidationIntervalHours;
	}
	
	public SetupWizardConfig getSetupWizardConfig() {
		return setupWizardConfig;
	}
	
	public int getShutdownFrequencyDisablePeriodMillis() {
		return shutdownFrequencyDisablePeriodMillis;
	}
	
	public int getShutdownFrequencyDisableThreshold() {
		return shutdownFrequencyDisableThreshold;
	}
	
	public SimRestrictionConfig getSimRestrictionConfig() {
		return simRestrictionConfig;
	}
	
	public int getSocVerificationIntevalDays() {
		return socVerificationIntevalDays;
	}
	
	public int getSqlimit() {
		return sqLimit;
	}
	
	public SSIDSettingsConfig getSsidSettingsConfig() {
		return ssidSettingsConfig;
	}

	
	public SSWFWebConfig getSswfWebConfig() {
		return sswfWebConfig;
	}
	
	public int getStartupDelay() {
		return startupDelay;
	}
	
	public int getStatisticsReportingInterval() {
		return statisticsReportingInterval;
	}
	
	public String getStatsDebugFile() {
		return statsDebugFile;
	}
	
	public String getStatsEnabled() {
		return statsEnabled;
	}
	
	/**
	 * Delegates to the minutes getter, so a disabled check throws here as well; the default 60
	 * minutes gives 3,600,000 ms.
	 */
	public long getStatusCheckMillis() throws NotFoundException {
		return TimeUnit.MINUTES.toMillis(this.getStatusCheckMinutes());
	}
	
	/**
	 * Zero or negative disables status checks and is signalled by NotFoundException.
	 */
	public int getStatusCheckMinutes() throws NotFoundException {
		if (this.statusCheckMinutes > 0) {
			return this.statusCheckMinutes;
		} else {
			throw new NotFoundException("Status checking is disabled");
		}
	}
	
	public int getStatusCheckReportMinutes() {
		return this.statusCheckReportMinutes;
	}
	
	public RequestResponseConfig getStubbedRequestConfig(boolean forSsl, String method, String host, String path) throws NotFoundException {
		if (stubbedRequests != null) {
			for (RequestResponseConfig cfg : stubbedRequests) {
				if (cfg.isMatch(forSsl, method, host, path)) {
					return cfg;
				}
			}
		}
		throw new NotFoundException("Request not stubbed");
	}
	
	public RequestResponseConfig[] getStubbedRequests() {
		return stubbedRequests;
	}
	
	public Map<String,String> getSupportedBillingMethods() {
		return supportedBillingMethods;
	}
	
	public SwfUiConfig getSwfUiConfig() {
		return swfUiConfig;
	}

	
	public PortBlockConfig getTcpBlockConfig() {
		return tcpBlockConfig;
	}
	
	public int getTestIntervalMinOffline() {
		return testIntervalMinOffline;
	}
	
	public String[] getThrottledApps() {
		return throttledApps;
	}
	
	@Deprecated
	public String[] getThrottledContentTypes() {
		return throttledContentTypes;
	}
	
	public String[] getThrottledDomains() {
		return throttledDomains;
	}
	
	public ToggleEnabledUIConfig getToggleEnabledUIConfig() {
		return toggleEnabledUIConfig;
	}
	
	public TrialConfig getTrial() {
		return trial;
	}
	
	/**
	 * @see #getUdpBlockConfigByApp()
	 */
	public PortBlockConfig getUdpBlockConfig() {
		return udpBlockConfig;
	}

	/**
	 * Returns the UDP block config if apps are configured for it.
	 * 
	 * @throws NotFoundException if no apps are configured for the UDP block config
	 */
	public PortBlockConfig getUdpBlockConfigByApp() throws NotFoundException {
		// Reads the field once into a local and returns it only when included or excluded apps are
		// set; blocked ports alone do not count.
		final PortBlockConfig pc = udpBlockConfig;
		if (pc.isAppsConfigured()) {
			return pc;
		} else {
			throw new NotFoundException("No apps configured for PortBlockConfig");
		}
	}

	// TCP & UDP related config
	@Deprecated
	public Map<String, Integer> getUdpIgnorePorts() {
		return udpIgnorePorts;
	}
	public int getUdpPort() {
		return udpPort;
	}
	
	public Integer[] getUdpRestartPorts() {
		return udpRestartPorts;
	}
	
	public int getUnexpectedInitializationDisablePeriodMillis() {
		return unexpectedInitializationDisablePeriodMillis;
	}
	public int getUnexpectedInitializationDisableThreshold() {
		return unexpectedInitializationDisableThreshold;
	}
	/**
	 * Unlike the status and problem report variants, a zero or negative minute value is converted
	 * rather than rejected: 1440 gives 86,400,000 ms and 0 gives 0.
	 */
	public long getUpdateCheckMillis() throws com.velledex.utilities.exceptions.NotFoundException {
		return TimeUnit.MINUTES.toMillis(this.getUpdateCheckMinutes());
	}
	public int getUpdateCheckMinutes() {
		return this.updateCheckMinutes;
	}
	

	public long getUpdateNotificationIntervalTime() {
		return updateNotificationIntervalTime;
	}
	
	

	public int getUpdateNotificationMaxShowTimes() {
		 return updateNotificationMaxShowTimes;
	}
	
	public long getUpdateWaitTime() {
		return updateWaitTime;
	}
	
	public String getUpgradeDownloadUrl() throws NotFoundException {
		if (this.upgradeDownloadUrl == null || this.upgradeDownloadUrl.isEmpty()) {
			throw new NotFoundException("No upgrade download URL configured");
		} else {
			return this.upgradeDownloadUrl;
		}
	}
	
	public DataUsagePermissionPromptConfig getUsagePermissionPromptConfig() {
		return usagePermissionPromptConfig;
	}
	
	public String getUsageStatsText() {
		return usageStatsText;
	}
	public boolean getUseHeuristicCacheLifetime() {
		return useHeuristicCacheLifetime;
	}
	public boolean getUsePersistentConnections() {
		return usePersistentConnections;
	}
	public boolean getUseSSL() {
		return useSSL;
	}
	public String getUserAgent() {
		return userAgent;
	}
	
	/**
	 * Returns the custom user dir.
	 * @throws NotFoundException if no custom user dir is set
	 */
	public String getUserDir() throws NotFoundException {
		if (userDir == null) {
			throw new NotFoundException("No custom user dir specified.");
		} else {
			return userDir;
		}
	}
	
	public UserMessagingConfig getUserMessagingConfig() {
		return userMessagingConfig;
	}
	public int getUserStatisticsWeeks() {
		return userStatisticsWeeks;
	}

	public VpnConfig getVpn() {
		return vpn;
	}
	public int getVpnRestartDelay() {
		return vpnRestartDelay;
	}
	public long getVpnThreadWaitMS() {
		return vpnThreadWaitMS;
	}
	
	@Deprecated
	public boolean isAutoWhitelistSecureWifis() {
		return this.autoWhitelistSecureWifis;
	}
	public SimpleDialogConfig getWelcomeConfig() {
		return welcomeConfig;
	}
	public WifiBondingConfig getWifiBonding() {
		return wifiBonding;
	}
	public String getWifiExclusions() {
		return wifiExclusions;
	}
	public int getWifiSessionsReportingPeriodDays() {
		return wifiSessionsReportingPeriodDays;
	}
	
	public ZtnaConfig getZtna() {
		// Asserts non-null before returning; setZtna itself accepts null, and validate skips a
		// null value.
		Asserts.assertCondition(this.ztna != null);
		return this.ztna;
	}
	
	public long getiTuneslicenseCheckIntervalBeforeExpirationInMillis() {
		return iTuneslicenseCheckIntervalBeforeExpirationInMillis;
	}
 
	public boolean isAccountFallbackOfflineEnabled() {
		return this.accountFallbackOfflineEnabled;
	}
	public boolean isAccountFallbackOnlineOnly() {
		return this.accountFallbackOnlineOnly;
	}
	
	
	public boolean isActivateValroVoPurchasing() {
		return activateValroVoPurchasing;
	}
	
	public boolean isAddAccountsToInternetZone() {
		return addAccountsToInternetZone;
	}
	
	public boolean isAddContentLengthResponseHeader() {
		return addContentLengthResponseHeader;
	}
	
	public boolean isAllowTethering() {
		return allowTethering;
	}
	
	public boolean isAlwaysForceInternetConnectedState() {
		return alwaysForceInternetConnectedState;
	}
	
	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	
	/**
	 * A null map means every billing method is accepted, while an empty map accepts none.
	 * Otherwise each value is compared with productBillingMethod.toString() ignoring case, so
	 * "google_play_store" in the map matches a method whose toString is "GOOGLE_PLAY_STORE".
	 */
	public boolean isBillingProviderSupported(ProductBillingMethod productBillingMethod) {
		if (supportedBillingMethods != null) {
			for (String supportedBillingMethod : supportedBillingMethods.values()) {
				if (productBillingMethod.toString().equalsIgnoreCase(supportedBillingMethod)) {
					return true;
				}
			}
			return false;
		}
		
		return true;
	}
	
	public boolean isBlockUncachedNav() {
		return blockUncachedNav;
	}
	
	/**
	 * Whether or not this is a browser-based application.
	 */
	public boolean isBrowserApp(String appName) {
		// A null list, a null name or an empty name answers false before any comparison is made.
		String[] browserApps = this.browserApps;
		if (browserApps == null || appName == null || appName.isEmpty()) {
			return false;
		}
		for (String browserApp : this.browserApps) {
			if (WifiSecurityHelper.equalsNullSafe(browserApp, appName, true)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isBrowserCheckResponseFilesAgeDifference() {
		return browserCheckResponseFilesAgeDifference;
	}

	/**
	 * Once the pattern exists, a null userAgent reaches Pattern.matcher, which throws
	 * NullPointerException.
	 */
	public boolean isBrowserUserAgent(String userAgent) {
		if (this.browserUserAgentPattern != null) {
			return this.browserUserAgentPattern.matcher(userAgent).matches();
		} else {
			return false;
		}
	}
	
	public boolean isCallMmcOverWiFiOnly() {
		return callMmcOverWiFiOnly;
	}
	public boolean isCallMmcWhenRoaming() {
		return callMmcWhenRoaming;
	}
	public boolean isCaptivePortalTestSecure() {
		return this.captivePortalTestSecure;
	}
	
	public boolean isCellularAllowed() {
		return cellularAllowed;
	}
	
	public boolean isCollectUsername() {
		return collectUsername;
	}
	
	public boolean isCollectionMode() {
		return this.collectionMode;
	}
	
	public boolean isDataUsageStatsEnabled() {
		return dataUsageStatsEnabled;
	}

	public boolean isDisableNotifications() {
		return disableNotifications;
	}
	
	public boolean isDisplayNonMoboStats() {
		return displayNonMoboStats;
	}
	public boolean isDomainAccountMatchMode() {
		return domainAccountMatchMode;
	}
	
	public boolean isDontLogSensitiveData() {
		return dontLogSensitiveData;
	}
	
	public boolean isDuplicateResponseDetection() {
		return duplicateResponseDetection;
	}
	
	public boolean isEnableActivityDetection() {
		return enableActivityDetection;
	}
	
	public boolean isEnableChromeDataCompressionProxyCaching() {
		return enableChromeDataCompressionProxyCaching;
	}
	
	public boolean isEnableDevOptions() {
		return enableDevOptions;
	}
	public boolean isEnableInternalMoboUrls() {
		return enableInternalMoboUrls;
	}
	public boolean isEnableNonMoboStats() {
		return enableNonMoboStats;
	}
	public boolean isEnableOnReboot() {
		return enableOnReboot;
	}
	public boolean isEnableProblemReport() {
		return enableProblemReport;
	}
	public boolean isEnableProxyManager() {
		return enableProxyManager;
	}
	public boolean isEnabledDefault() {
		return enabledDefault;
	}
	
	public boolean isExcludeSelfVpn() {
		return excludeSelfVpn;
	}
	
	public boolean isForceCaptivePortalOverWifi() {
		return forceCaptivePortalOverWifi;
	}
	
	
	public boolean isForceVpn() {
		return forceVpn;
	}
	
	public boolean isForwardAllCellularTraffic() {
		return forwardAllCellularTraffic;
	}
	
	/**
	 * Each deprecated isHide method ORs its own flag with the inverse of the matching feature's
	 * display state; isHideZtna has no flag of its own and depends on featureUI alone.
	 */
	@Deprecated
	public boolean isHideDataSaver() {
		return this.hideDataSaver || !this.isFeatureDisplayed(Feature.OPTIMIZE);
	}
	@Deprecated
	public boolean isHideSafeWeb() {
		return this.hideSafeWeb || !this.isFeatureDisplayed(Feature.BLOCK);
	}
	@Deprecated
	public boolean isHideValroVo() {
		return this.hideValroVo || !this.isFeatureDisplayed(Feature.ENCRYPT);
	}
	@Deprecated
	public boolean isHideLanriLix() {
		return this.hideLanriLix || !this.isFeatureDisplayed(Feature.BOND);
	}
	@Deprecated
	public boolean isHideZtna() {
		return !this.isFeatureDisplayed(Feature.ZTNA);
	}
	
	
	/**
	 * Patterns come from validate; before then pa is null and every model is reported as not
	 * blacklisted. matches() needs the whole name to fit, so a pattern "(?i)ab-1" accepts "AB-1"
	 * but not "AB-12".
	 */
	public boolean isIpv6BlacklistedModel(String modelName) {
		final Pattern[] pa = this.ipv6BlacklistModelsPatterns;
		if (pa != null) {
			for (Pattern p : pa) {
				if (p.matcher(modelName).matches()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True iff a max server quota other than <code>Long.MAX_VALUE</code> is set.
	 */
	@Deprecated
	public boolean isMaxQuotaEnforcing() {
		return maxServerQuota != Long.MAX_VALUE;
	}
	
	public boolean isMoboCacheFromBrowserCacheStats() {
		return moboCacheFromBrowserCacheStats;
	}
	public boolean isMoboCachedResponseAsNotModified() {
		return moboCachedResponseAsNotModified;
	}

	
	public boolean isObfuscateStatUrls() {
		return obfuscateStatUrls;
	}

	public boolean isOfflineDisabled() {
		return offlineDisabled;
	}
	
	/**
	 * Checks if an optimize whitelist of apps or domains is configured
	 * 
	 * @return whether whitelist is configured
	 */
	public boolean isOptimizeWhitelistConfigured() {
		return optimizeAppsWhitelist.length > 0 || optimizeDomainsWhitelist.length>0;
	}

	public boolean isPerSiteShowing() {
		return perSiteShowing;
	}
	
	public boolean isPlaceShifting() {
		return placeShifting;
	}
	
	public boolean isPostIpAddressToMmc() {
		return postIpAddressToMmc;
	}
	
	public boolean isPostMmcAccountStats() {
		return postMmcAccountStats;
	}
	
	public boolean isPostPhoneNumberToMmc() {
		return postPhoneNumberToMmc;
	}

	public boolean isPostPhoneNumberToMmcWhenDisabled() {
		return postPhoneNumberToMmcWhenDisabled;
	}
	
	public boolean isPostStatsToMmcOverWifiOnly() {
		return postStatsToMmcOverWifiOnly;
	}
	
	public boolean isPostSystemInfoToMmc() {
		return postSystemInfoToMmc;
	}
	
	public boolean isPostUsageStatsDefault() {
		return postUsageStatsDefault;
	}
	
	
	
	public boolean isPostWifiSessionsToMmc() {
		return postWifiSessionsToMmc;
	}
	
	public boolean isPrDumpAppStats() {
		return prDumpAppStats;
	}
	
	public boolean isPrDumpSysStats() {
		return prDumpSysStats;
	}
	
	public boolean isPromptAccessCoarseLocation() {
		return promptAccessCoarseLocation;
	}
	
	public boolean isPromptAccessFineLocation() {
		return promptAccessFineLocation;
	}
	
	public boolean isPromptReadPhoneState() {
		return promptReadPhoneState;
	}

	public boolean isPromptUsageAccess() {
		return promptUsageAccess;
	}
	
	public boolean isProtectSecureWifis() {
		return protectSecureWifis;
	}
	public boolean isRemoveChunkedTransferEncodingHeader() {
		return removeChunkedTransferEncodingHeader;
	}
	public boolean isReportSyncStats() {
		return reportSyncStats;
	}
	
	public boolean isReturnCachedHeaders() {
		return returnCachedHeaders;
	}
	
	public boolean isSafeDnsEnabled() {
		return safeDnsEnabled;
	}
	
	public boolean isSaveToSdCard() {
		return saveToSdCard;
	}
	
	public boolean isSend502ResponseForTunnel() {
		return send502ResponseForTunnel;
	}
	
	
	
	public boolean isSendDcpDisableBroadcast() {
		return sendDcpDisableBroadcast;
	}
	
	public boolean isShowHiddenSettings() {
		return showHiddenSettings;
	}
	
	public boolean isShowNotificationBar() {
		return showNotificationBar;
	}
	
	public boolean isSkipYamlUpdate() {
		return skipYamlUpdate;
	}

	public boolean isSoftwareUpdateWifiOnly() {
		return softwareUpdateWifiOnly;
	}

    public boolean isTakeOverAnotherActiveVpn() {
        return takeOverAnotherActiveVpn;
    }

    public boolean isTrackWifiApLocation() {
        return trackWifiApLocation;
    }

    public boolean isTrackWifiAps() {
        return trackWifiAps;
    }

    /**
     * The set is filled from udpIgnorePorts only by validate, so a port set through
     * setUdpIgnorePorts is not reported until validate runs.
     */
    @Deprecated
    public boolean isUdpIgnorePort(int port) {
        return udpIgnorePortSet.contains(port);
    }

    /**
     * Either source counts: a non-empty upgrade download URL returns true at once, otherwise a
     * non-null, non-empty jsonUrl does. With the defaults, no download URL and the built-in
     * jsonUrl, the answer is true.
     */
    public boolean isUpgradeConfigured() {
        try {
            getUpgradeDownloadUrl();
            return true;
        }
        catch(NotFoundException e) {
            String jsonUrl = getJsonUrl();
            if (jsonUrl == null || jsonUrl.isEmpty()) return false;
            return true;
        }

    }

    public boolean isUseAkamaiWebApi() {
        return useAkamaiWebApi;
    }

    public boolean isUseHotspotHelper() {
        return useHotspotHelper;
    }

    public boolean isUseProcReader() {
        return useProcReader;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isVpnOperatingMode() {
        return vpnOperatingMode;
    }

    public boolean isVpnResumePermissionPrompt() {
        return vpnResumePermissionPrompt;
    }

    public boolean isWifiAllowed() {
        return wifiAllowed;
    }

    public boolean isWifiCaching() {
        return wifiCaching;
    }

    @Deprecated
    public boolean isWifiPrivacy() {
        return wifiPrivacy;
    }

    public boolean isWifiVideoThrottlingEnabled() {
        return wifiVideoThrottling;
    }

    public void setAccountFallbackOfflineEnabled(boolean accountFallbackOfflineEnabled) {
        this.accountFallbackOfflineEnabled = accountFallbackOfflineEnabled;
    }

    public void setAccountFallbackOnlineOnly(boolean accountFallbackOnlineOnly) {
        this.accountFallbackOnlineOnly = accountFallbackOnlineOnly;
    }

    public void setAccountInfoConfig(AccountInfoConfig accountInfoConfig) {
        this.accountInfoConfig = accountInfoConfig;
    }

    public void setActivateValroVoPurchasing(boolean activateValroVoPurchasing) {
        this.activateValroVoPurchasing = activateValroVoPurchasing;
    }

    public void setActivationEmailConfig(ActivationEmailConfig activationEmailConfig) {
        this.activationEmailConfig = activationEmailConfig;
    }

    public void setActivationRequestUrl(String activationRequestUrl) {
        this.activationRequestUrl = activationRequestUrl;
    }

    public void setActiveDaysInterval(int activeDaysInterval) {
        this.activeDaysInterval = activeDaysInterval;
    }

    public void setActivityDetectionIntervalMillis(long activityDetectionIntervalMillis) {
        this.activityDetectionIntervalMillis = activityDetectionIntervalMillis;
    }

    public void setAddAccountsToInternetZone(boolean addAccountsToInternetZone) {
        this.addAccountsToInternetZone = addAccountsToInternetZone;
    }

    public void setAddContentLengthResponseHeader(boolean addContentLengthResponseHeader) {
        this.addContentLengthResponseHeader = addContentLengthResponseHeader;
    }

    public void setAllowOptimizationByMccMnc(String[] allowOptimizationByMccMnc) {
        this.allowOptimizationByMccMnc = allowOptimizationByMccMnc;
    }

    public void setAllowTethering(boolean allowTethering) {
        this.allowTethering = allowTethering;
    }

    public void setAllowWifiCompression(boolean allowWifiCompression) {
        this.allowWifiCompression = allowWifiCompression;
    }

    public void setAlternateConnectBlacklistHosts(String[] alternateConnectBlacklistHosts) {
        this.alternateConnectBlacklistHosts = alternateConnectBlacklistHosts;
    }

    public void setAlternateConnectHosts(Map<String, String> alternateConnectHosts) {
        this.alternateConnectHosts = alternateConnectHosts;
    }

    public void setAlwaysForceInternetConnectedState(boolean alwaysForceInternetConnectedState) {
        this.alwaysForceInternetConnectedState = alwaysForceInternetConnectedState;
    }

    /**
     * The lower-case key check here runs only when Asserts.isDebug reports true; validate repeats
     * it unconditionally and throws IllegalArgumentException.
     */
    public void setAuthProviders(Map<String, AuthProviderConfig> providers) {
        if (Asserts.isDebug()) {
            // provider keys are expected in lower case
            for (String provider : providers.keySet()) {
                Asserts.assertCondition(provider.toLowerCase().equals(provider));
            }
        }
        // Clearing and refilling keeps the same final map object; a null argument ends in
        // NullPointerException, and if putAll raises it the map has already been emptied.
        this.authProviders.clear();
        this.authProviders.putAll(providers);
    }

    public void setAutoReenableDelayMillis(int autoReenableDelayMillis) {
        this.autoReenableDelayMillis = autoReenableDelayMillis;
    }

    public void setAutoBaseDefault(boolean autoBaseDefault) {
        this.autoBaseDefault = autoBaseDefault;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    @Deprecated
    public void setAutoWhitelistSecureWifis(boolean autoWhitelistSecureWifis) {
        this.autoWhitelistSecureWifis = autoWhitelistSecureWifis;
    }

    public void setBandWidthInBitsMilliseconds(long bandwidthInBitsMilliseconds) {
        this.bandwidthInBitsMilliseconds = bandwidthInBitsMilliseconds;
    }

    public void setBandwidthManagement(Map<String, BandwidthManagementConfig> bandwidthManagement) {
        this.bandwidthManagement = bandwidthManagement;
    }

    public void setBandwidthMultiplier(double bandwidthMultiplier) {
        this.bandwidthMultiplier = bandwidthMultiplier;
    }

    public void setBillingConfig(BillingConfig billingConfig) {
        Asserts.assertCondition(billingConfig != null);
        this.billingConfig = billingConfig;
    }

    @Deprecated
    public void setBillingProvidersSupported(String[] billingProvidersSupported) {
        this.billingProvidersSupported = billingProvidersSupported;
    }

    public void setBlacklistConfig(BlacklistConfig blacklistConfig) {
        this.blacklistConfig = blacklistConfig;
    }

    public void setBlockUncachedNav(boolean blockUncachedNav) {
        this.blockUncachedNav = blockUncachedNav;
    }

    public void setBlockedAddresses(Map<String, String> blockedAddresses) {
        this.blockedAddresses = blockedAddresses;
    }

    public void setBlockedDomainsCutoffDays(int blockedDomainsCutoffDays) {
        this.blockedDomainsCutoffDays = blockedDomainsCutoffDays;
    }

    public void setFenraNixDetectionConfig(FenraNixDetectionConfig fenraNixDetectionConfig) {
        this.fenraNixDetectionConfig = fenraNixDetectionConfig;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrandingConfig(BrandingConfig brandingConfig) {
        this.brandingConfig = brandingConfig;
    }

    public void setBrowserApps(String[] browserApps) {
        this.browserApps = browserApps;
    }

    public void setBrowserCheckResponseFilesAgeDifference(boolean browserCheckResponseFilesAgeDifference) {
        this.browserCheckResponseFilesAgeDifference = browserCheckResponseFilesAgeDifference;
    }

    public void setBrowserStatsSummaryInterval(int browserStatsSummaryInterval) {
        this.browserStatsSummaryInterval = browserStatsSummaryInterval;
    }

    /**
     * The string field is assigned before compiling, so a bad regex throws PatternSyntaxException
     * after browserUserAgent has already been replaced, while the old compiled pattern stays in
     * place.
     */
    public void setBrowserUserAgent(String browserUserAgent) throws PatternSyntaxException {
        this.browserUserAgent = browserUserAgent;
        browserUserAgentPattern = Pattern.compile(browserUserAgent);
    }

    public void setByteBufferPoolConfig(ByteBufferPoolConfig byteBufferPoolConfig) {
        this.byteBufferPoolConfig = byteBufferPoolConfig;
    }

    public void setCacheLookup(CacheLookupConfig cacheLookup) {
        this.cacheLookup = cacheLookup;
    }

    public void setCacheUsageConsistencyCheckIntervalHours(int cacheUsageConsistencyCheckIntervalHours) {
        this.cacheUsageConsistencyCheckIntervalHours = cacheUsageConsistencyCheckIntervalHours;
    }

    public void setCacheUsageMaxLastAccessTimeAgeDays(int cacheUsageMaxLastAccessTimeAgeDays) {
        this.cacheUsageMaxLastAccessTimeAgeDays = cacheUsageMaxLastAccessTimeAgeDays;
    }

    public void setCacheWarnPercent(int cacheWarnPercent) {
        this.cacheWarnPercent = cacheWarnPercent;
    }

    public void setCachedResponseFilesAgeDifferenceThreshold(long cachedResponseFilesAgeDifferenceThreshold) {
        this.cachedResponseFilesAgeDifferenceThreshold = cachedResponseFilesAgeDifferenceThreshold;
    }

    public void setCallMmcOverWiFiOnly(boolean callMmcOverWiFiOnly) {
        this.callMmcOverWiFiOnly = callMmcOverWiFiOnly;
    }

    public void setCallMmcWhenRoaming(boolean callMmcWhenRoaming) {
        this.callMmcWhenRoaming = callMmcWhenRoaming;
    }

    public void setCaptivePortalAcquireWifiWaitTimeoutMillis(long captivePortalAcquireWifiWaitTimeoutMillis) {
        this.captivePortalAcquireWifiWaitTimeoutMillis = captivePortalAcquireWifiWaitTimeoutMillis;
    }

    public void setCaptivePortalChecks(CaptivePortalCheckConfig[] captivePortalChecks) {
        this.captivePortalChecks = captivePortalChecks;
    }

    public void setCaptivePortalTestSecure(boolean captivePortalTestSecure) {
        this.captivePortalTestSecure = captivePortalTestSecure;
    }

    public void setCaptivePortalUrlStr(String captivePortalUrlStr) {
        _captivePortalUrlStr = captivePortalUrlStr;
    }

    public void setCaptivePortalUrlStrSecure(String captivePortalUrlStrSecure) {
        _captivePortalUrlStrSecure = captivePortalUrlStrSecure;
    }

    public void setCellularAllowed(boolean cellularAllowed) {
        this.cellularAllowed = cellularAllowed;
    }

    public void setCheckForProblemReportMinutes(int checkForProblemReportMinutes) {
        this.checkForProblemReportMinutes = checkForProblemReportMinutes;
    }

    public void setCheckLicenseBeforeExpirationTimeInMillis(long checkLicenseBeforeExpirationTimeInMillis) {
        this.checkLicenseBeforeExpirationTimeInMillis = checkLicenseBeforeExpirationTimeInMillis;
    }

    public void setChromeDataCompressionProxyCanaryStub(RequestResponseConfig chromeDataCompressionProxyCanaryStub) {
        this.chromeDataCompressionProxyCanaryStub = chromeDataCompressionProxyCanaryStub;
    }

    public void setChromeUserAgentRegEx(String chromeUserAgentRegEx) {
        this.chromeUserAgentRegEx = chromeUserAgentRegEx;
    }

    public void setClearCacheConfirmationPrompt(String clearCacheConfirmationPrompt) {
        this.clearCacheConfirmationPrompt = clearCacheConfirmationPrompt;
    }

    public void setClearCacheConfirmationTitle(String clearCacheConfirmationTitle) {
        this.clearCacheConfirmationTitle = clearCacheConfirmationTitle;
    }

    public void setClientAccessPolicy(CacheResponseConfig clientAccessPolicy) {
        this.clientAccessPolicy = clientAccessPolicy;
    }

    public void setCollectUsername(boolean collectUsername) {
        this.collectUsername = collectUsername;
    }

    public void setCollectionMode(boolean collectionMode) {
        this.collectionMode = collectionMode;
    }

    public void setCommunicationErrorRetryIntervalInMillis(long communicationErrorRetryIntervalInMillis) {
        this.communicationErrorRetryIntervalInMillis = communicationErrorRetryIntervalInMillis;
    }

    public void setConnPollerAlarmInterval(int connPollerAlarmInterval) {
        this.connPollerAlarmInterval = connPollerAlarmInterval;
    }

    public void setCrossDomain(CacheResponseConfig crossDomain) {
        this.crossDomain = crossDomain;
    }

    public void setDataCollectionPromptConfig(DataCollectionPromptConfig dataCollectionPromptConfig) {
        this.dataCollectionPromptConfig = dataCollectionPromptConfig;
    }

    public void setDataUsageAggregationScheduledLocalTime(int dataUsageAggregationScheduledLocalTime) {
        this.dataUsageAggregationScheduledLocalTime = dataUsageAggregationScheduledLocalTime;
    }

    public void setDataUsageAggregatorConfig(DataUsageAggregatorConfig dataUsageAggregatorConfig) {
        this.dataUsageAggregatorConfig = dataUsageAggregatorConfig;
    }

    public void setDataUsageAnalysisCacheableRequestThreshold(int dataUsageAnalysisCacheableRequestThreshold) {
        this.dataUsageAnalysisCacheableRequestThreshold = dataUsageAnalysisCacheableRequestThreshold;
    }

    public void setDataUsagePostProcessingIntervalMinutes(int dataUsagePostProcessingIntervalMinutes) {
        this.dataUsagePostProcessingIntervalMinutes = dataUsagePostProcessingIntervalMinutes;
    }

    public void setDataUsageRepeatBytesThreshold(int dataUsageRepeatBytesThreshold) {
        this.dataUsageRepeatBytesThreshold = dataUsageRepeatBytesThreshold;
    }

    public void setDataUsageReportingInterval(long dataUsageReportingInterval) {
        this.dataUsageReportingInterval = dataUsageReportingInterval;
    }

    public void setDataUsageResourceTrackingTopSiteLimit(int dataUsageResourceTrackingTopSiteLimit) {
        this.dataUsageResourceTrackingTopSiteLimit = dataUsageResourceTrackingTopSiteLimit;
    }

    public void setDataUsageStatisticsCutoffDays(int dataUsageStatisticsCutoffDays) {
        this.dataUsageStatisticsCutoffDays = dataUsageStatisticsCutoffDays;
    }

    public void setDataUsageStatsEnabled(boolean dataUsageStatsEnabled) {
        this.dataUsageStatsEnabled = dataUsageStatsEnabled;
    }

    public void setDb(DbConfig db) {
        this.db = db;
    }

    public void setDcpForwarding(DataCompressionProxyForwardingConfig dcpForwarding) {
        this.dcpForwarding = dcpForwarding;
    }

    public void setDcpForwardingAlternate(DataCompressionProxyForwardingAlternateConfig dcpForwardingAlternate) {
        this.dcpForwardingAlternate = dcpForwardingAlternate;
    }

    public void setDebugMode(String debugMode) {
        this.debugMode = debugMode;
    }

    public void setDelayForShowingVpnPromptMs(long delayForShowingVpnPromptMs) {
        this.delayForShowingVpnPromptMs = delayForShowingVpnPromptMs;
    }

    public void setDiagnosticsConfig(DiagnosticsConfig diagnosticsConfig) {
        this.diagnosticsConfig = diagnosticsConfig;
    }

    public void setDisableNotifications(boolean disableNotifications) {
        this.disableNotifications = disableNotifications;
    }

    public void setDisabledSoftwareUpdateCheckIntervalMinutes(int disabledSoftwareUpdateCheckIntervalMinutes) {
        this.disabledSoftwareUpdateCheckIntervalMinutes = disabledSoftwareUpdateCheckIntervalMinutes;
    }

    public void setDisplayNonMoboStats(boolean displayNonMoboStats) {
        this.displayNonMoboStats = displayNonMoboStats;
    }

    public void setDlpBilling(DlpBillingConfig dlpBilling) {
        this.dlpBilling = dlpBilling;
    }

    public void setDns(DnsConfig dns) {
        this.dns = dns;
    }

    public void setDnsTimeoutMs(int dnsTimeoutMs) {
        this.dnsTimeoutMs = dnsTimeoutMs;
    }

    public void setDomainAccountMatchMode(boolean domainAccountMatchMode) {
        this.domainAccountMatchMode = domainAccountMatchMode;
    }

    public void setDontLogSensitiveData(boolean dontLogSensitiveData) {
        this.dontLogSensitiveData = dontLogSensitiveData;
    }

    public void setDownloadSpeed(double downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setDownloadUrl (String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

	public void setDupMessageCheckWindowMinutes(int dupMessageCheckWindowMinutes) {
        this.dupMessageCheckWindowMinutes = dupMessageCheckWindowMinutes;
    }

    public void setDupMessageCount(int dupMessageCount) {
        this.dupMessageCount = dupMessageCount;
    }

    public void setDuplicateResponseDetection(boolean duplicateResponseDetection) {
        this.duplicateResponseDetection = duplicateResponseDetection;
    }

    public void setDynamicCacheAllocationInterval(long dynamicCacheAllocationInterval) {
        this.dynamicCacheAllocationInterval = dynamicCacheAllocationInterval;
    }

    public void setDynamicCacheDefaultMaxMB(int dynamicCacheDefaultMaxMB) {
        this.dynamicCacheDefaultMaxMB = dynamicCacheDefaultMaxMB;
    }

    public void setDynamicCacheDomainFreshnessHours(int dynamicCacheDomainFreshnessHours) {
        this.dynamicCacheDomainFreshnessHours = dynamicCacheDomainFreshnessHours;
    }

    public void setDynamicCacheMaxAccountCount(int dynamicCacheMaxAccountCount) {
        this.dynamicCacheMaxAccountCount = dynamicCacheMaxAccountCount;
    }

    public void setDynamicCacheMinAccountCount(int dynamicCacheMinAccountCount) {
        this.dynamicCacheMinAccountCount = dynamicCacheMinAccountCount;
    }

    public void setDynamicCacheMinSizeMB(int dynamicCacheMinSizeMB) {
        this.dynamicCacheMinSizeMB = dynamicCacheMinSizeMB;
    }

    public void setDynamicCacheMinTargetSizeMB(int dynamicCacheMinTargetSizeMB) {
        this.dynamicCacheMinTargetSizeMB = dynamicCacheMinTargetSizeMB;
    }

    public void setDynamicCacheRankedAccountLogIntervalMS(int dynamicCacheRankedAccountLogIntervalMS) {
        this.dynamicCacheRankedAccountLogIntervalMS = dynamicCacheRankedAccountLogIntervalMS;
    }

    public void setDynamicCacheTotalSizePercentDefault(int dynamicCacheTotalSizePercentDefault) {
        this.dynamicCacheTotalSizePercentDefault = dynamicCacheTotalSizePercentDefault;
    }

    public void setDynamicCacheTotalSizePercentMin(int dynamicCacheTotalSizePercentMin) {
        this.dynamicCacheTotalSizePercentMin = dynamicCacheTotalSizePercentMin;
    }

    public void setEULAMaxTimesShown(int EULAMaxTimesShown) {
        this.EULAMaxTimesShown = EULAMaxTimesShown;
    }

    public void setEULAShowDelayMs(long EULAShowDelayMs) {
        this.EULAShowDelayMs = EULAShowDelayMs;
    }

    public void setEULATermsAndConditions(String EULATermsAndConditions) {
        this.EULATermsAndConditions = EULATermsAndConditions;
    }

    public void setEULAText(String EULAText) {
        this.EULAText = EULAText;
    }

    public void setEnableActivityDetection(boolean enableActivityDetection) {
        this.enableActivityDetection = enableActivityDetection;
    }

    public void setEnableChromeDataCompressionProxyCaching(boolean enableChromeDataCompressionProxyCaching) {
        this.enableChromeDataCompressionProxyCaching = enableChromeDataCompressionProxyCaching;
    }

    public void setEnableDatafileContentDisposition(boolean enableDatafileContentDisposition) {
        this.enableDatafileContentDisposition = enableDatafileContentDisposition;
    }
    public void setEnableDatafileUrl(boolean enableDatafileUrl) {
        this.enableDatafileUrl = enableDatafileUrl;
    }

    public void setEnableDevOptions(boolean enableDevOptions) {
        this.enableDevOptions = enableDevOptions;
    }
	
	public void setEnableGpsPrompt(String enableGpsPrompt) {
	    this.enableGpsPrompt = enableGpsPrompt;
	}

	public void setEnableInternalMoboUrls(boolean enableInternalMoboUrls) {
	    this.enableInternalMoboUrls = enableInternalMoboUrls;
	}
	
	public void setEnableNonMoboStats(boolean enableNonMoboStats) {
	    this.enableNonMoboStats = enableNonMoboStats;
	}

	public void setEnableOnReboot(boolean enableOnReboot) {
		this.enableOnReboot = enableOnReboot;
	}

    public void setEnableProblemReport(boolean enableProblemReport) {
        this.enableProblemReport = enableProblemReport;
    }

    public void setEnableProxyManager(boolean enableProxyManager) {
        this.enableProxyManager = enableProxyManager;
    }

    public void setEnabledDefault(boolean enabledDefault) {
        this.enabledDefault = enabledDefault;
    }

    public void setExcludeSelfVpn(boolean excludeSelfVpn) {
        this.excludeSelfVpn = excludeSelfVpn;
    }

    public void setExcludedAppsVpn(Map<String, String> excludedAppsVpn) {
        this.excludedAppsVpn = excludedAppsVpn;
    }

    public void setExcludedHosts(String[] excludedHosts) {
        this.excludedHosts = excludedHosts;
    }

    public void setExpiredUpdateCheckIntervalMinutes(int expiredUpdateCheckIntervalMinutes) {
        this.expiredUpdateCheckIntervalMinutes = expiredUpdateCheckIntervalMinutes;
    }

    public void setExternalLinks(ExternalLinks externalLinks) {
        this.externalLinks = externalLinks;
    }

    public void setFeature(FeatureConfig feature) {
        this.feature = feature;
    }

    public void setFeatureUI(FeatureUIConfig featureUI) {
        this.featureUI = featureUI;
    }

    public void setFirstTimeLaunchUrl(String firstTimeLaunchUrl) {
        this.firstTimeLaunchUrl = firstTimeLaunchUrl;
    }

    public void setForceCaptivePortalOverWifi(boolean forceCaptivePortalOverWifi) {
        this.forceCaptivePortalOverWifi = forceCaptivePortalOverWifi;
    }

    public void setForceVpn(boolean forceVpn) {
        this.forceVpn = forceVpn;
    }

    public void setForegroundNotificationText(String foregroundNotificationText) {
        this.foregroundNotificationText = foregroundNotificationText;
    }

    public void setForwardAllCellularTraffic(boolean forwardAllCellularTraffic) {
        this.forwardAllCellularTraffic = forwardAllCellularTraffic;
    }

	@Deprecated
    public void setFreePeriod(int freePeriod) {
        this.freePeriod = freePeriod;
    }

    public void setFreeSpaceReductionThresholdMB(int freeSpaceReductionThresholdMB) {
        this.freeSpaceReductionThresholdMB = freeSpaceReductionThresholdMB;
    }

    public void setGenUrl(String genUrl) {
        this.genUrl = genUrl;
    }

    public void setHealthCheckDelayMs(long healthCheckDelayMs) {
        this.healthCheckDelayMs = healthCheckDelayMs;
    }

    public void setHealthCheckTimeoutMs(int healthCheckTimeoutMs) {
        this.healthCheckTimeoutMs = healthCheckTimeoutMs;
    }

    public void setHealthChecks(String[] healthChecks) {
        this.healthChecks = healthChecks;
    }

    public void setHeartbeatScreenOffInterval(long heartbeatScreenOffInterval) {
        this.heartbeatScreenOffInterval = heartbeatScreenOffInterval;
    }

    public void setHeartbeatScreenOnInterval(long heartbeatScreenOnInterval) {
        this.heartbeatScreenOnInterval = heartbeatScreenOnInterval;
    }

    public void setHeuristicCacheLifetimeWhitelist(Map<String, RequestMatcherConfig> heuristicCacheLifetimeWhitelist) {
        this.heuristicCacheLifetimeWhitelist = heuristicCacheLifetimeWhitelist;
    }

	@Deprecated
    public void setHideDataSaver(boolean hideDataSaver) {
        this.hideDataSaver = hideDataSaver;
    }

	@Deprecated
    public void setHideSafeWeb(boolean hideSafeWeb) {
        this.hideSafeWeb = hideSafeWeb;
    }

	@Deprecated
    public void setHideValroVo(boolean hideValroVo) {
        this.hideValroVo = hideValroVo;
    }

	@Deprecated
    public void setHideLanriLix(boolean hideLanriLix) {
        this.hideLanriLix = hideLanriLix;
    }

    public void setHomeScreenStatsDataType(int homeScreenStatsDataType) {
        this.homeScreenStatsDataType = homeScreenStatsDataType;
    }

    public void setIncompatibleApps(String[] incompatibleApps) {
        this.incompatibleApps = incompatibleApps;
    }

    public void setIncompatibleForegroundApps(String[] incompatibleForegroundApps) {
        this.incompatibleForegroundApps = incompatibleForegroundApps;
    }

    public void setIncompatibleInstalledApps(String[] incompatibleInstalledApps) {
        this.incompatibleInstalledApps = incompatibleInstalledApps;
    }

    public void setInternalDcpPollingDelay(long internalDcpPollingDelay) {
        this.internalDcpPollingDelay = internalDcpPollingDelay;
    }

    public void setInvalidResponses(Map<String, CachedRequestConfig> invalidResponses) {
        this.invalidResponses = invalidResponses;
    }

    public void setIpv6BlacklistModels(String[] ipv6BlacklistModels) {
        this.ipv6BlacklistModels = ipv6BlacklistModels;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public void setLicenseActive(boolean licenseActive) {
        this.licenseActive = licenseActive;
    }

    public void setLicenseCheckIntervalBeforeExpirationInMillis(long licenseCheckIntervalBeforeExpirationInMillis) {
        this.licenseCheckIntervalBeforeExpirationInMillis = licenseCheckIntervalBeforeExpirationInMillis;
    }

    public void setLicenseResubscribeAttemptIntervalInMillis(long licenseResubscribeAttemptIntervalInMillis) {
        this.licenseResubscribeAttemptIntervalInMillis = licenseResubscribeAttemptIntervalInMillis;
    }

	@Deprecated
    public void setLicenseServerAddress(String licenseServerAddress) {
        this.licenseServerAddress = licenseServerAddress;
    }

    public void setLicenseUpdateInterval(long licenseUpdateInterval) {
        this.licenseUpdateInterval = licenseUpdateInterval;
    }

    public void setLocationRequestMaxUpdates(int locationRequestMaxUpdates) {
        this.locationRequestMaxUpdates = locationRequestMaxUpdates;
    }

    public void setLocationRequestTimeoutMS(long locationRequestTimeoutMS) {
        this.locationRequestTimeoutMS = locationRequestTimeoutMS;
    }

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

    public void setManagedConfiguration(ManagedConfigurationConfig managedConfiguration) {
        this.managedConfiguration = managedConfiguration;
    }

	@Deprecated
    public void setManagementConsoleAddress(String managementConsoleAddress) {
		this.managementConsoleAddress = StringUtils.normalize(managementConsoleAddress);
	}

    public void setManagementConsoleAgentVersion(int managementConsoleAgentVersion) {
        this.managementConsoleAgentVersion = managementConsoleAgentVersion;
    }

    /**
     * Normalized through StringUtils.normalize; validate then requires the stored value to be
     * non-null and non-empty.
     */
    public void setManagementConsoleOwnerGuid(String managementConsoleOwnerGuid) {
		this.managementConsoleOwnerGuid = StringUtils.normalize(managementConsoleOwnerGuid);
	}

    public void setManagementConsolePort(int managementConsolePort) {
        this.managementConsolePort = managementConsolePort;
    }

    public void setManagementConsoleRequestInterval(long managementConsoleRequestInterval) {
        this.managementConsoleRequestInterval = managementConsoleRequestInterval;
    }

    public void setManagementConsoleRequestTimeout(int managementConsoleRequestTimeout) {
        this.managementConsoleRequestTimeout = managementConsoleRequestTimeout;
    }

    public void setManagementConsoleSSLPort(int managementConsoleSSLPort) {
        this.managementConsoleSSLPort = managementConsoleSSLPort;
    }

    public void setMaxCacheInfoLength(int maxCacheInfoLength) {
        this.maxCacheInfoLength = maxCacheInfoLength;
    }

    public void setMaxConnectionRetries(int maxConnectionRetries) {
        this.maxConnectionRetries = maxConnectionRetries;
    }

    public void setMaxEventLogQueueSize(int maxEventLogQueueSize) {
        this.maxEventLogQueueSize = maxEventLogQueueSize;
    }

	@Deprecated
    public void setMaxKbps(String maxKbps) {
        this.maxKbps = maxKbps;
    }

    public void setMaxLogFileSize(int maxLogFileSize) {
        this.maxLogFileSize = maxLogFileSize;
    }

	public void setMaxLogFiles(int maxLogFiles) {
		this.maxLogFiles = maxLogFiles;
	}

	@Deprecated
    public void setMaxServerQuota(long maxServerQuota) {
        this.maxServerQuota = maxServerQuota;
    }

	@Deprecated
    public void setMaxServerQuotaRange(int maxServerQuotaRange) {
        this.maxServerQuotaRange = maxServerQuotaRange;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMccMncBrandsConfig(MccMncBrandsConfig mccMncBrandsConfig) {
        this.mccMncBrandsConfig = mccMncBrandsConfig;
    }

    public void setMccmncForSmf(String[] mccmncForSmf) {
        this.mccmncForSmf = mccmncForSmf;
    }

    public void setMenuConfig(MenuConfig menuConfig) {
        this.menuConfig = menuConfig;
    }

    public void setMinFreeSpaceMB(int minFreeSpaceMB) {
        this.minFreeSpaceMB = minFreeSpaceMB;
    }

    public void setMinRestartTimeSpan(long minRestartTimeSpan) {
        this.minRestartTimeSpan = minRestartTimeSpan;
    }

    public void setMinVideoSizeThreshold(long minVideoSizeThreshold) {
        this.minVideoSizeThreshold = minVideoSizeThreshold;
    }

    public void setMitmConfig(MITMConfig mitmConfig) {
        this.mitmConfig = mitmConfig;
    }

    public void setMmcApprovePostDetailedStatsDefault(
            Boolean mmcApprovePostDetailedStatsDefault) {
        this.mmcApprovePostDetailedStatsDefault = mmcApprovePostDetailedStatsDefault;
    }

    public void setMmcClientDisableMessage(String mmcClientDisableMessage) {
        this.mmcClientDisableMessage = mmcClientDisableMessage;
    }

    public void setMmcConfig(MmcConfig mmcConfig) {
        this.mmcConfig = mmcConfig;
    }

    public void setMmcMinIntervalCellular(long mmcMinIntervalCellular) {
        this.mmcMinIntervalCellular = mmcMinIntervalCellular;
    }

    public void setMmcRegistrationWaitTimeoutMillis(long mmcRegistrationWaitTimeoutMillis) {
        this.mmcRegistrationWaitTimeoutMillis = mmcRegistrationWaitTimeoutMillis;
    }

    public void setMoboCacheFromBrowserCacheStats(boolean moboCacheFromBrowserCacheStats) {
        this.moboCacheFromBrowserCacheStats = moboCacheFromBrowserCacheStats;
    }

    public void setMoboCachedResponseAsNotModified(boolean moboCachedResponseAsNotModified) {
        this.moboCachedResponseAsNotModified = moboCachedResponseAsNotModified;
    }
	
    public void setMultiLanguageCache(boolean multiLanguageCache) {
        this.multiLanguageCache = multiLanguageCache;
    }

    public void setNaiDomain(String naiDomain) {
        this.naiDomain = naiDomain;
    }

    public void setNetworksToSecureLevel(String networksToSecureLevel) {
        this.networksToSecureLevel = networksToSecureLevel;
    }

    public void setNewFeatureConfig(NewFeatureConfig newFeatureConfig) {
        this.newFeatureConfig = newFeatureConfig;
    }

    public void setNotifications(NotificationsConfig notifications) {
        this.notifications = notifications;
    }

    public void setObfuscateStatUrls(boolean obfuscateStatUrls) {
        this.obfuscateStatUrls = obfuscateStatUrls;
    }

    public void setOemWhitelist(Map<String, String> oemWhitelist) {
        this.oemWhitelist = oemWhitelist;
    }

    public void setOfflineDisabled(boolean offlineDisabled) {
        this.offlineDisabled = offlineDisabled;
    }

    public void setOpenWifiDetectionConfig(
            OpenWifiDetectionConfig openWifiDetectionConfig) {
        this.openWifiDetectionConfig = openWifiDetectionConfig;
    }

	@Deprecated
    public void setOptimizationLevel(String optimizationLevel) {
        this.optimizationLevel = optimizationLevel;
    }

    public void setShowNotificationBar(boolean showNotificationBar) {
        this.showNotificationBar = showNotificationBar;
    }

    public void setPrDumpAppStats(boolean prDumpAppStats) {
        this.prDumpAppStats = prDumpAppStats;
    }

    public void setPrDumpSysStats(boolean prDumpSysStats) {
        this.prDumpSysStats = prDumpSysStats;
    }

    public void setPromptUsageAccess(boolean promptUsageAccess) {
        this.promptUsageAccess = promptUsageAccess;
    }

    public void setProblemReportConfig(ProblemReportConfig problemReportConfig) {
        this.problemReportConfig = problemReportConfig;
    }

    public void setSecurityConfig(SecurityConfig securityConfig) {
        this.securityConfig = securityConfig;
    }

    public void setShowHiddenSettings(boolean showHiddenSettings) {
        this.showHiddenSettings = showHiddenSettings;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setOptimizeAppsWhitelist(DataWhitelistAppConfig[] optimizeAppsWhitelist) {
        this.optimizeAppsWhitelist = optimizeAppsWhitelist;
    }

    public void setOptimizeConfig(OptimizeConfig optimizeConfig) {
    	this.optimizeConfig = optimizeConfig;
    }

    public void setOptimizeDomainsWhitelist(DataWhitelistDomainConfig[] optimizeDomainsWhitelist) {
        this.optimizeDomainsWhitelist = optimizeDomainsWhitelist;
    }

    public void setOptimizeWhitelistUpdateConfig(DataWhitelistUpdateNotificationConfig whitelistUpdateConfig) {
        this.whitelistUpdateNotificationConfig = whitelistUpdateConfig;
    }

    public void setPacketTunnelConfig(PacketTunnelConfig packetTunnel) {
    	this.packetTunnel = packetTunnel;
    }

    public void setProblemReportMaxFileSize(int problemReportMaxFileSize) {
        this.problemReportMaxFileSize = problemReportMaxFileSize;
    }

    public void setProblemReportSSL(boolean problemReportSSL) {
        this.problemReportSSL = problemReportSSL;
    }

    @Deprecated
    public void setProblemReportServerAddress(String problemReportServerAddress) {
        this.problemReportServerAddress = problemReportServerAddress;
    }

    public void setProblemReportServerPort(int problemReportServerPort) {
        this.problemReportServerPort = problemReportServerPort;
    }

    public void setProblemReportServerPostHandler(String problemReportServerPostHandler) {
        this.problemReportServerPostHandler = problemReportServerPostHandler;
    }

    @Deprecated
    public void setThrottledContentTypes(String[] throttledContentTypes) {
        this.throttledContentTypes = throttledContentTypes;
    }

    public void setPostUsageStatsDefault(boolean postUsageStatsDefault) {
        this.postUsageStatsDefault = postUsageStatsDefault;
    }

    public void setPostStatsToMmcOverWifiOnly(boolean postStatsToMmcOverWifiOnly) {
        this.postStatsToMmcOverWifiOnly = postStatsToMmcOverWifiOnly;
    }

    public void setPostSystemInfoToMmc(boolean postSystemInfoToMmc) {
        this.postSystemInfoToMmc = postSystemInfoToMmc;
    }

    public void setPostPhoneNumberToMmc(boolean postPhoneNumberToMmc) {
        this.postPhoneNumberToMmc = postPhoneNumberToMmc;
    }
    
    public void setPostPhoneNumberToMmcWhenDisabled(boolean postPhoneNumberToMmcWhenDisabled) {
        this.postPhoneNumberToMmcWhenDisabled = postPhoneNumberToMmcWhenDisabled;
    }

    public void setPostWifiSessionsToMmc(boolean postWifiSessionsToMmc) {
        this.postWifiSessionsToMmc = postWifiSessionsToMmc;
    }

    public void setReportSyncStats(boolean reportSyncStats) {
        this.reportSyncStats = reportSyncStats;
    }
    
    public void setSqlimit(int sqlimit) {
        this.sqLimit = sqlimit;
    }

    public void setPostMmcAccountStats(boolean postMmcAccountStats) {
        this.postMmcAccountStats = postMmcAccountStats;
    }

    public void setPostIpAddressToMmc(boolean postIpAddressToMmc) {
        this.postIpAddressToMmc = postIpAddressToMmc;
    }

    public void setSafeDns1(String[] safeDns1) {
        this.safeDns1 = safeDns1;
    }

    public void setSafeDns2(String[] safeDns2) {
        this.safeDns2 = safeDns2;
    }

    public void setSafeDns3(String[] safeDns3) {
        this.safeDns3 = safeDns3;
    }

    public void setSafeDnsEnabled(boolean safeDnsEnabled) {
        this.safeDnsEnabled = safeDnsEnabled;
    }

    public void setSafeDnsLevel(String safeDnsLevel) {
        this.safeDnsLevel = safeDnsLevel;
    }

    public void setSafeDnsPrimaryIpDefault(String safeDnsPrimaryIpDefault) {
        this.safeDnsPrimaryIpDefault = safeDnsPrimaryIpDefault;
    }

    public void setSafeDnsSecondaryIpDefault(String safeDnsSecondaryIpDefault) {
        this.safeDnsSecondaryIpDefault = safeDnsSecondaryIpDefault;
    }

    public void setReturnCachedHeaders(boolean returnCachedHeaders) {
        this.returnCachedHeaders = returnCachedHeaders;
    }

    public void setRemoveChunkedTransferEncodingHeader(boolean removeChunkedTransferEncodingHeader) {
        this.removeChunkedTransferEncodingHeader = removeChunkedTransferEncodingHeader;
    }

    public void setProxyForwardingConfig(WifiPrivacyOnlyProxyForwardingConfig proxyForwardingConfig) {
        this.proxyForwardingConfig = proxyForwardingConfig;
    }

    public void setPlaceShifting(boolean placeShifting) {
        this.placeShifting = placeShifting;
    }

    public void setPerSiteShowing(boolean perSiteShowing) {
        this.perSiteShowing = perSiteShowing;
    }

    public void setSaveToSdCard(boolean saveToSdCard) {
        this.saveToSdCard = saveToSdCard;
    }

    public void setProductUpdateInterval(long productUpdateInterval) {
        this.productUpdateInterval = productUpdateInterval;
    }

    public void setSecondsBeforeNewWifiSession(long secondsBeforeNewWifiSession) {
        this.secondsBeforeNewWifiSession = secondsBeforeNewWifiSession;
    }

    public void setPromptAccessCoarseLocation(boolean promptAccessCoarseLocation) {
        this.promptAccessCoarseLocation = promptAccessCoarseLocation;
    }

    public void setPromptAccessFineLocation(boolean promptAccessFineLocation) {
        this.promptAccessFineLocation = promptAccessFineLocation;
    }

    public void setPromptReadPhoneState(boolean promptReadPhoneState) {
        this.promptReadPhoneState = promptReadPhoneState;
    }

    public void setRetryPurchaseSyncTimes(int syncTimes) {
        this.retryPurchaseSyncTimes = syncTimes;
    }

    public void setRetryPurchaseSyncDelay(long syncDelay) {
        this.retryPurchaseSyncDelay = syncDelay;
    }

    public void setProxyManagerAlarmInterval(long proxyManagerAlarmInterval) {
        this.proxyManagerAlarmInterval = proxyManagerAlarmInterval;
    }

    public void setSendDcpDisableBroadcast(boolean sendDcpDisableBroadcast) {
        this.sendDcpDisableBroadcast = sendDcpDisableBroadcast;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public void setPb1(String pb1) {
        this.pb1 = pb1;
    }

    public void setPb2(String pb2) {
        this.pb2 = pb2;
    }

    public void setPb3(String pb3) {
        this.pb3 = pb3;
    }

    public void setPb4(String pb4) {
        this.pb4 = pb4;
    }

    public void setPb5(String pb5) {
        this.pb5 = pb5;
    }

    public void setPbk(String pbk) {
        this.pbk = pbk;
    }

    public void setPermissionRequestDialogConfig(PermissionRequestDialogConfig[] permissionRequestDialogConfig) {
        this.permissionRequestDialogConfig = permissionRequestDialogConfig;
    }

    public void setProcReaderSystemProcesses(Map<Integer, String> procReaderSystemProcesses) {
        this.procReaderSystemProcesses = procReaderSystemProcesses;
    }

    public void setProcessWatcherRmiTimeout(int processWatcherRmiTimeout) {
        this.processWatcherRmiTimeout = processWatcherRmiTimeout;
    }

    public void setReporting(ReportConfig reporting) {
        this.reporting = reporting;
    }

    public void setRestoreFailedDialogConfig(SimpleDialogConfig restoreFailedDialogConfig) {
        this.restoreFailedDialogConfig = restoreFailedDialogConfig;
    }

    public void setRestrictNetworkConfig(RestrictNetworkConfig restrictNetworkConfig) {
        this.restrictNetworkConfig = restrictNetworkConfig;
    }

    public void setProtectSecureWifis(boolean protectSecureWifis) {
        this.protectSecureWifis = protectSecureWifis;
    }

    public void setSend502Response(boolean send502Response) {
        this.send502Response = send502Response;
    }

    public void setSend502ResponseForTunnels(boolean send502ResponseForTunnel) {
        this.send502ResponseForTunnel = send502ResponseForTunnel;
    }

    public void setServerRegion(String serverRegion) {
        this.serverRegion = serverRegion;
    }

    public void setSessionRevalidationIntervalHours(int sessionRevalidationIntervalHours) {
        this.sessionRevalidationIntervalHours = sessionRevalidationIntervalHours;
    }

    public void setSetupWizardConfig(SetupWizardConfig setupWizardConfig) {
        this.setupWizardConfig = setupWizardConfig;
    }

    public void setShutdownFrequencyDisablePeriodMillis(int shutdownFrequencyDisablePeriodMillis) {
        this.shutdownFrequencyDisablePeriodMillis = shutdownFrequencyDisablePeriodMillis;
    }

    public void setShutdownFrequencyDisableThreshold(int shutdownFrequencyDisableThreshold) {
        this.shutdownFrequencyDisableThreshold = shutdownFrequencyDisableThreshold;
    }

    public void setSimRestrictionConfig(SimRestrictionConfig simRestrictionConfig) {
        this.simRestrictionConfig = simRestrictionConfig;
    }

    public void setSkipYamlUpdate(boolean skipYamlUpdate) {
        this.skipYamlUpdate = skipYamlUpdate;
    }

    public void setSocVerificationIntevalDays(int socVerificationIntevalDays) {
        this.socVerificationIntevalDays = socVerificationIntevalDays;
    }

    public void setSoftwareUpdateWifiOnly(boolean softwareUpdateWifiOnly) {
        this.softwareUpdateWifiOnly = softwareUpdateWifiOnly;
    }

    public void setSsidSettingsConfig(SSIDSettingsConfig ssidSettingsConfig) {
        this.ssidSettingsConfig = ssidSettingsConfig;
    }

    public void setSswfWebConfig(SSWFWebConfig sswfWebConfig) {
        this.sswfWebConfig = sswfWebConfig;
    }

    public void setStartupDelay(int startupDelay) {
        this.startupDelay = startupDelay;
    }

    public void setStatisticsReportingInterval(int statisticsReportingInterval) {
        this.statisticsReportingInterval = statisticsReportingInterval;
    }

    public void setStatsDebugFile(String statsDebugFile) {
        this.statsDebugFile = statsDebugFile;
    }

    public void setStatsEnabled(String statsEnabled) {
        this.statsEnabled = statsEnabled;
    }

    public void setStatusCheckMinutes(int statusCheckMinutes) {
        this.statusCheckMinutes = statusCheckMinutes;
    }

    public void setStatusCheckReportMinutes(int statusCheckReportMinutes) {
        this.statusCheckReportMinutes = statusCheckReportMinutes;
    }

    public void setStubbedRequests(RequestResponseConfig[] stubbedRequests) {
        this.stubbedRequests = stubbedRequests;
    }

    public void setSupportedBillingMethods(Map<String, String> supportedBillingMethods) {
        this.supportedBillingMethods = supportedBillingMethods;
    }

    public void setSwfUiConfig(SwfUiConfig swfUiConfig) {
        this.swfUiConfig = swfUiConfig;
    }

    public void setTakeOverAnotherActiveVpn(boolean takeOverAnotherActiveVpn) {
        this.takeOverAnotherActiveVpn = takeOverAnotherActiveVpn;
    }

    public void setTcpBlockConfig(PortBlockConfig tcpBlockConfig) {
        this.tcpBlockConfig = tcpBlockConfig;
    }

    public void setTestIntervalMinOffline(int testIntervalMinOffline) {
        this.testIntervalMinOffline = testIntervalMinOffline;
    }

    public void setThrottledApps(String[] throttledApps) {
        this.throttledApps = throttledApps;
    }

    public void setThrottledDomains(String[] throttledDomains) {
        this.throttledDomains = throttledDomains;
    }

    public void setToggleEnabledUIConfig(ToggleEnabledUIConfig toggleEnabledUIConfig) {
        this.toggleEnabledUIConfig = toggleEnabledUIConfig;
    }

    public void setTrackWifiApLocation(boolean trackWifiApLocation) {
        this.trackWifiApLocation = trackWifiApLocation;
    }

    public void setTrackWifiAps(boolean trackWifiAps) {
        this.trackWifiAps = trackWifiAps;
    }

    public void setTrial(TrialConfig trial) {
        this.trial = trial;
    }

    public void setUdpBlockConfig(PortBlockConfig udpBlockConfig) {
        this.udpBlockConfig = udpBlockConfig;
    }

    @Deprecated
    public void setUdpIgnorePorts(Map<String, Integer> udpIgnorePorts) {
        this.udpIgnorePorts = udpIgnorePorts;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public void setUdpRestartPorts(Integer[] udpRestartPorts) {
        this.udpRestartPorts = udpRestartPorts;
    }

    public void setUnexpectedInitializationDisablePeriodMillis(int unexpectedInitializationDisablePeriodMillis) {
        this.unexpectedInitializationDisablePeriodMillis = unexpectedInitializationDisablePeriodMillis;
    }

    public void setUnexpectedInitializationDisableThreshold(int unexpectedInitializationDisableThreshold) {
        this.unexpectedInitializationDisableThreshold = unexpectedInitializationDisableThreshold;
    }

    public void setUpdateCheckMinutes(int updateCheckMinutes) {
        this.updateCheckMinutes = updateCheckMinutes;
    }

    public void setUpdateNotificationIntervalTime(long updateNotificationIntervalTime) {
        this.updateNotificationIntervalTime = updateNotificationIntervalTime;
    }

    public void setUpdateNotificationMaxShowTimes(int updateNotificationMaxShowTimes) {
        this.updateNotificationMaxShowTimes = updateNotificationMaxShowTimes;
    }

    public void setUpdateWaitTime(long updateWaitTime) {
        this.updateWaitTime = updateWaitTime;
    }

    public void setUpgradeDownloadUrl(String upgradeDownloadUrl) {
        this.upgradeDownloadUrl = upgradeDownloadUrl;
    }

    public void setUsagePermissionPromptConfig(DataUsagePermissionPromptConfig usagePermissionPromptConfig) {
        this.usagePermissionPromptConfig = usagePermissionPromptConfig;
    }

    public void setUsageStatsText(String usageStatsText) {
        this.usageStatsText = usageStatsText;
    }

    public void setUseAkamaiWebApi(boolean useAkamaiWebApi) {
        this.useAkamaiWebApi = useAkamaiWebApi;
    }

    public void setUseHeuristicCacheLifetime(boolean useHeuristicCacheLifetime) {
        this.useHeuristicCacheLifetime = useHeuristicCacheLifetime;
    }

    public void setUseHotspotHelper(boolean useHotspotHelper) {
        this.useHotspotHelper = useHotspotHelper;
    }

    public void setUsePersistentConnections(boolean usePersistentConnections) {
        this.usePersistentConnections = usePersistentConnections;
    }

    public void setUseProcReader(boolean useProcReader) {
        this.useProcReader = useProcReader;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    /**
     * Appends CRLF unless the value already ends with it, so "User-Agent: X" is stored as
     * "User-Agent: X\r\n" and passing that result again adds nothing; a null value throws
     * NullPointerException at endsWith.
     */
    public void setUserAgent(String userAgent) {
        if (!userAgent.endsWith("\r\n"))
            userAgent += "\r\n";
        this.userAgent = userAgent;
    }

    public void setUserDir(String userDir) {
        this.userDir = userDir;
    }

    public void setUserMessagingConfig(UserMessagingConfig userMessagingConfig) {
        this.userMessagingConfig = userMessagingConfig;
    }

    public void setUserStatisticsWeeks(int userStatisticsWeeks) {
        this.userStatisticsWeeks = userStatisticsWeeks;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public void setVpn(VpnConfig vpn) {
        this.vpn = vpn;
    }
    public void setVpnOperatingMode(boolean vpnOperatingMode) {
        this.vpnOperatingMode = vpnOperatingMode;
    }
    public void setVpnRestartDelay(int vpnRestartDelay) {
        this.vpnRestartDelay = vpnRestartDelay;
    }
    public void setVpnResumePermissionPrompt(boolean vpnResumePermissionPrompt) {
        this.vpnResumePermissionPrompt = vpnResumePermissionPrompt;
    }
    public void setVpnThreadWaitMS(long vpnThreadWaitMS) {
        this.vpnThreadWaitMS = vpnThreadWaitMS;
    }
    public void setWelcomeConfig(SimpleDialogConfig welcomeConfig) {
        this.welcomeConfig = welcomeConfig;
    }
    public void setWifiAllowed(boolean wifiAllowed) {
        this.wifiAllowed = wifiAllowed;
    }
    public void setWifiBonding(WifiBondingConfig wifiBonding) {
        this.wifiBonding = wifiBonding;
    }
    public void setWifiCaching(boolean wifiCaching) {
        this.wifiCaching = wifiCaching;
    }
    public void setWifiExclusions(String wifiExclusions) {
        this.wifiExclusions = wifiExclusions;
    }

    @SuppressWarnings("unused")
    @Deprecated
    public void setWifiPrivacy(boolean wifiPrivacy) {
        this.wifiPrivacy = wifiPrivacy;
    }
    public void setWifiSessionsReportingPeriodDays(int wifiSessionsReportingPeriodDays) {
        this.wifiSessionsReportingPeriodDays = wifiSessionsReportingPeriodDays;
    }
    public void setWifiVideoThrottling(boolean wifiVideoThrottling) {
        this.wifiVideoThrottling = wifiVideoThrottling;
    }
    public void setZtna(ZtnaConfig ztna) {
        this.ztna = ztna;
    }

    @SuppressWarnings("unused")
    public void setiTuneslicenseCheckIntervalBeforeExpirationInMillis(long iTuneslicenseCheckIntervalBeforeExpirationInMillis) {
        this.iTuneslicenseCheckIntervalBeforeExpirationInMillis = iTuneslicenseCheckIntervalBeforeExpirationInMillis;
    }

    /**
     * The only setter for modelNameOverride; without it the field stays null and
     * getModelNameOverride returns null.
     */
    @SuppressWarnings("unused")
    public void setodelNameOverride(String modelNameOverride) {
        this.modelNameOverride = modelNameOverride;
    }

    /**
     * @throws IllegalArgumentException if a setting is invalid
     * @throws IllegalStateException if the safe DNS defaults and the dns config are out of sync
     */
    @Override
    public void validate() {

        //
        //mmc
        //

        if (mmcConfig !=null)
            mmcConfig.validate();

        // Any non-empty legacy console address is rejected outright, whatever its form.
        if (WifiSecurityHelper.isNotEmptyString(managementConsoleAddress))
            throw new IllegalArgumentException("Old MMC yml setting no longer supported");

        // The owner GUID has no default, so validate fails unless it was set to a non-empty value.
        if (managementConsoleOwnerGuid == null || managementConsoleOwnerGuid.isEmpty()) {
            throw new IllegalArgumentException("Management Console Owner Guid is empty. Please make sure" +
                    " it is present in your partner YML.");
        }

        ////billing config
        billingConfig.validate();

        // VpnConfig
        if (vpn != null)
            vpn.validate();

        //
        // browserUserAgent
        //

        if (browserUserAgent != null) {
            // This is the only place the default browserUserAgent string gets compiled, since
            // setBrowserUserAgent is not run for defaults; a bad regex becomes
            // IllegalArgumentException.
            try {
                browserUserAgentPattern = Pattern.compile(browserUserAgent);
            } catch (PatternSyntaxException e) {
                throw new IllegalArgumentException("Invalid pattern " + browserUserAgent);
            }
        }

        //
        // caching
        //
        String errorBuffer = "";
        // Errors are collected first and thrown together: maxSize 2,000,000 with cacheWarnPercent
        // 150 gives one exception naming both. cacheWarnPercent has no lower bound, in line with
        // its field comment that zero or negative turns the warning off.
        if (maxSize > 1000000) {
            errorBuffer = "maxSize is too big (" + maxSize + " > 1000000 MB); ";
        }

        if (cacheWarnPercent > 100)
            errorBuffer += "cacheWarnPercent must be <= 100; ";

        if (errorBuffer.length() > 0)
            throw new IllegalArgumentException(errorBuffer);

        //
        // StubbedRequests
        //

        if (stubbedRequests != null) {
            for (RequestResponseConfig rrc : stubbedRequests) {
                rrc.validate();
            }
        }

        //
        // cacheLookup
        //
        if (cacheLookup == null)
            cacheLookup = new CacheLookupConfig();

        // A missing cacheLookup is replaced by a default before validation, so getCacheLookup is
        // non-null after validate but may be null before it.
        cacheLookup.validate();

        //
        // clientAccessPolicy
        //
        if (clientAccessPolicy == null) {
            clientAccessPolicy = new CacheResponseConfig();
            clientAccessPolicy.setStatus(200);
            clientAccessPolicy.setHeaders("Content-type: text/xml\r\nAccess-Control-Allow-Origin: *\r\n\r\n");
            clientAccessPolicy.setBody("<?xml version=\"1.0\" encoding=\"utf-8\"?><access-policy><cross-domain-access><policy><allow-from><domain uri=\"*\"/></allow-from><grant-to><resource path=\"/\" include-subpaths=\"true\" /></grant-to></policy></cross-domain-access></access-policy>");
        }
        if (clientAccessPolicy != null)
            clientAccessPolicy.validate();

        //
        // CrossDomain
        //

        if (crossDomain == null) {
            crossDomain = new CacheResponseConfig();
            crossDomain.setStatus(200);
            crossDomain.setHeaders("Content-type: text/xml\r\nAccess-Control-Allow-Origin: *\r\n\r\n");
            crossDomain.setBody("<?xml version=\"1.0\" ?><cross-domain-policy><allow-access-from domain=\"*\" /><allow-http-request-headers-from domain=\"*\" headers=\"*\" /></cross-domain-policy>");
        }
        if (crossDomain != null)
            crossDomain.validate();
        

        //
        // chromeDataCompressionProxyCanaryStub
        //

        if (chromeDataCompressionProxyCanaryStub == null) {
            chromeDataCompressionProxyCanaryStub  = new RequestResponseConfig();
            chromeDataCompressionProxyCanaryStub.setSubPath("(?i)^http://check\\.googlezip\\.net/connect");
            chromeDataCompressionProxyCanaryStub.setHeaders("(?si)^GET.*");
            CacheResponseConfig cacheResponseConfig = new CacheResponseConfig();
            cacheResponseConfig.setStatus(404);
            chromeDataCompressionProxyCanaryStub.setResponse(cacheResponseConfig);
        }
        chromeDataCompressionProxyCanaryStub.validate();

        //
        // dcpForwarding/Alternate
        //
        dcpForwarding.validate();
        // The forwarding configs, including the deprecated one, are validated without null checks,
        // so none of them may be set to null.
        dcpForwardingAlternate.validate();

        wifiPrivacyForwardingConfig.validate();
        proxyForwardingConfig.validate();

        //
        // procReaderSystemProcesses
        //
        if (procReaderSystemProcesses == null) {
            // Six fixed entries are used when none were configured; a configured map, even an
            // empty one, is kept as it is.
            procReaderSystemProcesses = new HashMap<>();
            procReaderSystemProcesses.put(1002, "BLUETOOTH");
            procReaderSystemProcesses.put(3001, "BLUETOOTH");
            procReaderSystemProcesses.put(3002, "BLUETOOTH");
            procReaderSystemProcesses.put(1006, "CAMERA");
            procReaderSystemProcesses.put(1012, "INSTALLER");
            procReaderSystemProcesses.put(1013, "MEDIASERVER");
        }

        if (permissionRequestDialogConfig != null)
            for (PermissionRequestDialogConfig currPermissionReqDialogCfg : permissionRequestDialogConfig)
                currPermissionReqDialogCfg.validate();
        
        List<String> tmpThrottledContentTypeList = new ArrayList<>();
        boolean isThrottledContentParseErr = false;
        for(String contentType: throttledContentTypes) {
            try {
                Pattern.compile(contentType);
            } catch (PatternSyntaxException e) {
                isThrottledContentParseErr = true;
            }
        }

        if (isThrottledContentParseErr) {
            throttledContentTypes = tmpThrottledContentTypeList.toArray(new String[0]);
        }

        blacklistConfig.validate();

        //validate ipv6 blacklist models
        List<Pattern> ipv6BlacklistPatterns = new ArrayList<>();;
        // Each model string must compile; the first bad one aborts validate with
        // IllegalArgumentException carrying the cause, and ipv6BlacklistModelsPatterns then keeps
        // its previous value. A null array throws NullPointerException in this loop.
        for(String ipv6BlacklistModel: ipv6BlacklistModels) {
            try {
                Pattern p = Pattern.compile(ipv6BlacklistModel);
                ipv6BlacklistPatterns.add(p);
            } catch (PatternSyntaxException e) {
                throw new IllegalArgumentException("Invalid pattern: " + ipv6BlacklistModel, e);
            }
        }
        ipv6BlacklistModelsPatterns = ipv6BlacklistPatterns.toArray(new Pattern[0]);

        if (optimizeAppsWhitelist != null) {
            for (DataWhitelistAppConfig currApp : optimizeAppsWhitelist) {
                currApp.validate();
            }
        }
        if (optimizeDomainsWhitelist != null) {
            for(DataWhitelistDomainConfig currDomain: optimizeDomainsWhitelist) {
                currDomain.validate();
            }
        }

        if (whitelistUpdateNotificationConfig != null)
            whitelistUpdateNotificationConfig.validate();

        if (bandwidthManagement != null )
            for (BandwidthManagementConfig curBandwidthManagementconfig: bandwidthManagement.values())
                curBandwidthManagementconfig.validate();

        if (fenraNixDetectionConfig == null)
            fenraNixDetectionConfig = new FenraNixDetectionConfig();

        fenraNixDetectionConfig.validate();

        if(simRestrictionConfig != null)
            simRestrictionConfig.validate();

        byteBufferPoolConfig.validate();

        // diagnosticsConfig has no field default and is created here when missing, so
        // getDiagnosticsConfig can return null only before validate.
        if (diagnosticsConfig == null)
            diagnosticsConfig = new DiagnosticsConfig();

        diagnosticsConfig.validate();

        // udpBlockConfig is validated without a null check, and its validate rejects having both
        // included and excluded apps.
        udpBlockConfig.validate();

        // Cleared and refilled on every validate, so ports removed from udpIgnorePorts stop being
        // reported; duplicate values in the map collapse into one set entry.
        udpIgnorePortSet.clear();

        if (udpIgnorePorts != null)
            udpIgnorePortSet.addAll(udpIgnorePorts.values());


        if (ssidSettingsConfig != null)
            ssidSettingsConfig.validate();

        // Example: optimizeConfig level "5" with optimizationLevel "2" ends with both at "5"; a
        // null optimizeConfig with optimizationLevel "3" gets a new OptimizeConfig at "3"; an
        // optimizeConfig whose level is null, with no legacy level, is replaced by a new one at
        // "9".
        if ((optimizeConfig != null && optimizeConfig.getLevel() != null) || optimizationLevel != null) {
            //a level in optimizeConfig takes precedence over the legacy optimizationLevel
            if (optimizeConfig != null && optimizeConfig.getLevel() != null) {
                optimizationLevel = optimizeConfig.getLevel();
            } else { //copy legacy optimizationLevel to optimizeConfig
                if (optimizeConfig == null)
                    optimizeConfig = new OptimizeConfig();

                optimizeConfig.setLevel(optimizationLevel);
            }
            //make sure they are synced
        } else {
            //if none of the optimization settings is defined make defaults
            optimizationLevel = "9";
            // Any existing optimizeConfig is dropped here, because its level was null.
            optimizeConfig = new OptimizeConfig();
            optimizeConfig.setLevel("9");
        }

        //guarantee optimizationLevel and optimizeConfig are the same

        optimizeConfig.validate();

        // mitmConfig, mccMncBrandsConfig and setupWizardConfig are validated with no null checks,
        // so their setters must not be given null.
        mitmConfig.validate();

        mccMncBrandsConfig.validate();

        setupWizardConfig.validate();


        // featureUI and feature are validated without null checks.
        featureUI.validate();
        feature.validate();

        // Each captive portal check compiles its body pattern during its own validate, which its
        // isMatch later relies on.
        if (captivePortalChecks != null) {
            for (CaptivePortalCheckConfig curConfig: captivePortalChecks)
                curConfig.validate();
        }

        if (vpn != null)
            vpn.validate();

        problemReportConfig.validate();

        // Right after this call, Apple platforms require either automatic secure Wi-Fi
        // whitelisting or useHotspotHelper; with both at their false defaults, validate throws
        // there unless one is turned on.
        securityConfig.validate();

        // on Apple platforms, disabling automatic whitelisting of secure wifis requires HotspotHelper
        if (Platform.isApple() && !isAutoWhitelistSecureWifis() && !useHotspotHelper)
            throw new IllegalArgumentException("Cannot disable automatic whitelisting secure wifis without HotspotHelper");

        if (trial != null)
            trial.validate();

        if (toggleEnabledUIConfig != null) {
            toggleEnabledUIConfig.validate();
        }

        if (menuConfig != null)
            menuConfig.validate();

        if (wifiBonding != null)
            wifiBonding.validate();


        if (!statsEnabled.equalsIgnoreCase("true") &&
                !statsEnabled.equalsIgnoreCase("false") &&
                !statsEnabled.equalsIgnoreCase("prompt"))
            throw new IllegalArgumentException("Invalid statsEnabled: " + statsEnabled);

        if (packetTunnel != null)
            packetTunnel.validate();

        brandingConfig.validate();

        dataCollectionPromptConfig.validate();

        // dns is validated before its method and explicit entries are read for the safe DNS
        // default checks below.
        dns.validate();

        // explicit stays null unless the DNS method is EXPLICIT; then it holds the explicit entry
        // looked up by the default entry key.
        DnsProtocolConfig explicit = null;
        if (DnsConfig.DnsMethods.EXPLICIT.matches(dns.getMethod()))
            explicit = dns.getExplicit().get(dns.getDefaultEntry());

        // Example: with safeDnsPrimaryIpDefault set and a DNS method other than EXPLICIT, explicit
        // is null and validate throws IllegalStateException; an empty default skips the check.
        if (WifiSecurityHelper.isNotEmptyString(safeDnsPrimaryIpDefault) && (null == explicit || !explicit.hasServer(safeDnsPrimaryIpDefault)))
            throw new IllegalStateException("safeDnsPrimaryIpDefault and dns config out of sync");

        if (WifiSecurityHelper.isNotEmptyString(safeDnsSecondaryIpDefault) && (null == explicit || !explicit.hasServer(safeDnsSecondaryIpDefault)))
            throw new IllegalStateException("safeDnsSecondaryIpDefault and dns config out of sync");

        // managedConfiguration and reporting are validated without null checks, so neither setter
        // may be given null.
        managedConfiguration.validate();
        reporting.validate();

        if (newFeatureConfig != null) {
            newFeatureConfig.validate();
        }

        // Every key must equal its lower-case form, matching the lookup rule in
        // getAuthProviderConfig: "Main" fails while "main" passes.
        if(authProviders != null && !authProviders.isEmpty()) {
            for (String name : authProviders.keySet()) {
                boolean isLowerCase = name.toLowerCase().equals(name);
                if(!isLowerCase){
                    throw new IllegalArgumentException("Auth provider name must be lowercase: " + name);
                }
            }
            AuthProviderConfig[] authProviderConfigs = authProviders.values().toArray(new AuthProviderConfig[]{});
            authProviderConfigs[0].validate();
        }

        if (ztna != null)
            ztna.validate();

        if (userMessagingConfig != null) {
            userMessagingConfig.validate();
        }

        if(dlpBilling != null) {
            dlpBilling.validate();
        }

        if(dataUsageAggregatorConfig != null){
            dataUsageAggregatorConfig.validate();
        }
    }

    /**
     * Returns the first entry whose permission equals the argument, or null when none does or no
     * array is set; an entry with a null permission throws NullPointerException at equals.
     */
    public PermissionRequestDialogConfig getPermissionRequestDialogConfig(String desiredPermissionType) {
        PermissionRequestDialogConfig retVal = null;

        if (permissionRequestDialogConfig != null)
            for (PermissionRequestDialogConfig currPermissionReqDialogCfg : permissionRequestDialogConfig) {
                if (currPermissionReqDialogCfg.getPermission().equals(desiredPermissionType)) {
                    retVal = currPermissionReqDialogCfg;
                    break;
                }
            }

        return retVal;
    }

    /**
     * Returns false whenever useHeuristicCacheLifetime is off or the whitelist map is null, and
     * otherwise stops at the first entry whose isMatch accepts the request.
     */
    public boolean getUseHeuristicCacheLifetime(boolean isSecure, String host, String method, String path) {
        boolean retVal = false;

        if (heuristicCacheLifetimeWhitelist != null && useHeuristicCacheLifetime) {
            for (RequestMatcherConfig requestMatcherConfig : heuristicCacheLifetimeWhitelist.values())
                if (requestMatcherConfig.isMatch(isSecure, host, method, path)) {
                    retVal = true;
                    break;
                }
        }
        return retVal;
    }

    /**
     * Holds a single flag with an empty validate; the field is public, so it can also be written
     * without the setter.
     */
    public static class SecurityConfig implements MoboConfigBase {
        public boolean allow3PKeyboards = true;

        public boolean isAllow3PKeyboards() {
            return allow3PKeyboards;
        }

        public void setAllow3PKeyboards(boolean allow3PKeyboards) {
            this.allow3PKeyboards = allow3PKeyboards;
        }

        @Override
        public void validate() throws IllegalArgumentException {
        }
    }

    /**
     * Configuration for device posture reporting
     */
    public static class DevicePostureConfig implements MoboConfigBase {
        /**
         * Bare numbers whose unit the code does not state; the sleep interval default, 60, is
         * twelve times the normal one, 5. None of the posture fields has a setter in this class.
         */
        private int detectionInterval = 5;              // normal detection interval
        private int detectionSleepInterval = 60;        // detection interval after network has been idle
        private boolean detectInstrumentation = false;
        private boolean detectRoot = false;
        private String integrityCloudProjectNumber = null;  // if provided, will enable Play integrity check
        private boolean exitOnBadPosture = false;       // exit when posture is bad

        /**
         * Return normal detection interval
         */

        public int getDetectionInterval() {
            return detectionInterval;
        }

        /**
         * Get extended detection interval after idle period
         */

        public int getDetectionSleepInterval() {
            return detectionSleepInterval;
        }

        /**
         * Return Play integrity cloud project number or -1 if none
         */

        public long getIntegrityCloudProjectNumber() {
            // Null maps to -1; otherwise Long.parseLong runs on every call, so "123" gives 123 and
            // a non-numeric string throws NumberFormatException at read time, since validate
            // checks nothing.
            return integrityCloudProjectNumber == null ? -1 : Long.parseLong(integrityCloudProjectNumber);
        }

        /**
         * Return true to detect instrumentation and report as posture issue
         */

        public boolean isDetectInstrumentation() {
            return detectInstrumentation;
        }

        /**
         * Return true to detect root and report as posture issue
         */

        public boolean isDetectRoot() {
            return detectRoot;
        }

        /**
         * Return true to exit on bad posture
         */

        public boolean isExitOnBadPosture() {
            return exitOnBadPosture;
        }

        @Override
        public void validate() throws IllegalArgumentException {

        }
    }

    /**
     * Configuration for posting connection state notifications to user
     */
    @SuppressWarnings("EqualsAndHashCode")
    public static class NotificationsConfig implements Serializable {



        /**
         * Lookup cache built lazily from doNotNotifySsids by isNotifySsid and reset to null by
         * setDoNotNotifySsids; both methods are synchronized, so the array and the set are never
         * read mid-update through them.
         */
        private Set<String> doNotNotifySsidSet;

        private String[] doNotNotifySsids;
        /**
         * These templates hold a ${ssid} placeholder; nothing in this class substitutes it.
         */
        private String captiveLoginTemplateText = "Tap here to login to ${ssid}";
        private String protectedTemplateText = "${ssid} is now protected";

        //-- configuration for add security notifications

        // template for add security notification
        private String addSecurityTemplateText = null;

        // number of times user may proceed without adding security, per network type
        private int addSecurityInsecureNetworkProceedWithoutTimes = 3;
        private int addSecuritySecureNetworkProceedWithoutTimes = 3;

        // true if user consent is required to add security
        private boolean addSecurityConsentRequired = true;

        // master switch to enable/disable notifications
        private Boolean enabled = true;

        // prompt for post notification permission
        private boolean shouldPromptForNotificationPermission = true;

        // notify user of purchase on connection change
        private boolean shouldNotifyPurchaseOnConnectionChange = true;

        public int getAddSecurityInsecureNetworkProceedWithoutTimes() {
            return addSecurityInsecureNetworkProceedWithoutTimes;
        }

        public int getAddSecuritySecureNetworkProceedWithoutTimes() {
            return addSecuritySecureNetworkProceedWithoutTimes;
        }

        public String getAddSecurityTemplateText() {
            return addSecurityTemplateText;
        }

        public String getCaptiveLoginTemplateText() {
            return captiveLoginTemplateText;
        }

        /**
         * Return array of SSIDs for which no notifications are posted
         */
        public synchronized String[] getDoNotNotifySsids() {
            return doNotNotifySsids;
        }

        /**
         * Return master enable flag
         */

        public Boolean getEnabled() {
            return enabled;
        }

        public String getProtectedTemplateText() {
            return protectedTemplateText;
        }

        public boolean isAddSecurityConsentRequired() {
            return addSecurityConsentRequired;
        }

        /**
         * Return true if SSID is not in do not notify list
         */

        public synchronized boolean isNotifySsid(String ssid) {

            // A null or empty list drops the set, and every SSID is then notified.
            if (doNotNotifySsids == null || doNotNotifySsids.length == 0) {

                // if none specified, ensure empty then


                doNotNotifySsidSet = null;
            }
            else if (doNotNotifySsidSet == null) {

                // get SSID list as a set for faster lookups,
                // this may be cleared so recreate when null

                doNotNotifySsidSet = new HashSet<>();
                doNotNotifySsidSet.addAll(Arrays.asList(doNotNotifySsids));
            }

            // Exact, case-sensitive membership: with {"Guest"} configured, "Guest" returns false
            // while "guest" or "Home" returns true; a null ssid returns true unless null itself is
            // in the list.
            return doNotNotifySsidSet == null || !doNotNotifySsidSet.contains(ssid);
        }

        public boolean isShouldNotifyPurchaseOnConnectionChange() {
            return shouldNotifyPurchaseOnConnectionChange;
        }

        public boolean isShouldPromptForNotificationPermission() {
            return shouldPromptForNotificationPermission;
        }

        public void setAddSecurityConsentRequired(boolean addSecurityConsentRequired) {
            this.addSecurityConsentRequired = addSecurityConsentRequired;
        }

        public void setAddSecurityInsecureNetworkProceedWithoutTimes(int addSecurityInsecureNetworkProceedWithoutTimes) {
            this.addSecurityInsecureNetworkProceedWithoutTimes = addSecurityInsecureNetworkProceedWithoutTimes;
        }

        public void setAddSecuritySecureNetworkProceedWithoutTimes(int addSecuritySecureNetworkProceedWithoutTimes) {
            this.addSecuritySecureNetworkProceedWithoutTimes = addSecuritySecureNetworkProceedWithoutTimes;
        }

        public void setAddSecurityTemplateText(String addSecurityTemplateText) {
            this.addSecurityTemplateText = addSecurityTemplateText;
        }

        public void setCaptiveLoginTemplateText(String captiveLoginTemplateText) {
            this.captiveLoginTemplateText = captiveLoginTemplateText;
        }

        /**
         * Set SSIDs on which client will not display notifications
         */
        public synchronized void setDoNotNotifySsids(String[] doNotNotifySsids) {
            this.doNotNotifySsids = doNotNotifySsids;
            // lookup set is rebuilt on next check
            doNotNotifySsidSet = null;
        }

        /**
         * Set master enable flag
         */
        public void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }

        public void setProtectedTemplateText(String protectedTemplateText) {
            this.protectedTemplateText = protectedTemplateText;
        }

        public void setShouldNotifyPurchaseOnConnectionChange(boolean shouldNotifyPurchaseOnConnectionChange) {
            this.shouldNotifyPurchaseOnConnectionChange = shouldNotifyPurchaseOnConnectionChange;
        }

        public void setShouldPromptForNotificationPermission(boolean shouldPromptForNotificationPermission) {
            this.shouldPromptForNotificationPermission = shouldPromptForNotificationPermission;
        }
    }

    /**
     * Config for network restrictions of the VPN.
     * <p>
     * Specifies whitelist and blacklist settings.
     */
    @SuppressWarnings("EqualsAndHashCode")
    public static class RestrictNetworkConfig implements MoboConfigBase {

        /**
         * All four lists default to null and are not checked, as validate is empty; callers must
         * treat null as no list.
         */
        private String[] appBlacklist;         // array black list app regular expressions to block
        private String[] appWhitelist;         // white list app regular expressions to allow

        private String[] hostBlacklistRegex;    // array black list of host regular expressions to block
        private String[] hostWhitelistRegex;    //  array white list of host regular expressions to allow

        // restrict scope
        private boolean isWifi = false;
        /**
         * Both scope flags default to false.
         */
        private boolean isCellular = false;

        public String[] getAppBlacklist() {
            return appBlacklist;
        }

        public String[] getAppWhitelist() {
            return appWhitelist;
        }

        public String[] getHostBlacklistRegex() {
            return hostBlacklistRegex;
        }

        public String[] getHostWhitelistRegex() {
            return hostWhitelistRegex;
        }

        public boolean isCellular() {
            return isCellular;
        }

        public boolean isWifi() {
            return isWifi;
        }

        /**
         * Set app regular expressions to block.
         */

        public void setAppBlacklist(String[] appBlacklist) {
            this.appBlacklist = appBlacklist;
        }

        /**
         * Set app regular expressions to allow.
         */

        public void setAppWhitelist(String[] appWhitelist) {
            this.appWhitelist = appWhitelist;
        }

        public void setCellular(boolean isCellular) {
            this.isCellular = isCellular;
        }

        /**
         * Set to blacklist host w/regular expressions.
         */

        public void setHostBlacklistRegex(String[] hostBlacklistRegex) {
            this.hostBlacklistRegex = hostBlacklistRegex;
        }

        /**
         * Set to whitelist host w/regular expressions.
         */

        public void setHostWhitelistRegex(String[] hostWhitelistRegex) {
            this.hostWhitelistRegex = hostWhitelistRegex;
        }

        public void setWifi(boolean isWifi) {
            this.isWifi = isWifi;
        }

        @Override
        public void validate() throws IllegalArgumentException {

        }
    }

    /**
     * Configures test to detect walled garden connectivity.
     */
    public static class CaptivePortalCheckConfig implements MoboConfigBase {
        /**
         * Compiled from body only by setBody and validate; the constructors set body without
         * compiling it, so a constructed check must be validated before isMatch tests a body.
         */
        private Pattern bodyPattern;

        private String url;                             // URL to check
        /**
         * Boxed: null means isMatch skips the status test; getStatus unboxes it and throws
         * NullPointerException when it is null.
         */
        private Integer status;                          // http status code
        private Map<String, String> requestHeaders;     // check request headers
        private String body;                            // regular expression or null to ignore

        private boolean stopOnMatch = false;            // true to stop checks once a match evaluates true

        // connection and request timeout, life is hard with slow networks!
        private int requestTimeout = 10000;
        private int connectTimeout = 5000;


        /**
         * No-argument form for setter-based loading; url, status, request headers and body then
         * start null.
         */
        public CaptivePortalCheckConfig() {}

        public CaptivePortalCheckConfig(boolean stopOnMatch, String url, Map<String, String> requestHeaders,
                                        Integer status, String body) {
            // Delegates to the four-argument constructor, then sets stopOnMatch.
            this(url, requestHeaders, status, body);
            this.stopOnMatch = stopOnMatch;
        }

        public CaptivePortalCheckConfig(String url, Map<String, String> requestHeaders, Integer status, String body) {
            this.url = url;
            this.status = status;
            this.requestHeaders = requestHeaders;
            this.body = body;
        }

        /**
         * A null body clears the pattern; otherwise Pattern.compile throws PatternSyntaxException
         * on a bad regex.
         */
        private void setBodyPattern() {
            if (body == null) {
                bodyPattern = null;
            }
            else {
                bodyPattern = Pattern.compile(body);
            }
        }

        public String getBody() {
            return body;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public Map<String, String> getRequestHeaders() {
            return requestHeaders;
        }

        public int getRequestTimeout() {
            return requestTimeout;
        }

        public int getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Return true if HTTP response is a match based on status and body matching logic
         */

        public boolean isMatch(HttpResponse response) {
            // Example: with status 200 and body "ok" configured, a 200 response with body "ok"
            // matches, a 204 fails on status, and a 200 response with an empty body still matches
            // because the body test runs only for non-empty bodies.
            boolean isMatch = false;

            // check for status and body, if none specified then nothing will match
            if (status != null || body != null) {
                // Starts true and is cleared by each failing test; with neither status nor body
                // set it stays false.
                isMatch = true;

                if (status != null) {
                    if (status != response.getStatusLine().getStatusCode()) {
                        isMatch = false;
                    }
                }

                if (isMatch && body != null) {
                    if (response.getBody().length > 0) {
                        // matches() needs the whole body string to fit the pattern, not just
                        // contain it.
                        isMatch = bodyPattern.matcher(response.getBodyString()).matches();
                    }
                }
            }

            return isMatch;
        }

        public boolean isStopOnMatch() {
            return stopOnMatch;
        }

        /**
         * Specify a regular expression to match with the request body or null to not check body.
         */

        public void setBody(String body) throws PatternSyntaxException {
            // The string is stored before compiling, so a bad pattern leaves body updated and the
            // old bodyPattern in place.
            this.body = body;
            setBodyPattern();
        }

        /**
         * Set HTTP client connect timeout in MS for walled garden test.
         */
        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        public void setRequestHeaders(Map<String, String> requestHeaders) {
            this.requestHeaders = requestHeaders;
        }

        /**
         * Set HTTP client request timeout in MS for walled garden test.
         */
        public void setRequestTimeout(int requestTimeout) {
            this.requestTimeout = requestTimeout;
        }

        /**
         * Specify a HTTP status code to match.
         */

        public void setStatus(int status) {
            // Takes int, so no setter can restore the null that turns the status test off.
            this.status = status;
        }

        public void setStopOnMatch(boolean stopOnMatch) {
            this.stopOnMatch = stopOnMatch;
        }

        /**
         * Specify URL for walled garden check.
         */

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Compiles the body pattern, so a bad regex escapes as PatternSyntaxException, itself an
         * IllegalArgumentException; on Apple platforms a null url throws NullPointerException at
         * startsWith.
         */
        @Override
        public void validate() throws IllegalArgumentException {

            // compile body match pattern to catch errors
            setBodyPattern();

            // https check URLs are rejected on Apple platforms
            if (Platform.isApple()
                    && url.startsWith("https")) {
                throw new IllegalArgumentException("Invalid CP check URL: " + url);
            }
        }
    }


    /**
     * Configuration of VPN functionality.
     */
    public static class VpnConfig implements MoboConfigBase {
        /**
         * Minimum accepted MTU, equal to the default mtu, so the default passes and any smaller
         * value is refused by setMtu and by validate.
         */
        public static final int VPN_MTU_MIN = 1500;

        /**
         * Null until first read or validate, when it takes the platform default of 3 on Apple
         * platforms or 6 elsewhere.
         */
        private Integer maxDnsReaderRecreates;

        private String sessionName = null;
        private String proxyTestUrl = "http://www.gstatic.com/generate_204";
        private boolean udpUseExplicitLocalAddress = false;
        private boolean promptVpnPermissionOnResume = false;
        private boolean allowIpV6 = true;
        private long vpnTestDelayMS = 2000;

        private long resumeAfterExitDelayMS = 5 * 1000;
        private long bondingPauseNetworkIdleMS = 2 * 1000;
        private long bondingPauseReevaluateWaitMS = 2 * 1000;
        private long bondingPauseMaxWaitMS = 90 * 1000;


        /**
         * The strings are compiled into the array below only by setResumeDelayModels or validate,
         * and until then shouldUseResumeDelay answers false; each pattern must match the whole
         * model name, so "(?i)sm-g960." needs exactly one character after "g960".
         */
        private String[] resumeDelayModels = new String[]{"(?i)sm-g960.", "(?i)sm-g965."};
        private Pattern[] resumeDelayModelsPatterns;

        private int mtu = 1500;

        private boolean alwaysAddDns = false;
        private boolean disableWhileHotspot = false;

        private DeferredPacketConfig deferredPacketConfig = new DeferredPacketConfig();
        private boolean alwaysAddIpv4Route;

        /**
         * The IPv4 route default depends on the platform at construction time: false on Apple
         * platforms, true elsewhere.
         */
        public VpnConfig() {
            if (Platform.isApple()) {
                alwaysAddIpv4Route = false;
            }
            else {
                alwaysAddIpv4Route = true;
            }
        }

        /**
         * Builds a fresh array on each call; a bad entry throws IllegalArgumentException with the
         * cause and leaves the previous array in place, and a null model list yields an empty
         * array.
         */
        private void makeResumeDelayModelsPatterns() {
            List<Pattern> patterns = new ArrayList<>();

            if (resumeDelayModels != null) {
                for (String model : resumeDelayModels) {
                    try {
                        patterns.add(Pattern.compile(model));
                    } catch (PatternSyntaxException e) {
                        throw new IllegalArgumentException("Invalid pattern " + model, e);
                    }
                }
            }

            resumeDelayModelsPatterns = patterns.toArray(new Pattern[0]);
        }

        public boolean allowIpV6() {
            return allowIpV6;
        }

        /**
         * Maximum time to pause bonding.
         */
        public long getBondingPauseMaxWaitMS() {
            return bondingPauseMaxWaitMS;
        }

        /**
         * Network idle time for bonding pause.
         */
        public long getBondingPauseNetworkIdleMS() {
            return bondingPauseNetworkIdleMS;
        }

        public long getBondingPauseReevaluateWaitMS() {
            return bondingPauseReevaluateWaitMS;
        }

        public int getDefaultMaxReaderRecreates() {
            if (Platform.isApple()) {
                // fewer re-creates on Apple platforms
                return 3;
            }

            return 6;
        }

        public DeferredPacketConfig getDeferredPacketConfig() {
            return deferredPacketConfig;
        }

        /**
         * Stores the platform default into the field on first read, so later reads return that
         * stored number.
         */
        public int getMaxDnsReaderRecreates() {
            if (maxDnsReaderRecreates == null) {
                maxDnsReaderRecreates = getDefaultMaxReaderRecreates();
            }

            return maxDnsReaderRecreates;
        }

        public int getMtu() {
            return mtu;
        }

        public String getProxyTestUrl() {
            return proxyTestUrl;
        }

        public long getResumeAfterExitDelayMS() {
            return resumeAfterExitDelayMS;
        }

        public String[] getResumeDelayModels() {
            return resumeDelayModels;
        }

        public String getSessionName() {
            return sessionName;
        }

        public long getVpnTestDelayMS() {
            return vpnTestDelayMS;
        }

        public boolean isAlwaysAddDns() {
            return alwaysAddDns;
        }

        public boolean isAlwaysAddIpv4Route() {
            return alwaysAddIpv4Route;
        }

        public boolean isDisableWhileHotspot() {
            return disableWhileHotspot;
        }

        public boolean isUdpUseExplicitLocalAddress() {
            return udpUseExplicitLocalAddress;
        }

        /**
         * Set to false to prevent VPN from supporting IPV6 traffic.
         */
        public void setAllowIpV6(Boolean allowIpV6) {
            // Takes a boxed Boolean and unboxes it into a primitive field, so null throws
            // NullPointerException.
            this.allowIpV6 = allowIpV6;
        }

        public void setAlwaysAddDns(boolean alwaysAddDns) {
            this.alwaysAddDns = alwaysAddDns;
        }

        /**
         * Set to true for VPN to always add IPV4 default route. Default true except on Apple platforms.
         */
        public void setAlwaysAddIpv4Route(boolean alwaysAddIpv4Route) {
            this.alwaysAddIpv4Route = alwaysAddIpv4Route;
        }

        /**
         * Set maximum bonding pause wait in MS.
         */
        public void setBondingPauseMaxWaitMS(long bondingPauseMaxWaitMS) {
            this.bondingPauseMaxWaitMS = bondingPauseMaxWaitMS;
        }

        public void setBondingPauseNetworkIdleMS(long bondingPauseNetworkIdleMS) {
            this.bondingPauseNetworkIdleMS = bondingPauseNetworkIdleMS;
        }

        public void setBondingPauseReevaluateWaitMS(long bondingPauseReevaluateWaitMS) {
            this.bondingPauseReevaluateWaitMS = bondingPauseReevaluateWaitMS;
        }

        public void setDeferredPacketConfig(DeferredPacketConfig deferredPacketConfig) {
            this.deferredPacketConfig = deferredPacketConfig;
        }

        public void setDisableWhileHotspot(boolean disableWhileHotspot) {
            this.disableWhileHotspot = disableWhileHotspot;
        }

        public void setMaxDnsReaderRecreates(int maxDnsReaderRecreates) {
            this.maxDnsReaderRecreates = maxDnsReaderRecreates;
        }

        /**
         * Rejects values below 1500 with IllegalArgumentException before storing, so this setter
         * never lets mtu drop under the floor.
         */
        public void setMtu(int mtu) {
            if (mtu < VPN_MTU_MIN) {
                throw new IllegalArgumentException("Invalid MTU: " + mtu);
            }

            this.mtu = mtu;
        }

        /**
         * Set to true to prompt user for VPN permission on resume.
         */
        public void setPromptVpnPermissionOnResume(boolean promptVpnPermissionOnResume) {
            this.promptVpnPermissionOnResume = promptVpnPermissionOnResume;
        }

        public void setProxyTestUrl(String proxyTestUrl) {
            this.proxyTestUrl = proxyTestUrl;
        }

        public void setResumeAfterExitDelayMS(long resumeAfterExitDelayMS) {
            this.resumeAfterExitDelayMS = resumeAfterExitDelayMS;
        }

        /**
         * Compiles at once; a null array stores null and produces an empty pattern array, turning
         * the delay off for every model.
         */
        public void setResumeDelayModels(String[] resumeDelayModels) {
            this.resumeDelayModels = resumeDelayModels;
            makeResumeDelayModelsPatterns();
        }

        /**
         * Set VPN session name.
         */
        public void setSessionName(String sessionName) {
            this.sessionName = sessionName;
        }

        /**
         * Set to true if VPN should use an explicit local address for UDP.
         */
        public void setUdpUseExplicitLocalAddress(boolean udpUseExplicitLocalAddress) {
            this.udpUseExplicitLocalAddress = udpUseExplicitLocalAddress;
        }

        /**
         * Set delay before running VPN test.
         */
        public void setVpnTestDelayMS(long vpnTestDelayMS) {
            this.vpnTestDelayMS = vpnTestDelayMS;
        }


        public boolean shouldPromptVpnPermissionOnResume() {
            return promptVpnPermissionOnResume;
        }

        /**
         * Returns true on the first pattern that matches the whole model; once patterns exist, a
         * null model throws NullPointerException in Pattern.matcher.
         */
        public boolean shouldUseResumeDelay(String model) {
            if (resumeDelayModelsPatterns != null) {
                for (Pattern pattern : resumeDelayModelsPatterns) {
                    if (pattern.matcher(model).matches()) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Repeats the MTU floor check done by setMtu, fills the DNS reader default, and compiles
         * resume-delay patterns only when the list is non-empty, so an empty list keeps whatever
         * array was compiled before.
         */
        @Override
        public void validate() throws IllegalArgumentException {
            if (mtu < VPN_MTU_MIN) {
                throw new IllegalArgumentException("Invalid MTU: " + mtu);
            }

            if (maxDnsReaderRecreates == null) {
                maxDnsReaderRecreates = getDefaultMaxReaderRecreates();
            }

            if (resumeDelayModels != null && resumeDelayModels.length > 0) {
                makeResumeDelayModelsPatterns();
            }
        }

        /**
         * Defines deferred packet processing behavior when enabled.
         */
        public static class DeferredPacketConfig implements MoboConfigBase {
            /**
             * A limit of 0 turns deferral off: isDeferPackets is true only for positive limits, so
             * a negative value disables it as well.
             */
            private int concurrentHandlerLimit = 0;               // controls packet deferral
            /**
             * 2 * 1000 = 2,000 ms by default.
             */
            private long deferralDelayMS = 2 * 1000;

            /**
             * Return maximum number of concurrent packet handlers
             */

            public int getConcurrentHandlerLimit() {
                return concurrentHandlerLimit;
            }

            /**
             * Get delay before deferred packet processing
             */
            public long getDeferralDelayMS() {
                return deferralDelayMS;
            }

            /**
             * Return true to defer packets
             */

            public boolean isDeferPackets() {
                return concurrentHandlerLimit > 0;
            }

            /**
             * Set concurrent packet handler limit.
             * Set to zero to disable.
             */

            public void setConcurrentHandlerLimit(int concurrentHandlerLimit) {
                this.concurrentHandlerLimit = concurrentHandlerLimit;
            }

            /**
             * Set delay before packets are processed
             */

            public void setDeferralDelayMS(long deferralDelayMS) {
                this.deferralDelayMS = deferralDelayMS;
            }

            @SuppressWarnings("EmptyMethod")
            @Override
            public void validate() throws IllegalArgumentException {

            }
        }
    }

    /**
     * Configuration of port block context, decides which port/app combinations to stop.
     */
    public static class PortBlockConfig implements MoboConfigBase {
        /**
         * Each map goes from label to value; isBlocked searches values, never labels.
         */
        private Map<String, String> appsExcluded;    // label = app id
        private Map<String, String> appsIncluded;
        private Map<String, Integer> blockedPorts;  // blocked ports label = port

        public Map<String, String> getAppsExcluded() {
            return appsExcluded;
        }

        public Map<String, String> getAppsIncluded() {
            return appsIncluded;
        }

        public Map<String, Integer> getBlockedPorts() {
            return blockedPorts;
        }

        /**
         * Return true if one or more apps were specified
         */
        public boolean isAppsConfigured() {
            // An empty map still counts as configured, because only null is tested.
            return appsIncluded != null || appsExcluded != null;
        }

        public boolean isBlocked(int port) {
            // Uses the empty string as the app name, so once appsIncluded is set this form returns
            // false unless "" is itself an included value.
            return isBlocked("", port);
        }


        /**
         * These setters return this so calls can be chained.
         */
        public PortBlockConfig setAppsExcluded(Map<String, String> appsExcluded) {
            this.appsExcluded = appsExcluded;
            return this;
        }

        public PortBlockConfig setAppsIncluded(Map<String, String> appsIncluded) {
            this.appsIncluded = appsIncluded;
            return this;
        }

        public PortBlockConfig setBlockedPorts(Map<String, Integer> blockedPorts) {
            this.blockedPorts = blockedPorts;
            return this;
        }

        @Override
        public void validate() throws IllegalArgumentException {
            // Both lists at once are rejected; neither list, or just one of them, passes.
            if (appsIncluded != null && appsExcluded != null) {
                throw new IllegalArgumentException("Specify either included or excluded apps, not both: included="
                        + appsIncluded + " excluded=" + appsExcluded);
            }
        }

        public boolean isBlocked (String appName, int port) {
            boolean isBlocked;

            // Example: appsIncluded {"a": "com.x"} and blockedPorts {"p": 5060} give true for
            // ("com.x", 5060), false for ("com.y", 5060) because the app is not included, and
            // false for ("com.x", 80) because the port is not listed.
            if (appsIncluded != null && !appsIncluded.values().contains(appName)) {
                isBlocked = false;
            }
            else if (appsExcluded != null && appsExcluded.values().contains(appName)) {
                isBlocked = false;
            }
            else {
                // block if port is configured
                isBlocked = blockedPorts != null && blockedPorts.values().contains(port);
            }

            return isBlocked;
        }
    }

    public static class DbConfig implements MoboConfigBase {

		private static final long serialVersionUID = 7885743531645489398L;

		/**
		 * Old and current file names are both kept; nothing in this class chooses between them.
		 */
		private String dbFileNameOld = "examplecorp.odb";
		private String dbFileName = "examplecorp_db.odb";
		private int dbPort = 3408;
		private String dbUser = "Examplecorp";
		/**
		 * No default, so getDbPw returns null until a value is set.
		 */
		private String dbPw = null;
		private String[] debugEnable = null;   // for transaction/session debug
        private boolean isRestartOnError = true;

		public String getDbFileName() {
			return dbFileName;
		}
		
		public String getDbFileNameOld() {
			return dbFileNameOld;
		}

		public int getDbPort() {
			return dbPort;
		}

		public String getDbPw() {
			return dbPw;
		}
		
		public String getDbUser() {
			return dbUser;
		}

        public String[] getDebugEnable() {
            return debugEnable;
        }

        public boolean isRestartOnError() {
            return isRestartOnError;
        }

        public void setDbFileName(String dbFileName) {
			this.dbFileName = dbFileName;
		}

        public void setDbFileNameOld(String dbFileNameOld) {
            this.dbFileNameOld = dbFileNameOld;
        }

		public void setDbPort(int dbPort) {
			this.dbPort = dbPort;
		}

		public void setDbPw(String dbPassword) {
			this.dbPw = dbPassword;
		}

		public void setDbUser(String dbUser) {
			this.dbUser = dbUser;
		}

        public void setDebugEnable(String[] debugEnable) {
            this.debugEnable = debugEnable;
        }

        public void setRestartOnError(boolean isRestartOnError) {
            this.isRestartOnError = isRestartOnError;
        }

        @Override
        public void validate() throws IllegalArgumentException {
            // Only dbFileName is required; the port, the user and the old file name are not
            // checked.
            if (dbFileName == null) {
                throw new IllegalArgumentException("Form selector not specified");
            }
        }
    }
}
