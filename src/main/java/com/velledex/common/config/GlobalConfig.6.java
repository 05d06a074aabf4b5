package com.velledex.common.config;

import com.velledex.common.config.smf.MccMncBrandsConfig;
import ext.lang.util.text.StringUtils;
import java.util.HashMap;
import java.util.Map;

/**
 * Mutable holder for app-wide settings. Every setter stores the value it is given as is, with no
 * range or null check. Arrays and maps are kept by reference, so later changes by the caller show
 * through here.
 */
public class GlobalConfig implements MoboConfigBase {
    private String foregroundNotificationText;
    private String[] healthChecks;
    /**
     * Boxed, so this stays null until a value is set. The setter takes a plain int, so once set it
     * can never go back to null.
     */
    private Integer maxLogFileSize;
    // ======================= logging =======================
	private String logLevel = "WARN";
	private int maxLogFiles = 10;

    private int dynamicCacheTotalSizePercentDefault = 50;
    private int dynamicCacheTotalSizePercentMin = 5;
    private int dynamicCacheDefaultMaxMB = 10;
    private int dynamicCacheMinSizeMB = 5;
    private int dynamicCacheMinAccountCount = 5;
    private int dynamicCacheMaxAccountCount = 50;
	/**
	 * 5 * 60 * 1000 = 300000 ms, which is 5 minutes.
	 */
	private long dynamicCacheAllocationInterval = 5 * 60 * 1000; // millis
    /**
     * 7 * 24 * 2 = 336 hours, which is 14 days.
     */
    private int dynamicCacheDomainFreshnessHours = 7 * 24 * 2;
    private int dynamicCacheMinTargetSizeMB = 500;
    /**
     * 1000 * 60 * 60 * 24 = 86400000 ms, which is 24 hours. This is an int field, so it tops out
     * near 2147483647 ms, about 24.8 days.
     */
    private int dynamicCacheRankedAccountLogIntervalMS = 1000 * 60 * 60 * 24;

    //The threshold to start allocating space for cache
	private int freeSpaceReductionThresholdMB = 500;
 	/**
 	 * Measured in minutes, unlike the millisecond intervals around it.
 	 */
 	private int expiredUpdateCheckIntervalMinutes = 1;
	private String genUrl = "file:///C:/generated/";

    // ======================= management console =======================
    @Deprecated
    private String licenseServerAddress = "client.vendor.example";
    
    @Deprecated
    private String managementConsoleAddress = null;

    /**
     * The plain port and the SSL port are held separately, so changing one leaves the other at its
     * default.
     */
    private int managementConsolePort = 80;
    private int managementConsoleSSLPort = 443;
    private String managementConsoleOwnerGuid = null;
    private int managementConsoleAgentVersion = 1612;
	private int maxEventLogQueueSize = 10;
	private boolean duplicateResponseDetection = false;
	/**
	 * Two fields share this declaration. A window of 15 minutes and a count of 2 go together, so
	 * set both through their own setters.
	 */
	private int dupMessageCheckWindowMinutes = 15, dupMessageCount = 2;

	// Allow to client to change these configuration values in run time.

	// The interval between heartbeat requests when the screen is ON.
	private long heartbeatScreenOnInterval = 4000;
	// The interval between heartbeat requests when the screen is OFF.
	private long heartbeatScreenOffInterval = 10000;
	// The interval between MMC requests.
	private long managementConsoleRequestInterval = 15 * 60 * 1000;
	// The interval between HeartBeat request timed out.
	private int managementConsoleRequestTimeout = 40 * 1000;

	/* Datafile content disposition header */
	private boolean enableDatafileContentDisposition = true;

	/* Enable the datafile URL */
	private boolean enableDatafileUrl = true;

    /* Whitelist for matching request methods and url patterns for heuristic lifetime caching */
    private Map<String, RequestMatcherConfig> heuristicCacheLifetimeWhitelist = new HashMap<String, RequestMatcherConfig>() {{
        // Default entry under key "0". The (?s) flag lets "." match line breaks, so anything after
        // GET or HEAD still matches, even across lines. Passing a new map to the setter replaces
        // this whole map, default entry included.
        put("0", new RequestMatcherConfig(".*", "(?s)^(GET|HEAD).*", null));
    }};
    
    /* List of requests that their client responses should be falsely served as 'not modified' responses by the proxy */
    private Map<String, CachedRequestConfig> invalidResponses = null;
    
    /* Enable internal URLs (Stats Main URL, Generate Website URL) */
    private boolean enableInternalMoboUrls = false;

    /* Enable non-internal HTTP stats messages (proxy-warnings, block-page, stat-server, wifi-access-check) */
    private boolean enableNonMoboStats = true;

    // ======================= compatibility =======================
    /* Incompatible apps manifest activity package */
    private String[] incompatibleApps = {
    	"android\\.core\\.tests\\.runner",
    	"com\\.android\\.cts\\..*",
	};
 
    /* Incompatible foreground apps */
    private String[] incompatibleForegroundApps = {
    };
    
