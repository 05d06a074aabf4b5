package com.velledex.common.config;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.common.config.smf.SSWFWebConfig;
import com.velledex.common.config.smf.SwfUiConfig;
import com.velledex.common.config.trial.TrialConfig;
import com.velledex.common.config.utils.SimpleDialogConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import app.settings.ServerRegion;
import app.settings.Asserts;
import app.settings.WifiSecurityHelper;
import app.settings.Feature;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Holds global configuration settings.
 */
public class GlobalConfig implements MoboConfigBase {
	
	/**
	 * How often to check for updates, in minutes.
	 */
	private int updateCheckMinutes = (int) TimeUnit.DAYS.toMinutes(1);
	/**
	 * How often to check for status, in minutes.
	 */
	private int statusCheckMinutes = (int) TimeUnit.HOURS.toMinutes(1);
	/**
	 * How often to report statuses, in minutes.
	 */
	private int statusCheckReportMinutes = (int) TimeUnit.DAYS.toMinutes(1);
	/**
	 * Enables or disables statistics.
	 */
	private String statsEnabled = "true";
	
	private boolean useSSL = true;
	
	/**
	 * User agents. Used for browser detection.
	 */
	private Pattern browserUserAgentPattern;
	
	/**
	 * Whether or not persistent connections are used.
	 */
	private boolean usePersistentConnections = true;
	
	private PortBlockConfig udpBlockConfig = new PortBlockConfig();
	private PortBlockConfig tcpBlockConfig = new PortBlockConfig();

	/**
	 * Only a list of domains and IPs to use with safeDnsEnabled
	 */
	@Deprecated
	private String[] safeDns1 = new String[0];
	@Deprecated
	private String[] safeDns2 = new String[0];
	@Deprecated
	private String[] safeDns3 = new String[0];
	@Deprecated
	private String safeDnsPrimaryIpDefault = "";
	@Deprecated
	private String safeDnsSecondaryIpDefault = "";
	
	private SecurityConfig securityConfig = new SecurityConfig();

	private int userStatisticsWeeks = 5;
	private boolean blockUncachedNav = true;
	private boolean useHeuristicCacheLifetime = true;
	private int sessionRevalidationIntervalHours = 12;
	private boolean cellularAllowed = true;
	private int sqLimit = 5000;
	private int socVerificationIntevalDays = 32;
	
	private int statisticsReportingInterval = 10000;
	/**
	 * The value includes the header name and a trailing CRLF, so callers write it verbatim as a
	 * complete header line.
	 */
	private String userAgent = "User-Agent: Mozilla/4.0\r\n";
	private int testIntervalMinOffline = 1;
	
	private boolean accountFallbackOnlineOnly = true;
	private boolean accountFallbackOfflineEnabled = false;

	private String statsDebugFile = null; 
	private DataUsagePermissionPromptConfig usagePermissionPromptConfig = new DataUsagePermissionPromptConfig();
	
	@Deprecated
	private String[] throttledApps = new String[0];
	@Deprecated
	private String[] throttledDomains = new String[0];
	@Deprecated
	private String[] throttledContentTypes = new String[0];
	
	/**
	 * Custom user dir; null if none is set.
	 */
	private String userDir = null;
	
	private RequestResponseConfig[] stubbedRequests;
	private String upgradeDownloadUrl;
	private SimpleDialogConfig welcomeConfig;
	@Deprecated
	private Map<String, Integer> udpIgnorePorts;
	
	private String wifiExclusions = "";

	private int udpPort = 8089;
	private Integer[] udpRestartPorts = new Integer[0];
	private int vpnRestartDelay = 20000;
	private boolean browserCheckResponseFilesAgeDifference;

	private VpnConfig vpn = new VpnConfig();
	
	private boolean addContentLengthResponseHeader;
	
	private boolean alwaysForceInternetConnectedState = true;
	
	private boolean send502Response = true;
	
	private ZtnaConfig ztna = new ZtnaConfig();
	
	private int startupDelay = 0;
	
	private String usageStatsText = " Usage stats text";
	
	/**
	 * 60,000 ms, one minute. The lowercase l suffix makes the arithmetic long.
	 */
	private long updateWaitTime = 60 * 1000l;
	
	private SSWFWebConfig sswfWebConfig = new SSWFWebConfig();
	private boolean activateValroVoPurchasing = false;
	/**
	 * Stored as the string form of the enum value rather than the enum itself.
	 */
	private String serverRegion = ServerRegion.AUTO.toString();
	private boolean allowTethering = true;
	private boolean autoUpdate = true;
	private long secondsBeforeNewWifiSession = 60;
	private long vpnThreadWaitMS = 10000;
	
