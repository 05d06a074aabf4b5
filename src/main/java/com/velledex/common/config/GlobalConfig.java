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

/**
 * Holds one global configuration for the agent. Every field starts at a built-in default, so a
 * config that omits a field keeps that default. Several fields are marked deprecated and kept in
 * place. Because the class implements MoboConfigBase and declares a serialVersionUID, changing
 * field names or types affects how stored or transmitted copies of it can be read back.
 */
public class GlobalConfig implements MoboConfigBase {
    /**
     * Upper bound of one million entries. Any count compared against it has to stay within int
     * range.
     */
    public static final int CACHE_MAX = 1000000;

    /**
     * Data types used for statistics.
     */
    public static final int DATATYPE_ALL = 255;
    /**
     * The data type codes look like bit flags: cellular 1, wifi 2, other 4. DATATYPE_ALL is 255,
     * which sets every bit in the low byte, so a mask test against it matches all three types. A
     * new type needs its own unused bit so it doesn't overlap the existing ones.
     */
    public static final int DATATYPE_CELLULAR = 1;
    public static final int DATATYPE_OTHER = 4;
    public static final int DATATYPE_WIFI = 2;

    /**
     * Stats reporting enabled/disabled/prompt
     */
    public static final String STATS_ENABLED_PROMPT = "prompt";
    /**
     * Fixed serialization id. Changing it makes copies serialized under the old id unreadable.
     */
    private static final long serialVersionUID = 622529076741920047L;

    /**
     * Starts as null, so readers have to handle the case where it was never configured.
     */
    private String activationRequestUrl;
    /**
     * A Pattern that starts unset. Nothing in this class compiles it from browserUserAgent, so the
     * two fields can differ.
     */
    private Pattern browserUserAgentPattern;
    /**********************************************
     * Cache Lookup Configuration
     **********************************************/
    private CacheLookupConfig cacheLookup;
    /**
     * Starts as null. Code that reads this array has to treat null the same as an empty list.
     */
    private String[] healthChecks;
    private RequestResponseConfig[] stubbedRequests;
    private CacheResponseConfig clientAccessPolicy;
    private CacheResponseConfig crossDomain;
    /**
     * A canary stub that tests whether the data compression proxy is working. It starts as null
     * when not configured.
     */
    private RequestResponseConfig chromeDataCompressionProxyCanaryStub; //canary to test if the proxy is working

    private String clearCacheConfirmationPrompt;
    private String clearCacheConfirmationTitle;
    private String foregroundNotificationText;
    /**
     * Starts unset. Nothing in this class compiles it from the ipv6BlacklistModels regex strings,
     * so the two fields can differ.
     */
    private Pattern[] ipv6BlacklistModelsPatterns;
    /**
     * A boxed Integer, so null means no size was configured. Unboxing it without a null check
     * throws NullPointerException.
     */
    private Integer maxLogFileSize;
    private NewFeatureConfig newFeatureConfig;
    private PermissionRequestDialogConfig[] permissionRequestDialogConfig;
    private SimpleDialogConfig restoreFailedDialogConfig;
    private String upgradeDownloadUrl;
    private SimpleDialogConfig welcomeConfig;

    /**
     * Kept as a String, not a boolean, so it can also hold STATS_ENABLED_PROMPT ("prompt") besides
     * "true" and "false".
     */
    private String statsEnabled = "true";

    /**
     * The log level name is kept as text, defaulting to WARN.
     */
    private String logLevel = "WARN";
    /**
     * At most 10 log files are kept.
     */
    private int maxLogFiles = 10;

    /**********************************************
     * Diagnostics configuration
     **********************************************/
    /**
     * Configuration for diagnostics tests.
     */
    private DiagnosticsConfig diagnosticsConfig;

    /**
     * Defaults to false, which leaves offline mode enabled.
     */
    private boolean offlineDisabled = false;