    /* Enable problem report */
    private boolean enableProblemReport = false;

    /* Do not redirect the app's own traffic in the VPN. For internal use only! */
    private boolean excludeSelfVpn = false;
    
    /* Maximum BW in KB/sec for VPN/OnReboot mode (across entire RF network core if applicable) */
    @Deprecated
    private String maxKbps = "500";

    /* Incompatible installed apps manifest activity package (runs in background). */
    private String[] incompatibleInstalledApps = {
    	"android.core.tests.runner",
    };

    /**
     * Null until set. Readers must handle a missing launch URL.
     */
    private String firstTimeLaunchUrl = null;
    
    /* Maximum length of cache info in event messages */
    private int maxCacheInfoLength = 1024; // chars

    /* Home screen stats type (0=none, 1=basic stats, 2=detailed stats, 3=basic+screenoff, 4=detailed+screenoff) */
    private int homeScreenStatsDataType = 1;
    
    /* Maximum amount of connection retries, in case of connection error. */
	private int maxConnectionRetries = 3;

    // Enable caching of chrome data compression proxy.
    private boolean enableChromeDataCompressionProxyCaching = true;

    
    // ======================= feature =======================
    private boolean forceCaptivePortalOverWifi = true;

	/** EULA */
	private int EULAMaxTimesShown = 3;
	/**
	 * 3 * 24 * 60 * 60 * 1000 = 259200000. The product is worked out in int and only then widened
	 * to long. Past about 24 days the int would overflow before widening, so a longer literal
	 * needs an L suffix.
	 */
	private long EULAShowDelayMs = 3 * 24 * 60 * 60 * 1000; // 3 days
	private String EULAText = "EULA sample";
	private String EULATermsAndConditions = "EULA Terms and Conditions sample";

    /** App discovery remote json */
    private String jsonUrl = "https://static.vendor.example/Customers/Carrier/json-vpn-ps/updater.json";

    /* Enable on reboot */
    private boolean enableOnReboot = true;
    
    /* Maximum amount of data that client should use (Long.MAX_VALUE is unlimited) */ 
    @Deprecated
    private long maxServerQuota = Long.MAX_VALUE;
    
    @Deprecated
    private int maxServerQuotaRange = 30;
    
    /* License active (has valid VPN/WiFi certificate and/or has OnReboot enabled */
	private boolean licenseActive = true;
	
	/* After how much time of successful license request, should we perform the next license request */
	private long licenseUpdateInterval = 24 * 60 * 60 * 1000; // 24 hours in msec

    /* Remove feature from UI */
    /** @deprecated use featureUI configuration section **/
	@Deprecated
	private boolean hideSafeWeb = false;

	/** @deprecated use featureUI configuration section **/
    @Deprecated
	private boolean hideDataSaver = false;

	/** @deprecated use featureUI configuration section **/
	@Deprecated
    private boolean hideValroVo = false;

	/** @deprecated use featureUI configuration section **/
	@Deprecated
    private boolean hideLanriLix = false;

	/** Feature UI configuration and settings */
    private FeatureUIConfig featureUI = new FeatureUIConfig();

	/** Feature configuration and settings */
	private FeatureConfig feature = new FeatureConfig();

    /* Enable development options in the app */
    private boolean enableDevOptions = false;

	/* Enable proxy manager translation feature */
	private boolean enableProxyManager = false;

	/* Check the license if expired (value to decide the period of time before expiration with which requesting (re)subscription attempts start happening) */
	private long licenseCheckIntervalBeforeExpirationInMillis = 6 * 60 * 60 * 1000;  // 6 hours in msec

	/* Subscribe the user with the license server if expired. (He can do this either by user action or periodically by the app) */
	private long licenseResubscribeAttemptIntervalInMillis = 24 * 60 * 60 * 1000;  // 24 hours in msec

	/* Enable activity detection feature which is used to optimize cellular connection bandwidth */
	private boolean enableActivityDetection = false;
	
    /* Disable IPv6 traffic on VPN network interface for the following regex list models (on device.model field) */
    private String[] ipv6BlacklistModels = {
    	"(?i)LG-D850",
	};

    /* ======================= SIM BASED ======================= */
    /* Amount of free period in seconds (value of 0 means no free period) */
    private int freePeriod = 0; // seconds
    
    /**
     * Starts false, so anything keyed on this stays off until configured.
     */
    private boolean enabledDefault = false;

    /* the time to wait between requests to Internal DCP in case of a push (7) command while setting bw limit */
    private long internalDcpPollingDelay = 5 * 1000;

    /* Flag of whether the VPN should always be on according to user initiation and can't be turned off */
    private boolean forceVpn = false;

	/* The delay between two consecutive doHealthCheck */
	private long healthCheckDelayMs = 1000;

	/* The timeout for doHealthCheck */
	private int healthCheckTimeoutMs = 3000;

	/* Forward all cellular traffic to the VPN service */
	private boolean forwardAllCellularTraffic = false;
	
