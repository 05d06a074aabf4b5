package com.velledex.common.config;

import com.velledex.common.config.dish.DlpBillingConfig;
import com.velledex.common.config.smf.MccMncBrandsConfig;
import com.velledex.common.config.utils.SimpleDialogConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import lib.shared.lang.util.TextHelper;
import lib.shared.lang.util.HashBuilder;
import dns.transport.HttpRequest2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds the global configuration values with their defaults; a field left null, such as
 * maxLogFileSize or firstTimeLaunchUrl, stays unset and its getter throws NotFoundException
 * instead of returning a default.
 */
public class GlobalConfig implements MoboConfigBase {

    private DiagnosticsConfig diagnosticsConfig;

    private String[] healthChecks;

    private Integer maxLogFileSize;

    /**
     * Zero by default; the getter is deprecated.
     */
    private int freePeriod = 0;

    private String logLevel = "WARN";
    private String foregroundNotificationText;

    private DbConfig db = new DbConfig();

    private String genUrl = "file:///C:/generated/";
    @Deprecated
    private String licenseServerAddress = "client.appvendor.example";
    @Deprecated
    private String managementConsoleAddress = null;

    private int managementConsolePort = 80;
    private int managementConsoleSSLPort = 443;
    /**
     * The guid of the MC account.
     */
    private String managementConsoleOwnerGuid = null;
    /**
     * The version of the MCAgent.
     */
    private int managementConsoleAgentVersion = 1612;
    /**
     * Maximum event log queue size.
     */
    private int maxEventLogQueueSize = 10;
    /**
     * Duplicate messages window check in minutes.
     */
    private int dupMessageCheckWindowMinutes = 15;
    /**
     * Duplicate messages report cnt.
     */
    private int dupMessageCount = 2;
    /**
     * Heartbeat period while the screen is on
     */
    private long heartbeatScreenOnInterval = 4000;
    /**
     * Heartbeat period while the screen is off
     */
    private long heartbeatScreenOffInterval = 10000;

    /**
     * The trailing slash suggests file names are appended directly to this URL.
     */
    private String downloadUrl = "https://web-android.appvendor.example/download/";
    /**
     * The interval between consecutive MC connections.
     */
    private long managementConsoleRequestInterval = 900000L;

    /**
     * The request timeout is in ms; 40,000 is 40 seconds.
     */
    private int managementConsoleRequestTimeout = 40000;

    private int dynamicCacheTotalSizePercentDefault = 50;
    private int dynamicCacheTotalSizePercentMin = 5;
    private int dynamicCacheDefaultMaxMB = 10;
    private int dynamicCacheMinSizeMB = 5;
    private int dynamicCacheMinAccountCount = 5;
    private int dynamicCacheMaxAccountCount = 50;
    /**
     * 300,000 ms is 5 minutes between allocation runs.
     */
    private long dynamicCacheAllocationInterval = 300000L;
    /**
     * 336 hours is 14 days.
     */
    private int dynamicCacheDomainFreshnessHours = 336;
    private int dynamicCacheMinTargetSizeMB = 500;
    /**
     * 86,400,000 ms is one day.
     */
    private int dynamicCacheRankedAccountLogIntervalMS = 86400000;
    private int freeSpaceReductionThresholdMB = 500;
    private int expiredUpdateCheckIntervalMinutes = 1;
    private int disabledSoftwareUpdateCheckIntervalMinutes = 60;
    private boolean enableDatafileContentDisposition = true;
    private boolean enableDatafileUrl = true;
    /**
     * The key "0" holds a default entry whose regexes match any URL and, in dotall mode, only
     * requests that start with GET or HEAD.
     */
    private Map<String, RequestMatcherConfig> heuristicCacheLifetimeWhitelist = new HashMap<String, RequestMatcherConfig>() {
        {
            put("0",
                    new RequestMatcherConfig(".*", "(?s)^(GET|HEAD).*", null));
        }
    };

    /**
     * Null by default, which makes getInvalidResponseConfig throw until responses are configured.
     */
    private Map<String, CachedRequestConfig> invalidResponses = null;
    /**
     * These are regular expressions, so literal dots are escaped; the installed-apps list below
     * holds a plain name with unescaped dots.
     */
    private String[] incompatibleApps = new String[]{
            "android\\.core\\.tests\\.runner", "com\\.android\\.cts\\..*"};
    private String[] incompatibleForegroundApps = new String[]{};
    private String[] incompatibleInstalledApps = new String[]{
            "android.core.tests.runner"
    };
    private double downloadSpeed = 28.8;
    private String firstTimeLaunchUrl = null;
    private int maxCacheInfoLength = 1024;

    private int homeScreenStatsDataType = 1;
    private int maxConnectionRetries = 3;
    private DataCompressionProxyForwardingConfig dcpForwarding = new DataCompressionProxyForwardingConfig();