    /**
     * The unit of this value cannot be seen from this class.
     */
    private int maxSize = 500;

    /**
     * The dynamic cache takes 50 percent of the total by default and never less than 5 percent.
     * The minimum must stay at or below the default, or the default is unreachable.
     */
    private int dynamicCacheTotalSizePercentDefault = 50;

    private int dynamicCacheTotalSizePercentMin = 5;

    /**
     * Default dynamic cache size is 10 MB and the minimum is 5 MB. The minimum should not exceed
     * the default.
     */
    private int dynamicCacheDefaultMaxMB = 10;

    private int dynamicCacheMinSizeMB = 5;

    /**
     * Sizing covers between 5 and 50 accounts. The minimum must not be larger than the maximum.
     */
    private int dynamicCacheMinAccountCount = 5;

    private int dynamicCacheMaxAccountCount = 50;

    //300,000ms=5 minutes
    private long dynamicCacheAllocationInterval = 300000;

    //14 days
    private int dynamicCacheDomainFreshnessHours = 336;

    /**
     * Free-space floor of 5 MB on the device.
     */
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
     * Off by default, so procReaderSystemProcesses is not used unless this is turned on.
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
     * After an update has expired, checks run every minute, compared with 1440 minutes (one day)
     * normally.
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

    /**
     * On by default, so navigation to uncached pages is blocked.
     */
    private boolean blockUncachedNav = true;

    /**
     * Starts with a new DbConfig, so callers never see a null db.
     */
    private DbConfig db = new DbConfig();

    /**
     * A Windows file URL default. It only works on a host that has that path.
     */
    private String genUrl = "file:///C:/generated/";

    /**
     * Deprecated, but still set to a default host.
     */
    @Deprecated
    private String licenseServerAddress = "client.provider.example";

    /**************************************************
     * Management Console server
     **************************************************/
    @Deprecated
    private String problemReportServerAddress = "client.provider.example";
    /**
     * Problem reports go to this handler path over port 443 with SSL on. The port and the SSL flag
     * need to be changed together.
     */
    private String problemReportServerPostHandler = "/problem/report";
    private int problemReportServerPort = 443;
    private boolean problemReportSSL = true;
    /**
     * Whether to use SSL. Note: this is for talking to the server (addr above).
     */
    private boolean useSSL = true;
    /**
     * On by default, so connections are reused.
     */
    private boolean usePersistentConnections = true;
    /**
     * Starts non-null. The same applies to the other nested config objects set with new here.
     */
    private MmcConfig mmcConfig = new MmcConfig();

    /**
     * Deprecated, and null by default.
     */
    @Deprecated
    private String managementConsoleAddress = null;

    /**
     * Plain-text port 80 and SSL port 443. Which one is used presumably depends on useSSL.
     */
    private int managementConsolePort = 80;
    private int managementConsoleSSLPort = 443;

    /**
     * Management console owner GUID
     */
    private String managementConsoleOwnerGuid = null;

    /**
     * Agent version number reported as a plain integer.
     */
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
    /**
     * Off by default, so system info and IP address are not sent to the console.
     */
    private boolean postSystemInfoToMmc = false;
    private boolean postIpAddressToMmc = false;

    /**
     * Wifi access points are not tracked by default, but wifi sessions are posted.
     */
    private boolean trackWifiAps = false;
    private boolean postWifiSessionsToMmc = true;
    /**
     * The unit of this interval is not stated in this class.
     */
    private int browserStatsSummaryInterval = 5;

    //how many stats logs to queue before sending a job to MMC to send them
    private int maxEventLogQueueSize = 10;

    /**
     * If set, adds a model override to management console communications
     */
    private String modelNameOverride = null;

