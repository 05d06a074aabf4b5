package com.velledex.common.config;
import com.velledex.common.config.smf.SSWFWebConfig;
import com.velledex.common.config.smf.SwfUiConfig;
import com.velledex.common.config.trial.TrialConfig;
import com.velledex.common.config.utils.SimpleDialogConfig;
import java.util.Map;

public class GlobalConfig implements MoboConfigBase {
    /**
     * There is no default here, so this stays null until its setter runs.
     */
    private PermissionRequestDialogConfig[] permissionRequestDialogConfig;
    /**
     * This also stays null until set. The map is keyed by Integer.
     */
    private Map<Integer, String> procReaderSystemProcesses;
    /**
     * This stays null until setRestoreFailedDialogConfig is called.
     */
    private SimpleDialogConfig restoreFailedDialogConfig;
    /**
     * The setter keeps this deprecated field writable, so existing configuration that still
     * supplies it continues to load.
     */
    @Deprecated
    private String problemReportServerAddress = "client.problem-report.example";
    private String problemReportServerPostHandler = "/problem/report";
    /**
     * Port 443 pairs with problemReportSSL being true. If SSL is turned off, the port likely needs
     * changing together with it.
     */
    private int problemReportServerPort = 443;
    private boolean problemReportSSL = true;
    private boolean postStatsToMmcOverWifiOnly = false;
    private boolean postUsageStatsDefault = true;
    private boolean postPhoneNumberToMmc = false;
    private boolean postPhoneNumberToMmcWhenDisabled = false;
    private boolean postSystemInfoToMmc = false;
    private boolean postIpAddressToMmc = false;
    private boolean postWifiSessionsToMmc  = true;
    private PacketTunnelConfig packetTunnel = new PacketTunnelConfig(); 
    private ReportConfig reporting = new ReportConfig();
    /**
     * This is the only nested config left null by default, so readers must handle its absence
     * until setOptimizeConfig is called. The other nested configs start as fresh instances.
     */
    private OptimizeConfig optimizeConfig = null;
    /**
     * 52428800 * 10 is 524288000 bytes (500 MiB). The product is computed in int arithmetic and
     * fits below Integer.MAX_VALUE (about 2.147e9). Raising either factor much further would
     * overflow to a negative limit instead of failing to compile.
     */
    private int problemReportMaxFileSize = 52428800 * 10;
    private boolean reportSyncStats = false;
    private boolean prDumpSysStats = false;
    private boolean prDumpAppStats = false; 
    private boolean promptUsageAccess = false;
    private ProblemReportConfig problemReportConfig = new ProblemReportConfig();
    private SecurityConfig securityConfig = new SecurityConfig();
    private boolean showHiddenSettings = false;
    private int proxyPort = 8088;
    /**
     * The deprecated safe DNS fields keep empty or neutral defaults and still have setters, so
     * older configuration carrying them can still be bound.
     */
    @Deprecated
    private String[] safeDns1 = new String[0];
    @Deprecated
    private String[] safeDns2 = new String[0];
    @Deprecated
    private String[] safeDns3 = new String[0];
    @Deprecated
    private boolean safeDnsEnabled = false;
    @Deprecated
    private String safeDnsLevel = "0";
    @Deprecated
    private String safeDnsPrimaryIpDefault = "";
    @Deprecated
    private String safeDnsSecondaryIpDefault = "";
    private boolean returnCachedHeaders = true;
    private boolean removeChunkedTransferEncodingHeader = true;
    private boolean postMmcAccountStats = true;
    private WifiPrivacyOnlyProxyForwardingConfig proxyForwardingConfig = new WifiPrivacyOnlyProxyForwardingConfig();
    private boolean placeShifting = false;
    private boolean perSiteShowing = false;
    private boolean saveToSdCard = false;
    /**
     * 24 * 60 * 60 * 1000 is 86400000 ms, one day. The product is computed as an int and widened
     * afterwards, which is fine at this size. Larger multipliers should use a long literal so the
     * product cannot wrap before widening.
     */
    private long productUpdateInterval = 24 * 60 * 60 * 1000;
    /**
     * This value is in seconds, unlike the millisecond intervals around it. The default of 60
     * means one minute.
     */
    private long secondsBeforeNewWifiSession = 60;
    private boolean promptAccessCoarseLocation = false;
    private boolean promptAccessFineLocation = false;
    private boolean promptReadPhoneState = false;
    private int retryPurchaseSyncTimes = 10;
    /**
     * 5 * 60 * 1000 is 300000 ms, five minutes between purchase sync retries. With the default of
     * 10 retries, that spans up to 50 minutes of delay.
     */
    private long retryPurchaseSyncDelay = 5 * 60 * 1000;
    /**
     * This interval is in milliseconds. The default of 60000 is one minute.
     */
    private long proxyManagerAlarmInterval = 60000;
    private boolean sendDcpDisableBroadcast = false;
    private RestrictNetworkConfig restrictNetworkConfig = new RestrictNetworkConfig();
    /**
     * The whitelists default to empty arrays rather than null, so iterating them needs no null
     * check unless a setter stores null.
     */
    private DataWhitelistAppConfig[] optimizeAppsWhitelist = new DataWhitelistAppConfig[] {};
    private DataWhitelistDomainConfig[] optimizeDomainsWhitelist = new DataWhitelistDomainConfig[] {};
    private DataWhitelistUpdateNotificationConfig whitelistUpdateNotificationConfig = new DataWhitelistUpdateNotificationConfig();
    /**
     * This defaults to an empty string rather than null.
     */
    private String partner = "";
    private boolean protectSecureWifis = true;
    private boolean send502Response = true;
    private boolean send502ResponseForTunnel = false;
    /**
     * This is boxed as Integer while its setter takes an int, so the field only becomes null if it
     * is assigned by some route other than the setter. The default of 60000 is treated as
     * milliseconds, going by the other timeouts here.
     */
    private Integer processWatcherRmiTimeout = 60000;
    private String pbk = "zp5SqzKztptx7ws9majhS2YARhrrTBc02o3XwbCv";
    private String pb1 = "F18CNCM2fggcP1scdkcECB8KAVkHcG4QFBwiESANCF5oPl8LTlY6OUhbfDYoP302JAY7OVA4JnQYDAAC";
    private String pb2 = "QhNQMjU+fg0dGCUBdUc7fD8tAjsLeAARMwZZKAN0DwBiF3k0IRYpARUWACkEEz0QLgo7PlQBRHgDEDAw";
    private String pb3 = "HjRgIjpOPCoCHQFLRDkcDQYPIw8HcCMJHD8YQGEXMAZULQU3FDskEhETDBxJNR0THylCIV4iNldYLAUOGnUwBgIQKAdjCTFBfTdyDDwgCDQsGAIqKTA9KkYTLTBBDx8LAAJeWQ==";
    private String pb4 = "TBsAZgYrCk8FNjYNARIlVCoZWyQXBjxyYwBKNGAhD2Q=";
    private String pb5 = "PBZRZgk9KE4HNiM7URtHdg==";

