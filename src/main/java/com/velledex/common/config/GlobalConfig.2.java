package com.velledex.common.config;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.common.config.dish.DlpBillingConfig;
import com.velledex.common.config.smf.SSWFWebConfig;
import com.velledex.common.config.smf.SwfUiConfig;
import com.velledex.common.config.trial.TrialConfig;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;

import app.settings.Asserts;
import app.settings.ConnectionTypeInfo;
import app.settings.Feature;
import app.settings.ServerRegion;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GlobalConfig implements MoboConfigBase
{
	private CacheLookupConfig cacheLookup;
	private RequestResponseConfig chromeDataCompressionProxyCanaryStub;
	private String clearCacheConfirmationPrompt;
	private String clearCacheConfirmationTitle;
	private CacheResponseConfig clientAccessPolicy;
	private CacheResponseConfig crossDomain;
	private int browserStatsSummaryInterval = 5;
	private Map<String, String> alternateConnectHosts = new HashMap<>();
	private String[] alternateConnectBlacklistHosts = { "api.groupon.com" };
	private Map<String, BandwidthManagementConfig> bandwidthManagement = new HashMap<>();
	/**
	 * The anonymous subclass fills the map once per instance. Keys are string indexes "0" to "5".
	 */
	private Map<String, String> blockedAddresses = new HashMap<String, String>()
	{
		{
			put("0", "156.154.176.10");
			put("1", "156.154.175.10");
			put("2", "156.154.176.20");
			put("3", "156.154.175.20");
			put("4", "156.154.176.30");
			put("5", "156.154.175.30");
		}
	};
	private int cacheWarnPercent = 90;
	private long cachedResponseFilesAgeDifferenceThreshold = 60000L;
	private int dataUsagePostProcessingIntervalMinutes = 60;
	private int dataUsageRepeatBytesThreshold = 512000;
	private int dataUsageAnalysisCacheableRequestThreshold = 50;
	private long dataUsageReportingInterval = 60000L;
	private int dataUsageAggregationScheduledLocalTime = 0;
	private int dataUsageStatisticsCutoffDays = 14;
	private int dataUsageResourceTrackingTopSiteLimit = 50;
	private DataCompressionProxyForwardingConfig dcpForwarding = new DataCompressionProxyForwardingConfig();
	private DataCompressionProxyForwardingAlternateConfig dcpForwardingAlternate = new DataCompressionProxyForwardingAlternateConfig();
	private WifiPrivacyOnlyProxyForwardingConfig proxyForwardingConfig = new WifiPrivacyOnlyProxyForwardingConfig();
	@Deprecated
	private String _captivePortalUrlStr = "http://www.gstatic.com/generate_204";
	@Deprecated
	private String _captivePortalUrlStrSecure = "https://www.gstatic.com/generate_204";
	private long captivePortalAcquireWifiWaitTimeoutMillis = 60000L;
	private CaptivePortalCheckConfig[] captivePortalChecks = { new CaptivePortalCheckConfig("http://cdn.example/cpcheck.txt",
			cpCheckHeaders, Integer.valueOf(200), "mobo cp success\r\n") };
	private boolean allowWifiCompression = false;
	private long bandwidthInBitsMilliseconds = 10L;

	private double bandwidthMultiplier = 1.25;
	private String[] allowOptimizationByMccMnc = { "310120" };
	private FeatureUIConfig featureUI = new FeatureUIConfig();

	/**
	 * 172,800,000 ms is 48 hours.
	 */
	private long checkLicenseBeforeExpirationTimeInMillis = 172800000;
	private long communicationErrorRetryIntervalInMillis = 300000;
	private long activityDetectionIntervalMillis = 30000;

	@Deprecated
	private String[] billingProvidersSupported = new String[] { ProductBillingMethod.GOOGLE_PLAY_STORE.toString() };
	private FenraNixDetectionConfig fenraNixDetectionConfig = new FenraNixDetectionConfig();
	private AccountInfoConfig accountInfoConfig = new AccountInfoConfig();
	private String brand = "";
	private BrandingConfig brandingConfig = new BrandingConfig();
	private BillingConfig billingConfig = new BillingConfig();
	/**
	 * The (?i) flag makes the match case-insensitive. The leading and trailing .* allow a match
	 * anywhere in the agent string.
	 */
	private String chromeUserAgentRegEx = "(?i).*chrome.*";
	
	private BlacklistConfig blacklistConfig = new BlacklistConfig();
	/**
	 * 3,600,000 ms is one hour.
	 */
	private int autoReenableDelayMillis = 60 * 60 * 1000;
	private int cacheUsageConsistencyCheckIntervalHours = 24;
	private int cacheUsageMaxLastAccessTimeAgeDays = 30;
	private int blockedDomainsCutoffDays = 60;
	private ByteBufferPoolConfig byteBufferPoolConfig = new ByteBufferPoolConfig();
	private boolean vpnOperatingMode = true;

	private String pbk = "zp5SqzKztptx7ws9majhS2YARhrrTBc02o3XwbCv";
	private String pb1 = "F18CNCM2fggcP1scdkcECB8KAVkHcG4QFBwiESANCF5oPl8LTlY6OUhbfDYoP302JAY7OVA4JnQYDAAC";
	private String pb2 = "QhNQMjU+fg0dGCUBdUc7fD8tAjsLeAARMwZZKAN0DwBiF3k0IRYpARUWACkEEz0QLgo7PlQBRHgDEDAw";
	private String pb3 = "HjRgIjpOPCoCHQFLRDkcDQYPIw8HcCMJHD8YQGEXMAZULQU3FDskEhETDBxJNR0THylCIV4iNldYLAUOGnUwBgIQKAdjCTFBfTdyDDwgCDQsGAIqKTA9KkYTLTBBDx8LAAJeWQ==";
	private String pb4 = "TBsAZgYrCk8FNjYNARIlVCoZWyQXBjxyYwBKNGAhD2Q=";
	private String pb5 = "PBZRZgk9KE4HNiM7URtHdg==";
	
	private SSWFWebConfig sswfWebConfig = new SSWFWebConfig();
	private DlpBillingConfig dlpBilling = new DlpBillingConfig();
	private boolean vpnResumePermissionPrompt = true;
	private int dnsTimeoutMs = 2000;
	private boolean trackWifiApLocation = false;

	private String enableGpsPrompt = "GPS is disabled: go to enabled it?";
	
	/**
	 * This works out to 30,000 ms.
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
	 * LinkedHashMap keeps providers in insertion order, which getAuthProviderByType relies on to
	 * pick the first match.
	 */
	private final Map<String, AuthProviderConfig> authProviders = new LinkedHashMap<>();
	private final RegistrationConfig registrationConfig = new RegistrationConfig();
	private int channelWorkers = 2;
	private int connPollerAlarmInterval = 0;
	private DataCollectionPromptConfig dataCollectionPromptConfig = new DataCollectionPromptConfig();
	private ManagedConfigurationConfig managedConfiguration = new ManagedConfigurationConfig();
	private DataUsageAggregatorConfig dataUsageAggregatorConfig = new DataUsageAggregatorConfig();
	private SwfUiConfig swfUiConfig = new SwfUiConfig();
	private boolean disableNotifications = false;
	private DevicePostureConfig devicePosture = new DevicePostureConfig();

	@Deprecated
	private boolean isFeatureDisplayed(Feature feature)
	{
		// A missing featureUI counts as not displayed.
		return featureUI != null ? featureUI.isFeatureDisplayed(feature) : false;
	}

	/*
	 * Applies the server CIDRs of the configured safe DNS level as proxy
	 * bypass subnets to all of the given forwarding configurations.
	 */
	private void updateProxyBypass(SettingsStore2 settings, DataCompressionProxyForwardingConfig[] configs)
	{
		Asserts.assertCondition(configs != null && configs.length > 0);

		DnsProtocolConfig.BlockDetectionConfig safeDnsConfig = MoboConfigInstance.get().getGlobal().getDns()
				.getBlockConfigOrNull(settings.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL));

		if (safeDnsConfig != null)
		{
			String[] safeDnsBlockedCidrs = safeDnsConfig.getServerCidrs();

			if (safeDnsBlockedCidrs != null)
			{
				// All configs are reset before any CIDR is added. Interleaving the reset with the
				// adds would wipe CIDRs already added to configs earlier in the array.
				for (DataCompressionProxyForwardingConfig cfg : configs)
				{
					cfg.initializeProxyBypassSubnets();
				}
	
				// Add them to all configurations
				for (String cidr : safeDnsBlockedCidrs)
				{
					for (DataCompressionProxyForwardingConfig cfg : configs)
					{
						try
						{
							cfg.addProxyBypassSubnetChecked(cidr);
						}
						catch (InvalidInputException e)
						{
							// A rejected CIDR is only reported by the assertion. Its loop
							// continues, so the remaining CIDRs and configs are still applied.
							Asserts.assertFormatted(false, "Can't happen if YML validated at startup and new ones as runtime checked before being added: {} {}", cidr, e.getMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the CIDR to the three configs in order, with no rollback. If a later config rejects it,
	 * the earlier ones keep it. A later call to updateProxyBypass with a non-null CIDR list
	 * discards it.
	 */
	public void addProxyBypass(String cidr) throws InvalidInputException
	{
		dcpForwarding.addProxyBypassSubnetChecked(cidr);
		dcpForwardingAlternate.addProxyBypassSubnetChecked(cidr);
		proxyForwardingConfig.addProxyBypassSubnetChecked(cidr);
	}

	/**
	 * Picks one of the three forwarding configurations and mutates it in place before returning
	 * it, so every caller shares the same object and the settings from the last call. The checks
	 * run in a fixed order, and the first match wins: the encryption proxy without VPN permission,
	 * then the alternate compressing config, then the plain proxy, and otherwise the default
	 * compressing config. Reordering them changes which config wins when several conditions hold.
	 */
	public DataCompressionProxyForwardingConfig calculateConfig(ConnectionType connection, boolean roaming,
			String host, boolean hasVpnPermission, boolean isMaxCompression, boolean windowsLocalized,
			ServerRegion serverRegion, boolean allowWifiCompression, DataCompressionProxyForwardingConfig
			dcpForwarding2, DataCompressionProxyForwardingAlternateConfig dcpForwardingAlternate2,
			WifiPrivacyOnlyProxyForwardingConfig proxyForwarding, String path, boolean enableForwarding ,
			boolean enableEncryption, boolean autoRegionForwarding, SettingsStore2 settings, Set<Feature> features)
	{

		// Bypass subnets are rebuilt from the current safe DNS level before any config is chosen,
		// so the returned config always reflects the latest setting. The array must be non-empty
		// or the assertion inside fails.
		updateProxyBypass(settings, new DataCompressionProxyForwardingConfig[] { dcpForwarding2,
				dcpForwardingAlternate2, proxyForwarding });
	

		// On Wi-Fi without Wi-Fi compression allowed, VPN permission is treated as off
		if (connection != null && connection.name().equals(ConnectionType.WIFI.name())) 
		{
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
			// The explicit WIFI plus enableEncryption test lets Wi-Fi traffic use this proxy even
			// when isMatch would reject it. The null check matters because isMatch takes the raw
			// connection.
			if (((connection != null)&& (connection == ConnectionType.WIFI) && (enableEncryption)) 
							|| (proxyForwarding.isMatch(connection, roaming, host, path)))
			{
				proxyForwarding.setServerRegion(serverRegion);
				// Encrypted proxy forwarding is pinned to port 443 over SSL with compression off,
				// and these values overwrite anything left from an earlier call.
				proxyForwarding.setProxyPort(443);
				proxyForwarding.setUseSSL(true);
				proxyForwarding.setEnableForwarding(true);
				proxyForwarding.setCompressing(false);
				return proxyForwarding;
			}
		}
		// All of VPN permission, OPTIMIZE, ENCRYPT and windowsLocalized are required. If OPTIMIZE
		// is on without ENCRYPT, selection falls through to the default compressing config.
		if (hasVpnPermission && features.contains(Feature.OPTIMIZE) && windowsLocalized && features.contains(Feature.ENCRYPT))
		{
			
			if (((connection != null)&& (connection == ConnectionType.WIFI) && (enableEncryption)) ||dcpForwardingAlternate2.isMatch(connection, roaming,
					host, path))
			{
				dcpForwardingAlternate2.setServerRegion(serverRegion);
				dcpForwardingAlternate2.setIsMaxCompression(isMaxCompression);
				dcpForwardingAlternate2.setCompressing(true);
				return dcpForwardingAlternate2;
			}
		}
		

		// Reached without VPN permission only when not windowsLocalized or when roaming. A
		// windowsLocalized, non-roaming connection without permission goes to the compressing
		// config below.
		if (!hasVpnPermission && (!windowsLocalized || roaming))
		{
			proxyForwarding.setServerRegion(serverRegion);
			// Port 80 without SSL resets the 443/SSL values that the encryption branch may have
			// set on the same shared object.
			proxyForwarding.setProxyPort(80);
			proxyForwarding.setUseSSL(false);

			// Forwarding stays off when no feature is enabled
			if (!features.isEmpty())
			{
				if ( enableForwarding && ConnectionTypeInfo.isMobileType(connection))
				{
					proxyForwarding.setEnableForwarding(true);
				}
				// Auto-region forwarding applies when a region other than AUTO is selected
				else if (autoRegionForwarding && !(serverRegion.toString().equalsIgnoreCase((ServerRegion.AUTO).toString())))
				{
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
			proxyForwarding.setCompressing(false);
			return proxyForwarding;
		}
		else
		{
			dcpForwarding2.setServerRegion(serverRegion);
			dcpForwarding2.setIsMaxCompression(isMaxCompression);
			dcpForwarding2.setCompressing(true);
			// Forwarding through the compressing config is enabled only when OPTIMIZE is among the
			// features. Compression is still marked on either way.
			dcpForwarding2.setEnableForwarding(features.contains(Feature.OPTIMIZE));

			return dcpForwarding2;
		}
	}

	/**
	 * True once more than statusCheckReportMinutes have passed since lastReportMillis, for example
	 * after 1440 minutes, which is 86,400,000 ms. A lastReportMillis of 0 is always due.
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

	private String activationRequestUrl;

	/**
	 * Has no default value, so it throws until configuration sets it.
	 */
	public String getActivationRequestUrl() throws NotFoundException
	{
		if (activationRequestUrl == null)
			throw new NotFoundException("No activationRequestUrl configured");
		return activationRequestUrl;
	}

	/**
	 * 1440 / 12 = 120 minutes, so the check runs every two hours. Any value of 0 or less makes the
	 * getters throw NotFoundException.
	 */
	private int checkForProblemReportMinutes = 1440 / 12; // 0 = disabled
	private int statusCheckReportMinutes = 1440;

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
	 * Valid only when exactly one provider is configured. With zero or several, there is no
	 * unambiguous answer and NotFoundException is thrown.
	 */
	public AuthProviderConfig getAuthProvider() throws NotFoundException
	{
		if (authProviders.size() != 1)
			throw new NotFoundException("This method only allowed if exactly one auth provider");
		return authProviders.values().iterator().next();
	}

	/**
	 * Returns the first provider in insertion order whose type equals the argument. A provider
	 * with a null type throws NullPointerException here.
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
	 * Lookup is by exact key, so a mixed-case name would miss. The assertion only flags this when
	 * assertions are enabled.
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

	private boolean autoBaseDefault = true;

	/**
	 * One day expressed in milliseconds, which is 86,400,000. This fits in an int, but a multi-day
	 * value would overflow it.
	 */
	private int activeDaysInterval = (int) TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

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
	 * The default of 24 hours gives 86,400,000 ms.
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
	 * The default of 30 days gives 2,592,000 seconds.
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

	/**
	 * Throws instead of returning null, so callers must handle NotFoundException when the value is
	 * cleared.
	 */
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
	 * 120 minutes converts to 7,200,000 ms. Propagates NotFoundException when checking is
	 * disabled.
	 */
	public long getCheckForProblemReportMillis() throws NotFoundException
	{
		long millis = TimeUnit.MINUTES.toMillis(getCheckForProblemReportMinutes());
		return millis;
	}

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
	 * May return null when no stub is configured, unlike the matching variant below.
	 */
	public RequestResponseConfig getChromeDataCompressionProxyCanaryStub() throws NotFoundException
	{
		return this.chromeDataCompressionProxyCanaryStub;
	}
	
	/**
	 * Throws unless a stub is configured and it matches the roaming flag, scheme, destination and
	 * path. A non-null result always matches the request.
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

	/**
	 * A null value means none is configured, and callers get NotFoundException rather than null.
	 */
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

	private String[] browserApps = new String[] { "com.android.chrome", "com.android.browser",
			"com.velledex.mobo.browser", "com.sec.android.app.sbrowser", "com.dolphin.browser.zero",
			"mobi.mgeek.TunnyBrowser" };

	/**
	 * (?si) makes matching case-insensitive and lets . cross line breaks, so multi-line agent
	 * strings still match.
	 */
	private String browserUserAgent = "(?si).*(mozilla|presto|Dalvik).*";

	public DataCollectionPromptConfig getDataCollectionPromptConfig()
	{
		return dataCollectionPromptConfig;
	}

	/**
	 * Runs the selection against this instance's own forwarding configs, so the mutations land on
	 * fields shared by all callers.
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

}