    /**
     * Duplicate detection is off by default. When on, it looks at a 15-minute window for a count
     * of 2.
     */
    private boolean duplicateResponseDetection = false;
    /**
     * This window is in minutes, unlike most intervals in this class, which are in milliseconds.
     */
    private int dupMessageCheckWindowMinutes = 15;
    /**
     * Number of repeats within the window that counts as a duplicate.
     */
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
     * Heartbeat intervals are presumably milliseconds: 4 s with the screen on and 10 s with it
     * off. The screen-off value is larger so that heartbeats run less often while the screen is
     * off.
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

    /**
     * 40,000 ms, that is 40 seconds.
     */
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
        // The single default entry "0" matches any URL (".*") for GET or HEAD methods only. The
        // "(?s)" flag lets "." also match line breaks in the request text. With this entry,
        // heuristic caching applies everywhere unless the map is replaced.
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

    /**
     * Off by default.
     */
    private boolean addAccountsToInternetZone = false;

    /**
     * Null until configured, so readers must check for null.
     */
    private Map<String, CachedRequestConfig> invalidResponses = null;

    /**************************************************
     * Packet Tunneling support
     **************************************************/
    private MITMConfig mitmConfig = new MITMConfig();
    /**
     * Starts non-null, in the same way as mitmConfig.
     */
    private PacketTunnelConfig packetTunnel = new PacketTunnelConfig();

    /**************************************************
     * Report Settings
     **************************************************/
    private ReportConfig reporting = new ReportConfig();
    /**
     * Exactly one day in milliseconds, 86,400,000. The int cast is safe here because this is below
     * Integer.MAX_VALUE (about 2.1e9). Changing the value to about 25 days or more would overflow
     * after the cast.
     */
    private int activeDaysInterval = (int) TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
    /**
     * Limit of 5000. The unit cannot be seen from this class.
     */
    private int sqLimit = 5000;

    /**************************************************
     * MCC MNC Configuration
     **************************************************/
    private MccMncBrandsConfig mccMncBrandsConfig = new MccMncBrandsConfig();
    /**
     * Verification runs every 32 days.
     */
    private int socVerificationIntevalDays = 32;
    /**
     * Empty by default, not null.
     */
    private String mmcClientDisableMessage = "";

    /**
     * Deprecated. Null means the level is not set.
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
        // Keys and values are the same manufacturer names. Any comparison against
        // ro.product.manufacturer depends on the exact case used here.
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

    /**
     * Settings for cache response status and stats. The file size limit is 500 * 1024 * 1024 =
     * 524,288,000 bytes (500 MiB), which fits in an int.
     */
    private boolean moboCachedResponseAsNotModified = false;
    private boolean moboCacheFromBrowserCacheStats = true;
    private int problemReportMaxFileSize = 500 * 1024 * 1024;
    private String statsDebugFile = null;
    /**
     * Internal URLs are off by default. Non-mobo stats are collected but not shown.
     */
    private boolean enableInternalMoboUrls = false;
    private boolean enableNonMoboStats = true;
    private boolean displayNonMoboStats = false;
    /**
     * Off by default.
     */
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

    /**
     * Starts non-null, with default settings.
     */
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
     * Starts non-null. Note that the problem report feature itself stays off unless
     * enableProblemReport is set.
     */
    private ProblemReportConfig problemReportConfig = new ProblemReportConfig();
    /**
     * Enables report problem feature in options menu.
     */
    private boolean enableProblemReport = false;

    /**
     * Starts non-null.
     */
    private VpnConfig vpn = new VpnConfig();

