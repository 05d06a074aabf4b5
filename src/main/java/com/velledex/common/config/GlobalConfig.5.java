package com.velledex.common.config;

import app.settings.Asserts;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.common.config.dish.DlpBillingConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class GlobalConfig implements MoboConfigBase {

    private String activationRequestUrl;
    private Pattern browserUserAgentPattern;
    private CacheLookupConfig cacheLookup;

    private String jsonUrl = "https://static.example/customers/carrier/json-vpn-ps/updater.json";

    private boolean visible = false;
    private boolean useProcReader = false;
    @Deprecated
    private boolean useAkamaiWebApi = false;
    private boolean useHotspotHelper = false;

    /**
     * Read only through the deprecated isUdpIgnorePort; starts empty, so that check returns false
     * until ports are added.
     */
    @Deprecated
    private final Set<Integer> udpIgnorePortSet = new HashSet<>();

    private int checkForProblemReportMinutes = 120;
    private boolean autoBaseDefault = true;
    private boolean blockUncachedNav = true;
    private boolean callMmcOverWiFiOnly = false;
    private boolean callMmcWhenRoaming = false;
    private boolean trackWifiAps = false;
    private int browserStatsSummaryInterval = 5;
    private boolean addAccountsToInternetZone = false;
    /**
     * One day in milliseconds, 86,400,000, which fits in an int; an int holds at most about 24.8
     * days of milliseconds, so larger intervals would overflow the cast.
     */
    private int activeDaysInterval = (int)TimeUnit.DAYS.toMillis(1);
    private boolean wifiCaching = false;
    private boolean accountFallbackOnlineOnly = true;
    private boolean accountFallbackOfflineEnabled = false;
    private Map<String, String> alternateConnectHosts = new HashMap<>();
    private String[] alternateConnectBlacklistHosts = { "api.groupon.com" };
    private Map<String, BandwidthManagementConfig> bandwidthManagement = new HashMap<>();
    private String[] browserApps = { "com.android.chrome", "com.android.browser", "com.velledex.mobo.browser", "com.sec.android.app.sbrowser", "com.dolphin.browser.zero", "mobi.mgeek.TunnyBrowser" };
    /**
     * Flags (?si) make the match case-insensitive and let . cross line breaks, so a user agent
     * containing "Mozilla", "presto" or "dalvik" anywhere, in any case, matches.
     */
    private String browserUserAgent = "(?si).*(mozilla|presto|Dalvik).*";
    /**
     * Double-brace initialisation builds an anonymous HashMap subclass seeded with six entries
     * keyed "0" to "5".
     */
    private Map<String, String> blockedAddresses = new HashMap<String, String>() {
        {
            put("0", "156.154.176.10");
            put("1", "156.154.175.10");
            put("2", "156.154.176.20");
            put("3", "156.154.175.20");
            put("4", "156.154.176.30");
            put("5", "156.154.175.30");
        }
    };

    /**
     * Percentage value, 90 of 100.
     */
    private int cacheWarnPercent = 90;
    /**
     * 60000 ms, one minute.
     */
    private long cachedResponseFilesAgeDifferenceThreshold = 60000L;
    private boolean browserCheckResponseFilesAgeDifference = false;

    private boolean alwaysForceInternetConnectedState = true;
    private boolean addContentLengthResponseHeader = false;

    @Deprecated
    private String _captivePortalUrlStr = "http://www.gstatic.com/generate_204";

    @Deprecated
    private String _captivePortalUrlStrSecure = "https://www.gstatic.com/generate_204";

    @Deprecated
    private boolean captivePortalTestSecure = true;

    /**
     * 60000 ms, one minute.
     */
    private long captivePortalAcquireWifiWaitTimeoutMillis = 60000;

    private CaptivePortalCheckConfig[] captivePortalChecks = new CaptivePortalCheckConfig[] {
        new CaptivePortalCheckConfig("http://static.example/cpcheck.txt", cpCheckHeaders, 200, "mobo cp success\r\n"),
    };

    @Deprecated
    private boolean wifiPrivacy = true;

    private boolean activateValroVoPurchasing = false;
    private boolean wifiVideoThrottling = false;
    private boolean allowWifiCompression = false;
    private long bandwidthInBitsMilliseconds = 10;
    /**
     * A multiplier of 1.25 scales a value up by a quarter, for example 800 becomes 1000.
     */
    private double bandwidthMultiplier = 1.25;
    private boolean allowTethering = true;
    private boolean autoUpdate = true;
    /**
     * Default allows a single MCC/MNC string; a setter replaces the whole array.
     */
    private String[] allowOptimizationByMccMnc = new String[] {"310120"};

    /**
     * 30000 ms, thirty seconds.
     */
    private long activityDetectionIntervalMillis = 30000;

    @Deprecated
    private String[] billingProvidersSupported = new String[]{ProductBillingMethod.GOOGLE_PLAY_STORE.toString()};

    private FenraNixDetectionConfig fenraNixDetectionConfig = new FenraNixDetectionConfig();

    private AccountInfoConfig accountInfoConfig = new AccountInfoConfig();

    /**
     * Empty string by default, not null.
     */
    private String brand = "";
    private BrandingConfig brandingConfig = new BrandingConfig();
    private BillingConfig billingConfig = new BillingConfig();

    private boolean takeOverAnotherActiveVpn = false;

    @Deprecated
    private boolean autoWhitelistSecureWifis = false;

    private boolean wifiAllowed = true;
    private boolean cellularAllowed = true;
    private BlacklistConfig blacklistConfig = new BlacklistConfig();

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    private int autoReenableDelayMillis = 60 * 60 * 1000;

    private int cacheUsageConsistencyCheckIntervalHours = 24;

    private int cacheUsageMaxLastAccessTimeAgeDays = 30;
    private int blockedDomainsCutoffDays = 60;

    private ByteBufferPoolConfig byteBufferPoolConfig = new ByteBufferPoolConfig();

    private boolean vpnOperatingMode = true;
    private boolean vpnResumePermissionPrompt = true;
    private boolean trackWifiApLocation = false;
    private ActivationEmailConfig activationEmailConfig = new ActivationEmailConfig();

    /**
     * Final so the map instance is fixed for the life of this object; setAuthProviders changes
     * only its contents.
     */
    private final Map<String, AuthProviderConfig> authProviders = new LinkedHashMap<>();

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
     * Integer boxing lets the int port be looked up in the Set<Integer>.
     */
    @Deprecated
    public boolean isUdpIgnorePort(int port) {
        return udpIgnorePortSet.contains(port);
    }

    /**
     * Reports true when either upgrade source is usable: a download URL from
     * getUpgradeDownloadUrl, or else a non-null, non-empty JSON updater URL. Only
     * NotFoundException counts as "no download URL"; any other exception from that call propagates
     * to the caller.
     */
    public boolean isUpgradeConfigured() {
        try {
            getUpgradeDownloadUrl();
            return true;
        }
        catch(NotFoundException e) {
            // This local shadows the jsonUrl field on purpose, so the value comes through the
            // getter rather than the raw field.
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

    /**
     * The array is stored as given, not copied, so later changes by the caller show through here.
     */
    public void setAllowOptimizationByMccMnc(String[] allowOptimizationByMccMnc) {
        this.allowOptimizationByMccMnc = allowOptimizationByMccMnc;
    }

    public void setAllowTethering(boolean allowTethering) {
        this.allowTethering = allowTethering;
    }

    public void setAllowWifiCompression(boolean allowWifiCompression) {
        this.allowWifiCompression = allowWifiCompression;
    }

    /**
     * Stored by reference; the caller's array and this config share the same elements.
     */
    public void setAlternateConnectBlacklistHosts(String[] alternateConnectBlacklistHosts) {
        this.alternateConnectBlacklistHosts = alternateConnectBlacklistHosts;
    }

    /**
     * Stored by reference, replacing the default empty map.
     */
    public void setAlternateConnectHosts(Map<String, String> alternateConnectHosts) {
        this.alternateConnectHosts = alternateConnectHosts;
    }

    public void setAlwaysForceInternetConnectedState(boolean alwaysForceInternetConnectedState) {
        this.alwaysForceInternetConnectedState = alwaysForceInternetConnectedState;
    }

    /**
     * Replaces the contents of the final authProviders map rather than the reference, so any
     * holder of the map sees the new entries. Insertion order from the given map is kept because
     * the target is a LinkedHashMap.
     */
    public void setAuthProviders(Map<String, AuthProviderConfig> providers) {
        // The lower-case key check runs only in debug builds; release builds store keys as given,
        // so lookups elsewhere must already use lower-case names.
        if (Asserts.isDebug()) {
            // provider keys are expected in lower case
            for (String provider : providers.keySet()) {
                Asserts.assertCondition(provider.toLowerCase().equals(provider));
            }
        }
        // Clearing first makes this a full replacement; keys absent from the new map do not
        // survive.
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

    /**
     * The method name spells BandWidth with a capital W while the field uses bandwidth; both names
     * stay as they are.
     */
    public void setBandWidthInBitsMilliseconds(long bandwidthInBitsMilliseconds) {
        this.bandwidthInBitsMilliseconds = bandwidthInBitsMilliseconds;
    }

    /**
     * Stored by reference, replacing the default empty map.
     */
    public void setBandwidthManagement(Map<String, BandwidthManagementConfig> bandwidthManagement) {
        this.bandwidthManagement = bandwidthManagement;
    }

    public void setBandwidthMultiplier(double bandwidthMultiplier) {
        this.bandwidthMultiplier = bandwidthMultiplier;
    }

    public void setBillingConfig(BillingConfig billingConfig) {
        // A null billing config fails this assertion, so the field keeps its non-null default or a
        // caller-supplied object.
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

    /**
     * Replaces the whole default map, including its six seeded entries, rather than merging into
     * it.
     */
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

    /**
     * Replaces the default browser package list as a whole; the array is not copied.
     */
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
     * Keeps the raw regex string and its compiled form together. Pattern.compile throws
     * PatternSyntaxException for an invalid expression, and that exception goes to the caller.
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

    /**
     * Replaces the default single check entirely; an empty array leaves no checks configured.
     */
    public void setCaptivePortalChecks(CaptivePortalCheckConfig[] captivePortalChecks) {
        this.captivePortalChecks = captivePortalChecks;
    }

    public void setCaptivePortalTestSecure(boolean captivePortalTestSecure) {
        this.captivePortalTestSecure = captivePortalTestSecure;
    }

    /**
     * Writes the deprecated underscore-prefixed field; the setter name has no underscore.
     */
    public void setCaptivePortalUrlStr(String captivePortalUrlStr) {
        _captivePortalUrlStr = captivePortalUrlStr;
    }

    /**
     * Writes the deprecated underscore-prefixed secure URL field.
     */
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

}