    // ======================= GeoPoint =======================
    private String enableGpsPrompt = "GPS is disabled: go to enabled it?";
	/**
	 * 30 * 1000 = 30000 ms.
	 */
	private long locationRequestTimeoutMS = 30 * 1000; // 30 sec
	/**
	 * Caps how many location updates a single request takes.
	 */
	private int locationRequestMaxUpdates = 2;

    /** List of external Web links */
    private ExternalLinks externalLinks = new ExternalLinks();

	/**
	 * List of excluded hosts and URLs for heuristics, this hosts will not be cached and will not be in the user local data
	 */
	private String[] excludedHosts = {};

	/** Managed configuration configuration */
	private ManagedConfigurationConfig managedConfiguration = new ManagedConfigurationConfig();

	/**
	 * Pairs with the duplicate count below. Both only matter when duplicate response detection is
	 * true.
	 */
	public void setDupMessageCheckWindowMinutes(int dupMessageCheckWindowMinutes) {
        this.dupMessageCheckWindowMinutes = dupMessageCheckWindowMinutes;
    }

    public void setDupMessageCount(int dupMessageCount) {
        this.dupMessageCount = dupMessageCount;
    }

    public void setDuplicateResponseDetection(boolean duplicateResponseDetection) {
        this.duplicateResponseDetection = duplicateResponseDetection;
    }

    /**
     * Takes milliseconds. The default is 300000, which is 5 minutes.
     */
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

    /**
     * Takes an int of milliseconds, so the largest value it can hold is about 24.8 days.
     */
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

    /**
     * Takes milliseconds. The default is 259200000, which is 3 days.
     */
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

    /**
     * Replaces the whole map reference. It does not merge with entries already held.
     */
    public void setExcludedAppsVpn(Map<String, String> excludedAppsVpn) {
        this.excludedAppsVpn = excludedAppsVpn;
    }

    /**
     * Stores the caller's array. Later edits to that array change what is excluded here.
     */
    public void setExcludedHosts(String[] excludedHosts) {
        this.excludedHosts = excludedHosts;
    }

    public void setExpiredUpdateCheckIntervalMinutes(int expiredUpdateCheckIntervalMinutes) {
        this.expiredUpdateCheckIntervalMinutes = expiredUpdateCheckIntervalMinutes;
    }

    public void setExternalLinks(ExternalLinks externalLinks) {
        this.externalLinks = externalLinks;
    }

    /**
     * Replaces the default FeatureConfig object. Passing null leaves no object behind it.
     */
    public void setFeature(FeatureConfig feature) {
        this.feature = feature;
    }

    /**
     * Replaces the default FeatureUIConfig object. Passing null leaves no object behind it.
     */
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

	/**
	 * Takes seconds, where 0 means no free period.
	 */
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

    /**
     * Replaces the whole whitelist, including the default GET/HEAD entry under key "0".
     */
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

    /**
     * Allowed codes are 0 to 4, as listed at the field. Nothing here rejects other values.
     */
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

    /**
     * The default is null, so readers must handle both a null map and an empty one.
     */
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

    /**
     * Takes milliseconds. The default is 6 * 60 * 60 * 1000 = 21600000, which is 6 hours.
     */
    public void setLicenseCheckIntervalBeforeExpirationInMillis(long licenseCheckIntervalBeforeExpirationInMillis) {
        this.licenseCheckIntervalBeforeExpirationInMillis = licenseCheckIntervalBeforeExpirationInMillis;
    }

    /**
     * Takes milliseconds. The default is 86400000, which is 24 hours.
     */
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

    /**
     * Takes milliseconds.
     */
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
		// Unlike most setters here, the input passes through StringUtils.normalize before it is
		// stored. The value read back may therefore differ from the value passed in.
		this.managementConsoleAddress = StringUtils.normalize(managementConsoleAddress);
	}

    public void setManagementConsoleAgentVersion(int managementConsoleAgentVersion) {
        this.managementConsoleAgentVersion = managementConsoleAgentVersion;
    }

    public void setManagementConsoleOwnerGuid(String managementConsoleOwnerGuid) {
		// Also passed through StringUtils.normalize before storing, the same as the console
		// address.
		this.managementConsoleOwnerGuid = StringUtils.normalize(managementConsoleOwnerGuid);
	}

    public void setManagementConsolePort(int managementConsolePort) {
        this.managementConsolePort = managementConsolePort;
    }

    /**
     * Takes milliseconds. The default is 15 * 60 * 1000 = 900000, which is 15 minutes.
     */
    public void setManagementConsoleRequestInterval(long managementConsoleRequestInterval) {
        this.managementConsoleRequestInterval = managementConsoleRequestInterval;
    }

    /**
     * Takes an int of milliseconds. The default is 40 * 1000 = 40000, which is 40 seconds.
     */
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

    /**
     * Writes to the boxed field, so from here on it is never null.
     */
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

    /**
     * Takes a boxed Boolean, so null can be stored as well as true or false.
     */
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

}