    /**
     * Apps excluded from the VPN, keyed by display name.
     */
    private Map<String, String> excludedAppsVpn = new LinkedHashMap<String, String>() {{
        // A LinkedHashMap, so entries keep the order they were inserted in. Keys are display names
        // and values are package names. One key is itself a package name. Duplicate keys would
        // replace earlier entries.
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

    /**
     * Off by default, so the agent's own app is not excluded from the VPN.
     */
    private boolean excludeSelfVpn = false;

    /**
     * Starts non-null. allow3PKeyboards defaults to true.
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
     * Empty by default, not null.
     */
    private Map<String, BandwidthManagementConfig> bandwidthManagement = new HashMap<String, BandwidthManagementConfig>();

    /**
     * Regex patterns of packages that are known to be incompatible with the current version of the application.
     * Packages that match patterns in this list are ignored during system upgrade.
     */
    private String[] incompatibleInstalledApps = new String[] {"android.core.tests.runner"};

    /**
     * Exact package names, not regexes. This differs from incompatibleApps, where dots are escaped
     * as regex.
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

    /**
     * Off by default.
     */
    private boolean showHiddenSettings = false;

    /**
     * How long to look back for usage stats
     */
    private int userStatisticsWeeks = 5;

    /**
     * The proxy listens on TCP 8088 and the helper uses UDP 8089. They should not be changed to
     * clash with each other.
     */
    private int proxyPort = 8088;

    /**
     * Empty by default, not null.
     */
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
     * Deprecated safe DNS lists. All three default to empty.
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
        // Keys are index strings "0" to "5" in a HashMap, so iteration order is not guaranteed.
        // Sort by key if order matters.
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
     * Deprecated. These hold a level "0" and empty default IPs.
     */
    @Deprecated
    private String safeDnsLevel = "0";

    @Deprecated
    private String safeDnsPrimaryIpDefault = "";

    @Deprecated
    private String safeDnsSecondaryIpDefault = "";

    /**
     * Percentage of total cache size at which to warn user that cache must be cleaned or invalid
     * traffic will not be recorded. If 0 or negative, no warning will be shown.
     */
    private int cacheWarnPercent = 90;

    /**
     * A restart delay of 20,000, presumably 20 seconds in milliseconds.
     */
    private int vpnRestartDelay = 20000;

    /**
     * On by default.
     */
    private boolean returnCachedHeaders = true;

    /**
     * Threshold of 60,000, that is 60 seconds. It is only checked when
     * browserCheckResponseFilesAgeDifference is on.
     */
    private long cachedResponseFilesAgeDifferenceThreshold = 60000L;

    /**
     * Off by default.
     */
    private boolean browserCheckResponseFilesAgeDifference = false;

    /**
     * Null means no URL is opened on first launch.
     */
    private String firstTimeLaunchUrl = null;

    /**
     * Size of cache key info we keep in shared memory. This is rounded up to the nearest page size
     * (typically 4K)
     */
    private int maxCacheInfoLength = 1024;

    /**
     * On by default.
     */
    private boolean alwaysForceInternetConnectedState = true;

    /**
     * Post-processing runs hourly. Repeat bytes over 512,000 (500 KiB) count toward the threshold.
     */
    private int dataUsagePostProcessingIntervalMinutes = 60;

    /**
     * 512,000 bytes is 500 * 1024.
     */
    private int dataUsageRepeatBytesThreshold = 512000;

    /**
     * Threshold of 50 cacheable requests.
     */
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
    /**
     * On by default.
     */
    private boolean dataUsageStatsEnabled = true;

    /**
     * The value 1 equals DATATYPE_CELLULAR, so the home screen shows cellular data by default.
     */
    private int homeScreenStatsDataType = 1;

    /**
     * On by default.
     */
    private boolean domainAccountMatchMode = true;

    /**
     * Stats are posted by default. A connection is retried at most 3 times.
     */
    private boolean postMmcAccountStats = true;
    /**
     * Maximum of 3 retries.
     */
    private int maxConnectionRetries = 3;
    /**
     * If true, traffic will be transparently sent through Chrome Data Compression Proxy for either
     * caching or for forwarding to the proxy servers.
     */
    private boolean enableChromeDataCompressionProxyCaching = true;

    /**
     * Two separate forwarding configs, both created up front.
     */
    private DataCompressionProxyForwardingConfig dcpForwarding = new DataCompressionProxyForwardingConfig();
    /**
     * This is the alternate forwarding config, and it is never null.
     */
    private DataCompressionProxyForwardingAlternateConfig dcpForwardingAlternate = new DataCompressionProxyForwardingAlternateConfig();

    /**
     * Deprecated, and a separate instance from proxyForwardingConfig of the same type. Changes to
     * one do not affect the other.
     */
    @Deprecated
    private WifiPrivacyOnlyProxyForwardingConfig wifiPrivacyForwardingConfig = new WifiPrivacyOnlyProxyForwardingConfig();

    /**
     * The forwarding config that is used, not the deprecated one.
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
     * Deprecated captive portal settings. The timeouts are 20 s for the request and 5 s for the
     * connect.
     */
    @Deprecated
    private String _captivePortalUrlStr = "http://www.gstatic.com/generate_204";

    /**
     * The secure variant of the URL above.
     */
    @Deprecated
    private String _captivePortalUrlStrSecure = "https://www.gstatic.com/generate_204";

    /**
     * Deprecated.
     */
    @Deprecated
    private boolean captivePortalTestSecure = true;

    /**
     * Request timeout of 20,000 ms.
     */
    @Deprecated
    private int captivePortalRequestTimeout = 20000;

    /**
     * Connect timeout of 5000 ms.
     */
    @Deprecated
    private int captivePortalConnectTimeout = 5000;

    /**
     * On by default. The wait for wifi is 60,000 ms.
     */
    private boolean forceCaptivePortalOverWifi = true;

    /**
     * 60 seconds.
     */
    private long captivePortalAcquireWifiWaitTimeoutMillis = 60000;

    /**
     * Collections.singletonMap returns an immutable map, so calling put on it throws
     * UnsupportedOperationException. Replace the whole map instead of changing it.
     */
    private Map<String, String> cpCheckHeaders = Collections.<String, String>singletonMap(
        "User-Agent", "Mozilla/4.0");    //Work arounds when captive portal

    /**
     * The default check expects HTTP 200 and the exact body "mobo cp success" followed by CRLF. It
     * uses cpCheckHeaders, which has already been set because field initializers run in
     * declaration order. Moving this field above cpCheckHeaders would pass null.
     */
    private CaptivePortalCheckConfig[] captivePortalChecks = new CaptivePortalCheckConfig[] {
        new CaptivePortalCheckConfig(
            "http://s3.amazonaws.com/static-s3.provider.example/cpcheck.txt",
            cpCheckHeaders,
            Integer.valueOf(200),
            "mobo cp success\r\n")};

    /**
     * Both configs are created up front.
     */
    private DnsConfig dns = new DnsConfig();
    /**
     * Starts non-null.
     */
    private ZtnaConfig ztna = new ZtnaConfig();

    // End User Agreement (EULA) related
    private int EULAMaxTimesShown = 3;
    /**
     * 3 days is 259,200,000 ms. This is a long, so there is no overflow. The EULA is shown at most
     * 3 times.
     */
    private long EULAShowDelayMs = TimeUnit.MILLISECONDS.convert(3, TimeUnit.DAYS); // 3 days
    /**
     * Sample placeholder text by default.
     */
    private String EULAText = "EULA sample";
    private String EULATermsAndConditions = "EULA Terms and Conditions sample";

    //Usage Statistics Disclosure Text [optional]
    private String usageStatsText = " Usage stats text";

    /**
     * Default update manifest URL.
     */
    private String jsonUrl = "https://static-s3.provider.example/Customers/Carrier/json-vpn-ps/updater.json";

    /**
     * 60,000 ms.
     */
    private long updateWaitTime = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);

    /**
     * Deprecated.
     */
    @Deprecated
    private boolean wifiPrivacy = true;

    /**
     * Off by default.
     */
    private boolean placeShifting = false;

    /**
     * Off by default.
     */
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

    /**
     * Off by default.
     */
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
    /**
     * Off by default.
     */
    private boolean wifiVideoThrottling = false;
    private boolean allowWifiCompression = false;

    /**
     * On by default.
     */
    private boolean licenseActive = true;

    /**
     * Interval for checking or retrieving the product from MMC.
     */
    private long productUpdateInterval = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

    /**
     * One day is 86,400,000 ms.
     */
    private long licenseUpdateInterval = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
    /**
     * Bandwidth factor of 10, scaled by 1.25.
     */
    private long bandwidthInBitsMilliseconds = 10;
    /**
     * Multiplier of 1.25.
     */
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
     * 5 * 60 * 1000 is 300,000 ms, that is 5 minutes.
     */
    private long minRestartTimeSpan = 5 * 60 * 1000;

    /**
     * Auto-update an agent only when a new version of the agent is available. User can override this
     */
    private boolean autoUpdate = true;

    /**
     * This value is in seconds, not milliseconds: 60 s.
     */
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
     * Up to 10 retries, each 5 minutes (300,000 ms) apart.
     */
    private int retryPurchaseSyncTimes = 10;

    /**
     * 300,000 ms.
     */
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
     * Deprecated visibility flags.
     */
    @Deprecated
    private boolean hideDataSaver = false;
    /**
     * Deprecated.
     */
    @Deprecated
    private boolean hideValroVo = false;
    /**
     * Deprecated.
     */
    @Deprecated
    private boolean hideLanriLix = false;

    /**
     * Starts non-null.
     */
    private FeatureUIConfig featureUI = new FeatureUIConfig();

    /**
     * Starts non-null.
     */
    private UserMessagingConfig userMessagingConfig = new UserMessagingConfig();

    /**
     * Configuration for global application features. Individual components may be disabled.
     */
    private FeatureConfig feature = new FeatureConfig();

    /**
     * Deprecated.
     */
    @Deprecated
    private boolean useAkamaiWebApi = false;
    /**
     * Dev options are off by default. The proxy manager alarm interval is 60 s, and the proxy
     * manager is off by default.
     */
    private boolean enableDevOptions = false;
    /**
     * 60,000 ms.
     */
    private long proxyManagerAlarmInterval = 60000;
    /**
     * Off by default.
     */
    private boolean enableProxyManager = false;

    /**
     * 172,800,000 ms is 48 hours. The lowercase l suffix makes it a long literal.
     */
    private long checkLicenseBeforeExpirationTimeInMillis = 172800000l; // 48 hours


    // if 48 hours before expiration, check every 6 hours
    private long licenseCheckIntervalBeforeExpirationInMillis = 21600000l;

    /**
     * 300,000 ms is 5 minutes.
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
    /**
     * Off by default.
     */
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
     * Empty arrays by default, not null.
     */
    private DataWhitelistAppConfig[] optimizeAppsWhitelist = new DataWhitelistAppConfig[0];

    /**
     * Empty by default.
     */
    private DataWhitelistDomainConfig[] optimizeDomainsWhitelist = new DataWhitelistDomainConfig[0];

    /**
     * Starts non-null.
     */
    private DataWhitelistUpdateNotificationConfig whitelistUpdateNotificationConfig = new DataWhitelistUpdateNotificationConfig();

    /**
     * Deprecated. The default holds GOOGLE_PLAY_STORE as a string.
     */
    @Deprecated
    private String[] billingProvidersSupported = new String[] {
        ProductBillingMethod.GOOGLE_PLAY_STORE.toString()};

    /**
     * Starts non-null.
     */
    private FenraNixDetectionConfig fenraNixDetectionConfig = new FenraNixDetectionConfig();

    /**
     * Starts non-null.
     */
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

    /**
     * Starts non-null.
     */
    private BrandingConfig brandingConfig = new BrandingConfig();

    /**
     * Supported billing methods, keyed by name
     */
    private Map<String, String> supportedBillingMethods = new LinkedHashMap<String, String>() {{
        // A LinkedHashMap, so insertion order is kept. The value matches the ProductBillingMethod
        // name.
        put("GooglePlayStore", "GOOGLE_PLAY_STORE");
    }};

    /**
     * Starts non-null.
     */
    private BillingConfig billingConfig = new BillingConfig();

    /**
     * Starts non-null.
     */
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

    /**
     * Starts non-null.
     */
    private SSIDSettingsConfig ssidSettingsConfig = new SSIDSettingsConfig();

    /**
     * Both networks are allowed by default.
     */
    private boolean wifiAllowed = true;
    /**
     * On by default.
     */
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

    /**
     * Starts non-null.
     */
    private BlacklistConfig blacklistConfig = new BlacklistConfig();

    /**
     * The agent is disabled after 5 unexpected initializations within 300,000 ms (5 minutes).
     */
    private int unexpectedInitializationDisableThreshold = 5;
    /**
     * 5*60*1000 = 300,000.
     */
    private int unexpectedInitializationDisablePeriodMillis = 5*60*1000;

    /**
     * The agent is disabled after 3 shutdowns within 1000 ms.
     */
    private int shutdownFrequencyDisableThreshold = 3;
    /**
     * 1000 ms is 1 second.
     */
    private int shutdownFrequencyDisablePeriodMillis = 1000;

    /**
     * 60 minutes is 3,600,000 ms, which fits in an int.
     */
    private int autoReenableDelayMillis = (int) TimeUnit.MILLISECONDS.convert(60, TimeUnit.MINUTES);

    /**
     * Checked every 24 hours, with a 30-day age limit.
     */
    private int cacheUsageConsistencyCheckIntervalHours = 24;
    /**
     * Limit of 30 days.
     */
    private int cacheUsageMaxLastAccessTimeAgeDays = 30;
    /**
     * Off by default.
     */
    private boolean enabledDefault = false;

    /**
     * Polling every 5000 ms. Wifi sessions are reported over 30 days.
     */
    private long internalDcpPollingDelay = 5000;
    /**
     * 30 days.
     */
    private int wifiSessionsReportingPeriodDays = 30;

    /**
     * Off by default.
     */
    private boolean forceVpn = false;
    /**
     * 502 responses are sent for ordinary traffic by default, but not for tunneled traffic.
     */
    private boolean send502Response = true;
    /**
     * Off by default for tunnels.
     */
    private boolean send502ResponseForTunnel = false;
    /**
     * A health check delay of 1000 ms with a 3000 ms timeout.
     */
    private long healthCheckDelayMs = 1000;
    /**
     * 3000 ms.
     */
    private int healthCheckTimeoutMs = 3000;
    /**
     * A boxed Integer of 60,000, so it can be set to null. Unboxing null throws
     * NullPointerException.
     */
    private Integer processWatcherRmiTimeout = 60000;

    /**
     * No startup delay by default.
     */
    private int startupDelay = 0;

    /**
     * Blocked domains are kept for 60 days.
     */
    private int blockedDomainsCutoffDays = 60;

    /**
     * Starts non-null.
     */
    private ByteBufferPoolConfig byteBufferPoolConfig = new ByteBufferPoolConfig();

    /**
     * Go ahead and route it through the proxy if the device is on cellular.
     */
    private boolean forwardAllCellularTraffic = false;

    /**
     * Nested security settings. It has a public field as well as accessors.
     */
    public static class SecurityConfig implements MoboConfigBase {
        /**
         * Public and mutable, so it can be changed without the setter.
         */
        public boolean allow3PKeyboards = true;

        public boolean isAllow3PKeyboards() {
            return allow3PKeyboards;
        }

        public void setAllow3PKeyboards(boolean allow3PKeyboards) {
            this.allow3PKeyboards = allow3PKeyboards;
        }

        /**
         * Validation does nothing here, so any value is accepted.
         */
        @Override
        public void validate() throws IllegalArgumentException {
        }
    }
}