	/**
	 * This holds security-related switches. validate() accepts every state because the only field
	 * is a boolean.
	 */
	public static class SecurityConfig implements MoboConfigBase {
		/**
		 * This is public and also exposed through a getter and setter, so it can be bound either
		 * way.
		 */
		public boolean allow3PKeyboards = true;

		/**
		 * The getter and field spell "3P" with a capital P while the setter parameter uses a
		 * lowercase p. Bean-style binding goes by the method names.
		 */
		public boolean isAllow3PKeyboards() {
			return allow3PKeyboards;
		}
		public void setAllow3PKeyboards(boolean allow3pKeyboards) {
			allow3PKeyboards = allow3pKeyboards;
		}
		/**
		 * This is an empty override that satisfies MoboConfigBase.
		 */
		@Override
		public void validate() throws IllegalArgumentException {

		}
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

    /**
     * The caller's array is stored as given, with no copy made, so later changes to it are visible
     * here.
     */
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

    /**
     * This accepts any int, including zero or negative values, with no check here.
     */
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
    
    /**
     * The setter name uses "Sqlimit" while the field is sqLimit. Bean binding follows the setter
     * name.
     */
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

    /**
     * The pb1 to pb5 and pbk values are opaque strings, stored exactly as given with no
     * validation.
     */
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

    /**
     * The map reference is stored directly, so the caller keeps shared access to it.
     */
    public void setProcReaderSystemProcesses(Map<Integer, String> procReaderSystemProcesses) {
        this.procReaderSystemProcesses = procReaderSystemProcesses;
    }

    /**
     * The int is autoboxed into the Integer field.
     */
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

    /**
     * The method name ends in "Tunnels" but the field is send502ResponseForTunnel. Property
     * binding uses the method name.
     */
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

    /**
     * "Inteval" is spelled this way in both the method and the field name. Keep the spelling when
     * binding by name.
     */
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

    /**
     * This stays deprecated but settable, so older input that names it still binds.
     */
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

}