    private DataCompressionProxyForwardingAlternateConfig dcpForwardingAlternate = new DataCompressionProxyForwardingAlternateConfig();
    private DnsConfig dns = new DnsConfig();
    private int EULAMaxTimesShown = 3;
    /**
     * 259,200,000 ms is three days.
     */
    private long EULAShowDelayMs = 259200000L;
    private String EULAText = "EULA sample";
    private String EULATermsAndConditions = "EULA Terms and Conditions sample";
    private String jsonUrl = "https://static.appvendor.example/Customers/Carrier/json-vpn-ps/updater.json";
    private String debugMode = "0";
    private boolean licenseActive = true;
    /**
     * 86,400,000 ms is one day between license updates.
     */
    private long licenseUpdateInterval = 86400000L;
    private FeatureUIConfig featureUI = new FeatureUIConfig();
    private FeatureConfig feature = new FeatureConfig();
    /**
     * 21,600,000 ms is six hours.
     */
    private long licenseCheckIntervalBeforeExpirationInMillis = 21600000L;
    /**
     * 86,400,000 ms is one day between resubscribe attempts.
     */
    private long licenseResubscribeAttemptIntervalInMillis = 86400000L;
    /**
     * The (?i) flag makes the model match case-insensitive.
     */
    private String[] ipv6BlacklistModels = new String[]{"(?i)LG-D850"};

    /**
     * Empty arrays by default, so the whitelist lookups find nothing until the arrays are
     * configured; the code still checks them for null.
     */
    private DataWhitelistAppConfig[] optimizeAppsWhitelist = new DataWhitelistAppConfig[]{};
    private DataWhitelistDomainConfig[] optimizeDomainsWhitelist = new DataWhitelistDomainConfig[]{};

    // delay before showing the VPN prompt
    private long delayForShowingVpnPromptMs = 10000L;

    private long internalDcpPollingDelay = 5000L;
    private long healthCheckDelayMs = 1000;
    private int healthCheckTimeoutMs = 3000;
    private DlpBillingConfig dlpBilling = new DlpBillingConfig();
    private int dnsTimeoutMs = 2000;
    private String enableGpsPrompt = "GPS is disabled: go to enabled it?";
    private long locationRequestTimeoutMS = 30000L;
    private int locationRequestMaxUpdates = 2;
    private ExternalLinks externalLinks = new ExternalLinks();
    /**
     * Empty by default instead of null, so callers can iterate over it without a null check.
     */
    private String[] excludedHosts = new String[0];

    private ManagedConfigurationConfig managedConfiguration = new ManagedConfigurationConfig();
    private DevicePostureConfig devicePosture = new DevicePostureConfig();

    /**
     * Gets DataWhitelistConfig for App Uid or Domain name or request. App
     * whitelist entries are checked first, then domain whitelist entries.
     */

    public DataWhitelistConfig getDataWhitelistConfig(Integer appUid, String domainName, HttpRequest2 request) {
        // Returns null when neither whitelist matches; the first match wins, so array order
        // decides between overlapping entries.
        DataWhitelistConfig res = null;
        // A null appUid skips the app whitelist entirely, and the lookup goes straight to the
        // domain entries.
        if (null != appUid && null != getOptimizeAppsWhitelist()) {
            for (DataWhitelistAppConfig appConfig : getOptimizeAppsWhitelist()) {
                if (appConfig.isWhitelistedApp(appUid)) {
                    res = appConfig;
                    break;
                }
            }
        }
        // Domain entries are tried only when no app entry matched, so an app match always takes
        // precedence over a domain match.
        if (null == res && null != getOptimizeDomainsWhitelist()) {
            for (DataWhitelistDomainConfig domainConfig : getOptimizeDomainsWhitelist()) {
                if (domainConfig.isWhitelistedDomain(domainName, request)) {
                    res = domainConfig;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Covers only the two whitelist arrays, so a caller can compare this value to tell when the
     * whitelist content has changed; other fields do not affect it.
     */
    public int getDataWhitelistConfigHashCode() {
        // Seeds 17 and 31 set the starting value and the multiplier, so changing them changes
        // every hash that has been produced.
        HashBuilder h = new HashBuilder(17, 31);
        h.append(optimizeAppsWhitelist);
        h.append(optimizeDomainsWhitelist);
        return h.build();
    }

    /**
     * Collects app whitelist descriptions first, then domain ones, in array order; duplicates are
     * kept, and the result is empty when both arrays are null or empty.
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
     * Forwarding counts as enabled by default when any of the three forwarding configs enables it.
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
     * With the default of 60 minutes this gives 3,600,000 ms.
     */
    public long getDisabledSoftwareUpdateCheckIntervalMillis() {
        return TimeUnit.MINUTES.toMillis(getDisabledSoftwareUpdateCheckIntervalMinutes());
    }

    public int getDisabledSoftwareUpdateCheckIntervalMinutes() {
        return disabledSoftwareUpdateCheckIntervalMinutes;
    }

    public DlpBillingConfig getDlpBilling() {
        // Auth tokens are initialized on every call, before the config is handed out, so callers
        // never receive it with its tokens left uninitialized.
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

    /**
     * With the default of 1 minute this gives 60,000 ms.
     */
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

    /**
     * Null means no URL is configured, and callers get NotFoundException instead of a null value.
     */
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

    /**
     * Entries are tried in the map's iteration order and the first match is returned; with a
     * HashMap that order is not fixed, so overlapping entries can match in either order.
     */
    public CachedRequestConfig getInvalidResponseConfig(boolean isHttps, String url, String method, String host) throws NotFoundException {
        // A null map, which is the default, is reported the same way as a map with no matching
        // entry, but with its own message.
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

    /**
     * The field is a boxed Integer, so null means the size was never configured; throwing here
     * keeps an unboxing NullPointerException from reaching the caller.
     */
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

    public String getNaiDomain() throws NotFoundException {
        // Both null and empty count as unset here, unlike the null-only checks in the other
        // throwing getters.
        if (TextHelper.isEmpty(naiDomain)) {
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

    /**
     * Null means no timeout is configured; the exception keeps callers from unboxing null.
     */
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

}
