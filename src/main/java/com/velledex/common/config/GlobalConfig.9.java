package com.velledex.common.config;
import com.velledex.utilities.Platform;
import dns.transport.HttpResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class GlobalConfig implements MoboConfigBase {

    /**
     * Configuration for device posture reporting
     */
    public static class DevicePostureConfig implements MoboConfigBase {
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
            // Converts the stored string on every call. A non-numeric value throws
            // NumberFormatException here rather than in validate.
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



        private Set<String> doNotNotifySsidSet;

        private String[] doNotNotifySsids;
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

            // An empty or absent SSID array drops the cached set, so every SSID is notified. The
            // set is built lazily and is rebuilt only after setDoNotNotifySsids clears it, so
            // changes to the array's contents in place are not seen once the set exists.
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

            // A null cache here means no SSIDs are excluded, so the SSID is notified.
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
            // The array is stored by reference. The cleared set makes the next isNotifySsid call
            // rebuild its lookup from this array.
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

        private String[] appBlacklist;         // array black list app regular expressions to block
        private String[] appWhitelist;         // white list app regular expressions to allow

        private String[] hostBlacklistRegex;    // array black list of host regular expressions to block
        private String[] hostWhitelistRegex;    //  array white list of host regular expressions to allow

        // restrict scope
        private boolean isWifi = false;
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
        private Pattern bodyPattern;

        private String url;                             // URL to check
        private Integer status;                          // http status code
        private Map<String, String> requestHeaders;     // check request headers
        private String body;                            // regular expression or null to ignore

        private boolean stopOnMatch = false;            // true to stop checks once a match evaluates true

        // connection and request timeout, life is hard with slow networks!
        private int requestTimeout = 10000;
        private int connectTimeout = 5000;


        public CaptivePortalCheckConfig() {}

        /**
         * Delegates the shared fields to the four-argument constructor, then sets stopOnMatch. The
         * body pattern is not compiled until validate or setBody runs.
         */
        public CaptivePortalCheckConfig(boolean stopOnMatch, String url, Map<String, String> requestHeaders,
                                        Integer status, String body) {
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
         * A null body clears the pattern, so the body is not checked. An invalid regex throws
         * PatternSyntaxException.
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

        /**
         * Auto-unboxing throws NullPointerException when no status was set.
         */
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
            boolean isMatch = false;

            // check for status and body, if none specified then nothing will match
            if (status != null || body != null) {
                isMatch = true;

                if (status != null) {
                    if (status != response.getStatusLine().getStatusCode()) {
                        isMatch = false;
                    }
                }

                if (isMatch && body != null) {
                    if (response.getBody().length > 0) {
                        // An empty body skips the pattern check and leaves the status result
                        // standing. bodyPattern is built only by setBody or validate, so a body
                        // set through a constructor stays unmatched until validate runs, and the
                        // pattern must match the whole body string, not just a part of it.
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
     * Android security library configuration.
     */
    @SuppressWarnings("CanBeFinal")
    public static class SecurityConfig implements MoboConfigBase {

        public boolean allow3PKeyboards = true;

        /**
         * Return true if 3rd party keyboards are allowed to be used with the apps.
         */
        public boolean isAllow3PKeyboards() {
            return allow3PKeyboards;
        }

        /**
         * Set to false to block 3rd party keyboards from inputting on the apps.
         */
        public void setAllow3PKeyboards(boolean allow3PKeyboards) {
            this.allow3PKeyboards = allow3PKeyboards;
        }

        @Override
        public void validate() throws IllegalArgumentException {

        }
    }


    /**
     * Configuration of VPN functionality.
     */
    public static class VpnConfig implements MoboConfigBase {
        public static final int VPN_MTU_MIN = 1500;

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


        private String[] resumeDelayModels = new String[]{"(?i)sm-g960.", "(?i)sm-g965."};
        private Pattern[] resumeDelayModelsPatterns;

        private int mtu = 1500;

        private boolean alwaysAddDns = false;
        private boolean disableWhileHotspot = false;

        private DeferredPacketConfig deferredPacketConfig = new DeferredPacketConfig();
        private boolean alwaysAddIpv4Route;

        /**
         * The route default depends on the platform: false on Apple, true elsewhere. It can be
         * overridden with setAlwaysAddIpv4Route.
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
         * This compiles every model regex, or none. On the first bad pattern it throws
         * IllegalArgumentException and leaves the old pattern array unchanged.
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
         * A null value is filled lazily from the platform default, 3 on Apple and 6 elsewhere, and
         * is then kept for later calls.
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
         * An MTU below 1500 is rejected, so 1500 is both the lowest accepted value and the
         * default.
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
         * This returns false until a pattern array exists. The default model list is compiled only
         * by validate or setResumeDelayModels. Each pattern must match the whole model string, and
         * the (?i) flag makes the match case-insensitive.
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

        @Override
        public void validate() throws IllegalArgumentException {
            // This check is repeated here because a deserialized config bypasses setMtu. Only
            // values of VPN_MTU_MIN (1500) or more are accepted.
            if (mtu < VPN_MTU_MIN) {
                throw new IllegalArgumentException("Invalid MTU: " + mtu);
            }

            if (maxDnsReaderRecreates == null) {
                maxDnsReaderRecreates = getDefaultMaxReaderRecreates();
            }

            // An empty or null list leaves any previously compiled patterns in place.
            if (resumeDelayModels != null && resumeDelayModels.length > 0) {
                makeResumeDelayModelsPatterns();
            }
        }

        /**
         * Defines deferred packet processing behavior when enabled.
         */
        public static class DeferredPacketConfig implements MoboConfigBase {
            private int concurrentHandlerLimit = 0;               // controls packet deferral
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
                // Deferral is on only for a positive limit. Zero or a negative value turns it off.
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
            // An app list that is set but empty still counts as configured.
            return appsIncluded != null || appsExcluded != null;
        }

        public boolean isBlocked(int port) {
            // An empty app name is never in an included list, so with appsIncluded set this
            // overload always returns false.
            return isBlocked("", port);
        }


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
            // Included and excluded app lists are mutually exclusive. isBlocked relies on this
            // rule.
            if (appsIncluded != null && appsExcluded != null) {
                throw new IllegalArgumentException("Specify either included or excluded apps, not both: included="
                        + appsIncluded + " excluded=" + appsExcluded);
            }
        }

        public boolean isBlocked (String appName, int port) {
            boolean isBlocked;

            // The included list is a whitelist: an app not in it is never blocked. The exclusion
            // check runs only when no included list exists, because validate forbids having both.
            // Matching is on the map values, the app ids, not on the labels.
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

		private String dbFileNameOld = "examplecorp.odb";
		private String dbFileName = "examplecorp_db.odb";
		private int dbPort = 3408;
		private String dbUser = "Examplecorp";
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
            // Only dbFileName is required. The other fields keep their defaults or stay null.
            if (dbFileName == null) {
                throw new IllegalArgumentException("Form selector not specified");
            }
        }
    }

}
