package com.velledex.common.config;

import app.settings.util.WifiSecurityHelper;
import com.velledex.common.config.dish.DlpBillingConfig;
import com.velledex.common.config.smf.MccMncBrandsConfig;
import com.velledex.common.config.trial.TrialConfig;
import com.velledex.common.config.utils.SimpleDialogConfig;
import com.velledex.utilities.Platform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class GlobalConfig implements MoboConfigBase {
    private Pattern browserUserAgentPattern;
    private CacheLookupConfig cacheLookup;
    private CacheResponseConfig clientAccessPolicy;
    private CacheResponseConfig crossDomain;
    private DiagnosticsConfig diagnosticsConfig;
    private Pattern[] ipv6BlacklistModelsPatterns;
    private NewFeatureConfig newFeatureConfig;
    private PermissionRequestDialogConfig[] permissionRequestDialogConfig;
    private Map<Integer, String> procReaderSystemProcesses;
    private RequestResponseConfig[] stubbedRequests;
    @Deprecated
    private Map<String, Integer> udpIgnorePorts;

    /*
     * ****************************
     * DEFAULT CONFIGURATION VALUES
     * ****************************
     */
    private String statsEnabled = "true";
    /**
     * Upper bound is 1000000 (MB per the validate() message); validate() throws above that.
     */
    private int maxSize = 500;
    private boolean visible = false;

    // UDP port blocking
    private PortBlockConfig udpBlockConfig = new PortBlockConfig();

    @Deprecated
    private final Set<Integer> udpIgnorePortSet = new HashSet<>();

    private SimpleDialogConfig welcomeConfig;


    // WiFi settings
    private WifiBondingConfig wifiBonding = new WifiBondingConfig();

    private String wifiExclusions = "";

    private boolean useSSL = true;

    private MmcConfig mmcConfig = new MmcConfig();

    @Deprecated
    private String managementConsoleAddress = null;
    private String managementConsoleOwnerGuid = null;

    private String modelNameOverride = null;
    /**
     * Kept with its trailing CRLF; setUserAgent() enforces the same ending for any new value.
     */
    private String userAgent = "User-Agent: Mozilla/4.0\r\n";
    private String userDir = null;
    private MITMConfig mitmConfig = new MITMConfig();
    private PacketTunnelConfig packetTunnel = new PacketTunnelConfig();

    private ReportConfig reporting = new ReportConfig();
    private MccMncBrandsConfig mccMncBrandsConfig = new MccMncBrandsConfig();

    @Deprecated
    private String optimizationLevel = null;
    private OptimizeConfig optimizeConfig = null;
    private boolean wifiCaching = false;
    private ProblemReportConfig problemReportConfig = new ProblemReportConfig();
    private VpnConfig vpn = new VpnConfig();
    private SecurityConfig securityConfig = new SecurityConfig();
    @Deprecated
    private String[] throttledContentTypes = new String[0];
    private Map<String, BandwidthManagementConfig> bandwidthManagement = new HashMap<>();

    /**
     * Matches browser user-agent. Compiled into browserUserAgentPattern by validate().
     */
    private String browserUserAgent = "(?si).*(mozilla|presto|Dalvik).*";
    private int userStatisticsWeeks = 5;

    @Deprecated
    private String safeDnsPrimaryIpDefault = "";
    @Deprecated
    private String safeDnsSecondaryIpDefault = "";

    /**
     * Must stay at or below 100; validate() rejects larger values. Values below zero are not
     * checked.
     */
    private int cacheWarnPercent = 90; // warn users if cache gets close to max

    // shutdown time between vpn stop and restart
    private int vpnRestartDelay = 20000;
    /*
     * Data compression proxy forwarding
     */
    private DataCompressionProxyForwardingConfig dcpForwarding = new DataCompressionProxyForwardingConfig();
    private DataCompressionProxyForwardingAlternateConfig dcpForwardingAlternate = new DataCompressionProxyForwardingAlternateConfig();

    /**
     * WiFi Privacy Proxy Config
     * @deprecated
     */
    @Deprecated
    private WifiPrivacyOnlyProxyForwardingConfig wifiPrivacyForwardingConfig = new WifiPrivacyOnlyProxyForwardingConfig();
    private WifiPrivacyOnlyProxyForwardingConfig proxyForwardingConfig = new WifiPrivacyOnlyProxyForwardingConfig();

    /*
     * DNS Configuration
     */
    private DnsConfig dns = new DnsConfig();

    private ZtnaConfig ztna = new ZtnaConfig();

    /*
     * Captive portal check configuration
     */
    private CaptivePortalCheckConfig captivePortalChecks[] = new CaptivePortalCheckConfig[]{
            new CaptivePortalCheckConfig("http://static.vendor.example/cpcheck.txt", cpCheckHeaders, Integer.valueOf(200), "vendor cp success\r\n")
    };

    @Deprecated
    private boolean wifiPrivacy = true;
    private boolean wifiVideoThrottling = false;

    private long vpnThreadWaitMS = 10000L;

    // feature UI
    private FeatureUIConfig featureUI = new FeatureUIConfig();

    // user messaging configuration
    private UserMessagingConfig userMessagingConfig = new UserMessagingConfig();

    // feature configuration
    private FeatureConfig feature = new FeatureConfig();

    // the amount of time before its current expiration to check for renewal of iTunes license
    private long iTuneslicenseCheckIntervalBeforeExpirationInMillis = 300000L;

    // ipv6 black list models patterns
    private String[] ipv6BlacklistModels = new String[] {
            "(?i)LG-D850"
    };

    private DataWhitelistAppConfig[] optimizeAppsWhitelist = new DataWhitelistAppConfig[0];
    private DataWhitelistDomainConfig[] optimizeDomainsWhitelist = new DataWhitelistDomainConfig[0];

    private DataWhitelistUpdateNotificationConfig whitelistUpdateNotificationConfig
            = new DataWhitelistUpdateNotificationConfig();
    private FenraNixDetectionConfig fenraNixDetectionConfig =
            new FenraNixDetectionConfig();
    private SimRestrictionConfig simRestrictionConfig = new SimRestrictionConfig();


    private RequestResponseConfig chromeDataCompressionProxyCanaryStub;
    private boolean wifiAllowed = true;

    private int wifiSessionsReportingPeriodDays = 30;
    private boolean vpnOperatingMode = true;
    private boolean vpnResumePermissionPrompt = true;

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public void setUserAgent(String userAgent) {
        // Header lines are stored already terminated, so "Mozilla/5.0" becomes "Mozilla/5.0\r\n"
        // and a value that already ends in "\r\n" is left as is. A null argument throws
        // NullPointerException here.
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

        // The old address setting is rejected outright rather than ignored, so any non-empty value
        // fails validation.
        if (WifiSecurityHelper.isNotEmptyString(managementConsoleAddress))
            throw new IllegalArgumentException("Old MMC yml setting no longer supported");

        // An owner guid is required; both null and "" fail.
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
            try {
                // The compiled pattern replaces any earlier one on each validate() call. If
                // browserUserAgent is null, browserUserAgentPattern keeps whatever value it had,
                // possibly null.
                browserUserAgentPattern = Pattern.compile(browserUserAgent);
            } catch (PatternSyntaxException e) {
                throw new IllegalArgumentException("Invalid pattern " + browserUserAgent);
            }
        }

        //
        // caching
        //
        String errorBuffer = "";
        // maxSize and cacheWarnPercent failures are collected into one message so a single run of
        // validate() reports both; e.g. maxSize 2000000 with cacheWarnPercent 120 throws once,
        // naming both problems.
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
        dcpForwardingAlternate.validate();

        wifiPrivacyForwardingConfig.validate();
        proxyForwardingConfig.validate();

        //
        // procReaderSystemProcesses
        //
        if (procReaderSystemProcesses == null) {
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
        // Each entry is only test-compiled; the compiled patterns are discarded.
        for(String contentType: throttledContentTypes) {
            try {
                Pattern.compile(contentType);
            } catch (PatternSyntaxException e) {
                isThrottledContentParseErr = true;
            }
        }

        // The temporary list is never filled, so a single bad pattern empties the whole
        // throttledContentTypes array instead of just dropping the bad entry. Example: {"a", "("}
        // becomes {}.
        if (isThrottledContentParseErr) {
            throttledContentTypes = tmpThrottledContentTypeList.toArray(new String[0]);
        }

        blacklistConfig.validate();

        //validate ipv6 blacklist models
        List<Pattern> ipv6BlacklistPatterns = new ArrayList<>();;
        // Unlike throttledContentTypes, one bad model pattern fails the whole validation. The
        // compiled array is rebuilt on every call, so it always matches the current
        // ipv6BlacklistModels, in the same order.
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

        if (diagnosticsConfig == null)
            diagnosticsConfig = new DiagnosticsConfig();

        diagnosticsConfig.validate();

        udpBlockConfig.validate();

        // Cleared first so repeated validate() calls rebuild the set from udpIgnorePorts rather
        // than accumulating. Only the map's values (port numbers) are used, and duplicates
        // collapse.
        udpIgnorePortSet.clear();

        if (udpIgnorePorts != null)
            udpIgnorePortSet.addAll(udpIgnorePorts.values());


        if (ssidSettingsConfig != null)
            ssidSettingsConfig.validate();

        // Keeps optimizationLevel and optimizeConfig's level in step. A level in optimizeConfig
        // wins over the legacy string. A legacy-only level is copied into optimizeConfig, creating
        // one if needed. With neither set, both become "9". After this block optimizeConfig is
        // never null, which the validate() call below relies on.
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
            optimizeConfig = new OptimizeConfig();
            optimizeConfig.setLevel("9");
        }

        //guarantee optimizationLevel and optimizeConfig are the same

        optimizeConfig.validate();

        mitmConfig.validate();

        mccMncBrandsConfig.validate();

        setupWizardConfig.validate();


        featureUI.validate();
        feature.validate();

        if (captivePortalChecks != null) {
            for (CaptivePortalCheckConfig curConfig: captivePortalChecks)
                curConfig.validate();
        }

        // vpn.validate() also runs earlier in this method, so VpnConfig validation must tolerate
        // being called twice.
        if (vpn != null)
            vpn.validate();

        problemReportConfig.validate();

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


        // Accepted values are "true", "false" and "prompt" in any letter case; a null statsEnabled
        // throws NullPointerException here, not IllegalArgumentException.
        if (!statsEnabled.equalsIgnoreCase("true") &&
                !statsEnabled.equalsIgnoreCase("false") &&
                !statsEnabled.equalsIgnoreCase("prompt"))
            throw new IllegalArgumentException("Invalid statsEnabled: " + statsEnabled);

        if (packetTunnel != null)
            packetTunnel.validate();

        brandingConfig.validate();

        dataCollectionPromptConfig.validate();

        dns.validate();

        // Only the EXPLICIT DNS method supplies an entry to compare against. Under any other
        // method, a non-empty legacy safe DNS default can never match, so it throws below.
        DnsProtocolConfig explicit = null;
        if (DnsConfig.DnsMethods.EXPLICIT.matches(dns.getMethod()))
            explicit = dns.getExplicit().get(dns.getDefaultEntry());

        // An empty legacy default is skipped. A non-empty one must be a server of the default
        // explicit entry; otherwise IllegalStateException is thrown, not IllegalArgumentException.
        if (WifiSecurityHelper.isNotEmptyString(safeDnsPrimaryIpDefault) && (null == explicit || !explicit.hasServer(safeDnsPrimaryIpDefault)))
            throw new IllegalStateException("safeDnsPrimaryIpDefault and dns config out of sync");

        if (WifiSecurityHelper.isNotEmptyString(safeDnsSecondaryIpDefault) && (null == explicit || !explicit.hasServer(safeDnsSecondaryIpDefault)))
            throw new IllegalStateException("safeDnsSecondaryIpDefault and dns config out of sync");

        managedConfiguration.validate();
        reporting.validate();

        if (newFeatureConfig != null) {
            newFeatureConfig.validate();
        }

        if(authProviders != null && !authProviders.isEmpty()) {
            // Every key must already be lowercase; "Okta" fails, while "okta" passes.
            for (String name : authProviders.keySet()) {
                boolean isLowerCase = name.toLowerCase().equals(name);
                if(!isLowerCase){
                    throw new IllegalArgumentException("Auth provider name must be lowercase: " + name);
                }
            }
            // Only the first provider in the map's iteration order is validated; which entry that
            // is depends on the map implementation.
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
     * Returns the first entry whose permission equals the argument, or null when none matches or
     * no entries are configured. An entry with a null permission throws NullPointerException when
     * it is reached.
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
     * Returns true only when the feature flag is on, a whitelist exists and at least one matcher
     * accepts the request. The scan stops at the first match.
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
}