	private int retryPurchaseSyncTimes = 10;
	private UserMessagingConfig userMessagingConfig = new UserMessagingConfig();
	/**
	 * 300,000 ms, five minutes.
	 */
	private long iTuneslicenseCheckIntervalBeforeExpirationInMillis = 1000 * 60 * 5;
	private int updateNotificationMaxShowTimes = 2;
	/**
	 * 604,800,000 ms, seven days.
	 */
	private long updateNotificationIntervalTime = 604800000L;
	/**
	 * Supported billing methods; values are matched against the billing method names.
	 */
	private Map<String, String> supportedBillingMethods = new LinkedHashMap<String, String>() {
		{
			put("GooglePlayStore", "GOOGLE_PLAY_STORE");
		}
	};
	private WifiBondingConfig wifiBonding = new WifiBondingConfig();
	private SSIDSettingsConfig ssidSettingsConfig = new SSIDSettingsConfig();
	private SetupWizardConfig setupWizardConfig = new SetupWizardConfig();
	/**
	 * @see SimRestrictionConfig
	 */
	private SimRestrictionConfig simRestrictionConfig = new SimRestrictionConfig();
	
	/**
	 * @see TrialConfig
	 */
	private TrialConfig trial = new TrialConfig();
	
	private ToggleEnabledUIConfig toggleEnabledUIConfig = new ToggleEnabledUIConfig();
	

	/**
	 * @see SwfUiConfig
	 */
	private SwfUiConfig swfUiConfig =  new SwfUiConfig();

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
	 * Propagates the NotFoundException from getStatusCheckMinutes when checking is disabled. With
	 * the default of 60 minutes this returns 3,600,000 ms.
	 */
	public long getStatusCheckMillis() throws NotFoundException {
		return TimeUnit.MINUTES.toMillis(this.getStatusCheckMinutes());
	}
	
	/**
	 * A zero or negative interval means status checking is disabled, and callers get
	 * NotFoundException instead of an interval. The default is 60, which is one hour.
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
	
	/**
	 * Returns the first entry, in array order, whose isMatch accepts the request, so earlier
	 * entries win when several match. A null array and the no-match case both end in
	 * NotFoundException.
	 */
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
	private int unexpectedInitializationDisableThreshold = 5;
	/**
	 * 300,000 ms, five minutes.
	 */
	private int unexpectedInitializationDisablePeriodMillis = 5 * 60 * 1000;
	private int shutdownFrequencyDisableThreshold = 3;
	private int shutdownFrequencyDisablePeriodMillis = 1000;
	private int wifiSessionsReportingPeriodDays = 30;
	
	public int getUnexpectedInitializationDisablePeriodMillis() {
		return unexpectedInitializationDisablePeriodMillis;
	}
	public int getUnexpectedInitializationDisableThreshold() {
		return unexpectedInitializationDisableThreshold;
	}
	/**
	 * This never actually throws, because getUpdateCheckMinutes has no disabled case. With the
	 * default of 1440 minutes (one day) this returns 86,400,000 ms.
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
	
	/**
	 * A null URL and an empty URL are both treated as not configured.
	 */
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
		// Only null counts as unset here. An empty string is returned as-is.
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
	private boolean autoWhitelistSecureWifis = false;
	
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
		// The ztna field is expected to be non-null at this point. The field initializer provides
		// a default, but that can still be replaced later.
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
	 * A null billing-method map means every provider counts as supported, while an empty map means
	 * none does. A provider matches when its toString() equals one of the map's values, ignoring
	 * case. The map's keys are never consulted.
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
		// Reads the field into a local for the null check, but the loop iterates the field itself,
		// so a change to the field in between is not covered by the check. Empty or null app names
		// never match. Matching goes through WifiSecurityHelper.equalsNullSafe with its third
		// argument set to true.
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
	 * Without a configured pattern, no user agent is treated as a browser. The whole string must
	 * match, since matches() is used rather than find().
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
	
	@Deprecated
	public boolean isHideDataSaver() {
		// The feature is hidden if either the legacy hide flag is set or the feature is not
		// displayed. The same rule applies to the other isHide methods; isHideZtna has no legacy
		// flag.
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
	 * A null pattern array means no model is blacklisted. Each pattern must match the entire model
	 * name.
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
		// Long.MAX_VALUE acts as the "no limit" sentinel, so any other value counts as enforcing.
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
		// Both whitelist arrays must be non-null here, because there is no null check before
		// reading length.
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

	public static class SecurityConfig implements MoboConfigBase {
		public boolean allow3PKeyboards = true;

		public boolean isAllow3PKeyboards() {
			return allow3PKeyboards;
		}
		@Override
		public void validate() throws IllegalArgumentException {
			// Nothing to validate
		}
		public void setAllow3PKeyboards(boolean allow3pKeyboards) {
			allow3PKeyboards = allow3pKeyboards;
		}
	}
	
	private boolean addAccountsToInternetZone = false;
	
}
