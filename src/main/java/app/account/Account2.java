/*
 * Holds one account's settings: its identity, its URL and how that URL is matched, a salted
 * password hash, traffic totals, host aliases and many deprecated options that mostly have plain
 * getters and setters. The int uid is the identity: hashCode returns it, and equals accepts any
 * Account2 with the same uid. The no-argument constructor draws a random uid, while the other
 * takes one as given. Several values are built lazily and kept on the object: the traffic totals,
 * the secondary cache and the parsed host-alias list. setHostAliases clears the cached alias list
 * so that the next read rebuilds it. clone makes a shallow copy, except that the extraHeaders
 * array is duplicated.
 */
package app.account;

import com.velledex.agent.messaging.model.SyncSchedule;
import com.velledex.agent.messaging.model.TimeOfDay;
import com.velledex.common.config.AppConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import app.settings.HexUtils;
import app.settings.WifiSecurityHelper;
import app.settings.StringUtils;
import app.net.tls.UrlPattern;
import app.net.tls.UrlUtils;
import app.model.Snapshot;
import app.store.api.Holder;
import app.traffic.stats.TrafficTotals;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * appConfig and hostAliasList are transient, so they are not kept when the object is serialized;
 * after deserializing, getHostAliasList rebuilds the list from hostAliasNames, and appConfig stays
 * null until it is set again.
 */
public class Account2 extends Holder implements Serializable, Cloneable {
    static {
        TimeOfDay.from24HourClock(17, 0);
        TimeOfDay.from24HourClock(17, 0);
    }

    /**
     * Integer.MIN_VALUE marks "no timeout set". getTestTimeout throws while testTimeout holds it,
     * and setTestTimeout(null) puts it back.
     */
    private static final int NO_TIMEOUT = Integer.MIN_VALUE;
    private static final int DEFAULT_SYNC_DEPTH = 2;

    public enum TestType {
        TCP, HTTP;
        /**
         * Matching ignores case, so "http" and "Http" both give HTTP. Any other text throws
         * NotFoundException, and a null argument throws NullPointerException from the
         * equalsIgnoreCase call.
         */
        public static TestType fromString(String testType) throws NotFoundException {
            if (testType.equalsIgnoreCase(TCP.toString())) {
                return TCP;
            } else if (testType.equalsIgnoreCase(HTTP.toString())) {
                return HTTP;
            } else {
                throw new NotFoundException("Unknown test type: " + testType);
            }
        }
    }

    /**
     * This value is set once in a constructor and is the only thing equals and hashCode use for
     * Account2 instances, so two objects with the same uid count as the same account in sets and
     * maps.
     */
    public final int uid;
    /** The store's row id. */
    public long oid;
    public String url;
    @Deprecated
    public String customName;
    @Deprecated
    public boolean usernameInLookupKey = true;
    @Deprecated
    public String username;
    @Deprecated
    public byte[] passwordHash;
    /** The salt passwordHash was made with. */
    @Deprecated
    public String passwordSalt;
    /**
     * This is a parsed cache of hostAliasNames, built on first use by getHostAliasList.
     * setHostAliases resets it to null so that it cannot go stale.
     */
    @Deprecated
    public transient List<UrlPattern> hostAliasList;
    @Deprecated
    public String[] hostAliasNames;
    @Deprecated
    public boolean useDefaults = true;
    @Deprecated
    public int testInterval = 10;
    @Deprecated
    public int testTimeout = NO_TIMEOUT;
    @Deprecated
    public TestType protocol = TestType.HTTP;
    public long timestamp;
    public int maxCacheSize = 500;
    @Deprecated
    public Integer portOverride;
    public boolean enabled = true;
    public TrafficTotals cumulativeCache;
    @Deprecated
    public TrafficTotals dynamicCache;
    @Deprecated
    public boolean cacheEnabled = false;
    transient public AppConfig appConfig = null;
    public String appType;
    public String appKey;
    @Deprecated
    public boolean autoBase = false;
    public long lastTestTime = 0L;
    public long lastSyncTime = 0L;
    @Deprecated
    public int syncDepth = DEFAULT_SYNC_DEPTH;
    /** @see #syncDepth */
    @Deprecated
    public int maxSyncDepth = -1;
    @Deprecated
    public Snapshot lastSyncStatus;

    @Deprecated
    public boolean logRequests = true;
    @Deprecated
    public boolean sendCookies = true;
    @Deprecated
    public boolean checkResponses = true;
    @Deprecated
    public boolean keepAlive = true;
    @Deprecated
    public boolean verifyHost = true;
    @Deprecated
    public boolean verifyPeer = true;
    @Deprecated
    public boolean useProxy = true;
    @Deprecated
    public boolean followRedirects = true;
    @Deprecated
    public boolean requiresAuth = false;
    public boolean template = false;
    public boolean regexMatch = false;
    /**
     * A null value means no template is linked. getTemplateUid throws in that case, while
     * getOptionalTemplateUid returns the null.
     */
    public Integer templateUid = null;
    @Deprecated
    public String[] extraHeaders;

    @Deprecated
    public String displayName = null;
    @Deprecated
    public String name = null;
    /**
     * This flag has three states. getSyncOverride reads null as false, and setServerOid and
     * setSiteConfigOid both set it to true.
     */
    public Boolean syncOverride = null;
    @Deprecated
    public boolean validated;
    @Deprecated
    public boolean strictMode;
    public String tag2 = null;
    @Deprecated
    public boolean ignoreErrors;

    public boolean matchesTemplate(String aUrl) throws NotFoundException {
        if (!template) {
            throw new NotFoundException("Account is not a template");
        }
        try {
            return regexMatch? aUrl.matches(url) : aUrl.equalsIgnoreCase(url);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Deprecated
    public void setLegacyPollInterval(int intervalMinutes) {
    }

    @Deprecated
    public void setUsernameInLookupKey(boolean usernameInLookupKey) {
        this.usernameInLookupKey = usernameInLookupKey;
    }

    @Deprecated
    public int getCustomSyncDepth() throws NotFoundException {
        // The default depth of 2 is returned as is. Zero or a negative depth, for example one
        // passed through setSyncDepth, throws instead.
        if (syncDepth <= 0) {
            throw new NotFoundException("No custom sync depth defined");
        }
        return syncDepth;
    }

    @Deprecated
    public Snapshot getLastSyncStatus() throws NotFoundException {
        if (lastSyncStatus == null) {
            throw new NotFoundException("No status for last sync");
        }
        return lastSyncStatus;
    }

    public int getTemplateUid() throws NotFoundException {
        if (templateUid == null) {
            throw new NotFoundException("No associated template UID for acct UID=" + uid);
        }
        return templateUid;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public Integer getOptionalTemplateUid() {
        return templateUid;
    }

    @Deprecated
    public final String getLabel() {
        // customName is shown only when defaults are off and a name is set; in every other case
        // the URL is the label.
        return (useDefaults || customName == null) ? url : customName;
    }

    public void setAppType(String name) {
        appType = name;
    }

    @Deprecated
    public final int getTestInterval() {
        return testInterval;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }


    @Deprecated
    public final int getPort() {
        // The stored override applies only when useDefaults is false and an override exists.
        // Otherwise the port comes from the URL through resolvePort.
        boolean useCustomPort = !useDefaults && (portOverride != null);
        return useCustomPort ? portOverride : resolvePort();
    }

    @Deprecated
    public final void setCustomName(String customName) {
        this.customName = customName;
    }

    @Deprecated
    public void setAutoBase(boolean autoBase) {
        this.autoBase = autoBase;
    }

    @Deprecated
    public void setLegacyFlag(boolean legacyAccts) {
    }

    @Deprecated
    public int getTestTimeout() throws NotFoundException {
        if (testTimeout != NO_TIMEOUT) {
            return testTimeout;
        } else {
            throw new NotFoundException("No test timeout set");
        }
    }

    @Deprecated
    public final TestType getProtocol() {
        // While defaults are on, HTTP is reported whatever protocol holds.
        return isUseDefaults() ? TestType.HTTP : protocol;
    }

    @Deprecated
    public void setLegacyDescription(String description) {
    }

    @Deprecated
    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public int getUid() {
        return uid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    /** The account's cumulative cache totals, created empty on first use. */
    public TrafficTotals getStats() {
        // This shares the cumulativeCache field with getHostCache. Whichever method runs first
        // creates the instance: here the no-argument TrafficTotals constructor is used, and this
        // method is not synchronized.
        if (cumulativeCache == null) {
            cumulativeCache = new TrafficTotals();
        }
        return cumulativeCache;
    }

    public Account2() {
        SyncSchedule.Interval interval = SyncSchedule.Interval.HOURLY;
        SyncSchedule.StartType type = SyncSchedule.StartType.RELATIVE;
        SyncSchedule.SyncMode mode = SyncSchedule.SyncMode.ALL;
        // random non-negative uid that does not collide with an account kind ordinal
        int newUid;
        // A UUID hash can be any int. A draw is discarded and a fresh UUID taken while the value
        // is negative or accepted by AccountMatcher.isValidKind.
        do {
            newUid = UUID.randomUUID().hashCode();
        } while (AccountMatcher.isValidKind(newUid) || newUid < 0);
        this.uid = newUid;
    }

    public Account2(int id) {
        SyncSchedule.Interval interval = SyncSchedule.Interval.HOURLY;
        SyncSchedule.StartType type = SyncSchedule.StartType.RELATIVE;
        SyncSchedule.SyncMode mode = SyncSchedule.SyncMode.ALL;
        // The given id is stored without the checks the other constructor applies, so negative
        // values are accepted too.
        this.uid = id;
    }

    public final void setCacheSizeRange(int preferredMax, int preferredMin) {
        // The smaller of the two arguments is stored: (500, 200) gives a maxCacheSize of 200.
        maxCacheSize = Math.min(preferredMax, preferredMin);
    }

    public final void setMaxCacheSize(int value) {
        maxCacheSize = value;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * The argument is stored in the timestamp field, which getCacheSize returns.
     */
    public void setCacheSize(long timestamp) {
        this.timestamp = timestamp;
    }

    @Deprecated
    public final String getUsername() {
        // A missing username reads as the empty string, never null.
        return username != null? username : "";
    }

    @Deprecated
    public void setStrictMode(boolean strictDownload) {
        strictMode = strictDownload;
    }

    @Deprecated
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isTemplate() {
        return template;
    }

    public boolean hasAppConfig() {
        return appConfig != null;
    }

    public final void setEnabled(Boolean enabled) {
        // The Boolean is unboxed into a primitive field, so passing null throws
        // NullPointerException.
        this.enabled = enabled;
    }

    public boolean hasAppType() {
        return appType != null;
    }

    /**
     * Sets host aliases for this account. The aliases provided to this method will replace any
     * existing host aliases. If {@code hostAliases} is {@code null}, any existing aliases will
     * be removed.
     * @param hostAliases The list of host aliases to set.
     */
    @Deprecated
    public synchronized void setHostAliases(String[] hostAliases) {
        hostAliasList = null;
        // The caller's array is stored as given, and getHostAliases hands back this same array.
        hostAliasNames = hostAliases;
    }

    @Deprecated
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    @Deprecated
    public boolean isAutoBase() {
        return autoBase;
    }

    @Deprecated
    public void setIgnoreErrors(boolean ignore) {
        this.ignoreErrors = ignore;
    }

    public void setSyncOverride(boolean override) {
        this.syncOverride = override;
    }

    @Deprecated
    public boolean isValidated() {
        return validated;
    }

    @Deprecated
    public final void setPassword(String password, String salt) {
        // A null password (no password required any more) drops the hash.
        passwordSalt = salt;
        // The salt is stored even when the password is null, so a later setPassword or
        // matchesPassword uses the salt from the most recent call.
        passwordHash = password == null ? null : saltedHash(password, salt);
    }

    /**
     * SHA-256 of the salt's UTF-8 bytes (none for a null salt) followed by the password's.
     */
    public static byte[] saltedHash(String password, String salt) {
        // The salt's bytes are fed into the digest before the password's, so the same password
        // gives different hashes under different salts. matchesPassword depends on this order when
        // it recomputes the hash.
        MessageDigest digest = HexUtils.getDigest("SHA-256");
        if (salt != null) {
            digest.update(HexUtils.toBytes(salt));
        }
        return digest.digest(HexUtils.toBytes(password));
    }

    @Deprecated
    public boolean isStrict() {
        return strictMode;
    }

    @Deprecated
    public void setRequiresAuth(boolean requiresAuth) {
        this.requiresAuth = requiresAuth;
    }

    public final Boolean getEnabled() {
        return enabled;
    }

    public void setServerOid(long lastSyncTime) {
        // The value ends up in lastSyncTime, and getServerOid reads it back. The call also forces
        // syncOverride to true.
        this.syncOverride = true;
        this.lastSyncTime = lastSyncTime;
    }

    @Deprecated
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setSiteConfigOid(long lastTestTime) {
        // The value ends up in lastTestTime, and getSiteConfigOid reads it back. The call also
        // forces syncOverride to true.
        this.syncOverride = true;
        this.lastTestTime = lastTestTime;
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies fields shallowly. extraHeaders gets its own array so that edits
            // to the copy's headers do not reach the original, while other arrays and objects,
            // such as hostAliasNames, passwordHash and the traffic caches, stay shared. The tag is
            // passed through setTag on the copy.
            Account2 ret = (Account2) super.clone();
            ret.extraHeaders = extraHeaders != null ? extraHeaders.clone() : null;
            ret.setTag(getTag());
            return ret;
        } catch (CloneNotSupportedException e) {
            throw new UnsupportedOperationException("Base class is not cloneable", e);
        }
    }

    @Deprecated
    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    public void setSiteConfigUrl(String tag) {
        // The tag is stored in tag2, which getSiteConfigUrl returns.
        tag2 = tag;
    }

    public boolean getSyncOverride() {
        return syncOverride != null ? syncOverride : false;
    }

    @Deprecated
    public void setSyncDepth(int syncDepth) {
        // With maxSyncDepth 5, a request of 8 stores 5 and a request of 3 stores 3. With
        // maxSyncDepth -1, any value is stored, including zero or a negative one.
        if (maxSyncDepth > 0) {
            // clamp to the maximum sync depth when one is set
            this.syncDepth = (syncDepth > maxSyncDepth) ? maxSyncDepth : syncDepth;
        } else {
            this.syncDepth = syncDepth;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // && binds tighter than ||. The result is true when obj is an Account2 with the same uid,
        // or when Holder's equals accepts it.
        return obj instanceof Account2 && ((Account2) obj).getUid() == getUid() || super.equals(obj);
    }

    @Deprecated
    public void clearPasswordHash() {
        passwordHash = null;
    }

    @Deprecated
    public boolean isRequiresAuth() {
        // auth is required when forced, or when no username is set
        return requiresAuth || StringUtils.isBlank(username);
    }

    public void setTemplateUid(int templateUid) {
        this.templateUid = templateUid;
    }

    public AppConfig getAppConfig() throws NotFoundException {
        if (appConfig == null) {
            throw new NotFoundException("App not set");
        }
        return appConfig;
    }

    @Deprecated
    public boolean matchesPassword(String newPassword) {
        // The new password is hashed with the stored salt and compared byte by byte. If no hash is
        // stored, Arrays.equals of null against the fresh hash gives false.
        byte[] newPasswordHash = saltedHash(newPassword, passwordSalt);
        return Arrays.equals(passwordHash, newPasswordHash);
    }

    @Deprecated
    public String getName() throws NotFoundException {
        // An empty name counts as unset, so describe falls back to the display name and URL.
        if (name == null || name.length() == 0) {
            throw new NotFoundException("No name is set");
        }
        return name;
    }

    public String getAppTypeRequired() throws NotFoundException {
        if (appType == null) {
            throw new NotFoundException("App type not set");
        }
        return appType;
    }

    @Deprecated
    public final void setTestIntervalValue(int testInterval) {
        this.testInterval = testInterval;
    }

    @Override
    public int hashCode() {
        // This agrees with the uid branch of equals: accounts with equal uids get equal hash
        // codes.
        return uid;
    }

    public String getAppKey() {
        return appKey;
    }

    @Deprecated
    public boolean isUseDefaults() {
        return useDefaults;
    }

    @Deprecated
    public void setUseDefaults(boolean useDefaults) {
        this.useDefaults = useDefaults;
    }

    @Deprecated
    public final void setPortOverride(int portOverride) {
        this.portOverride = portOverride;
    }

    public String getAppTypeOrNull() {
        return appType;
    }

    @Deprecated
    public void setTestTimeout(Integer testTimeout) {
        // Passing null clears the timeout back to the unset marker, so getTestTimeout throws
        // again.
        if (testTimeout == null) {
            this.testTimeout = NO_TIMEOUT;
        } else {
            this.testTimeout = testTimeout;
        }
    }

    public boolean isRegexMatch() {
        return regexMatch;
    }

    @Deprecated
    public final void setProtocol(TestType protocol) {
        this.protocol = protocol;
    }

    public final int getMaxCacheSize() {
        return maxCacheSize;
    }

    @Deprecated
    public boolean isUseProxy() {
        return useProxy;
    }

    /** Sets the URL after normalizing it. */
    public final void setUrl(String url) throws MalformedURLException {
        // Both flags are false, so the URL is always normalized, and an unparsable URL throws
        // MalformedURLException.
        setUrlInternal(false, false, url);
    }

    public long getCacheSize() {
        return timestamp;
    }

    @Deprecated
    public boolean isKeepAlive() {
        return keepAlive;
    }

    public final void setUrlInternal(boolean resolveUrl, boolean force, String url) throws MalformedURLException {
        // The raw string is stored only when both flags are true. Any other combination normalizes
        // the URL through UrlUtils.toUrlWithRoot, which can throw. The display name is cleared
        // only when the normalized text differs from the current url, so setting the same URL
        // again keeps it.
        if (resolveUrl && force) {
            this.url = url;
        } else {
            URL newUrl = UrlUtils.toUrlWithRoot(url);
            if (this.url == null || !this.url.equals(newUrl.toString())) {
                this.url = newUrl.toString();
                setDisplayName(null);
            }
        }
    }

    /**
     * Fetch the port number from the URL, defaulting to 80 if one is not specified.
     */
    public final int resolvePort() {
        int port = -1;
        try {
            final URL url = new URL(this.url);
            port = url.getPort();
            if (port == -1) {
                port = url.getDefaultPort();
            }
        } catch (MalformedURLException e) {
            // the URL might be invalid, so return the default port value.
        }
        return port != -1 ? port : 80;
    }

    /**
     * The string is stored without normalizing it and without clearing displayName, unlike setUrl.
     */
    public final void setUrlRaw(String url) {
        this.url = url;
    }

    @Deprecated
    public String getDisplayNameRequired() throws NotFoundException {
        if (displayName == null) {
            throw new NotFoundException("No name defined");
        }
        return displayName;
    }

    public void setRegexMatch(boolean regex) {
        this.regexMatch = regex;
    }

    public String getDescription() {
        // A null maxLen means the description is not truncated.
        return describe(null);
    }

    @Deprecated
    public boolean isVerifyPeer() {
        return verifyPeer;
    }

    @Deprecated
    public final void setUsername(String username) {
        this.username = username;
    }

    public String describe(Integer maxLen) {
        String label;
        try {
            label = getName();
        } catch (NotFoundException e) {
            try {
                label = getDisplayNameRequired();
            } catch (NotFoundException ee) {
                label = "";
            }
            if (label.length() > 0) {
                label += " - ";
            }
            label += getUrl();
        }
        if (maxLen != null) {
            label = WifiSecurityHelper.truncateMiddle(label, maxLen, 3);
        }
        return label;
    }

    @Deprecated
    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    @Override
    public String toString() {
        if (username != null && username.length() != 0) {
            return username + "@" + url;
        } else {
            return url;
        }
    }

    @Deprecated
    public void setName(String name) {
        this.name = name;
    }

    @Deprecated
    public synchronized String[] getHostAliases() {
        // A new empty array is returned when none is stored, so callers never get null.
        return hostAliasNames != null ? hostAliasNames : new String[]{};
    }

    public long getServerOid() {
        return lastSyncTime;
    }

    @Deprecated
    public boolean isVerifyHost() {
        return verifyHost;
    }

    @Deprecated
    public boolean isFollowRedirects() {
        return followRedirects;
    }

    @Deprecated
    public void setVerifyPeer(boolean verifyPeer) {
        this.verifyPeer = verifyPeer;
    }

    @Deprecated
    public synchronized List<UrlPattern> getHostAliasList() {
        // The list is built once, with one UrlPattern per stored name in array order, and it stays
        // cached until setHostAliases resets it. Callers get the cached list itself, so their
        // changes persist. This method and setHostAliases are both synchronized, so a rebuild
        // cannot overlap with a reset.
        if (hostAliasList == null) {
            hostAliasList = new LinkedList<>();
            if (hostAliasNames != null) {
                for (String alias : hostAliasNames) {
                    hostAliasList.add(new UrlPattern(alias));
                }
            }
        }
        return hostAliasList;
    }

    @Deprecated
    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    @Deprecated
    public void setVerifyHost(boolean verifyHost) {
        this.verifyHost = verifyHost;
    }

    @Deprecated
    public void setLogRequests(boolean logRequests) {
        this.logRequests = logRequests;
    }

    @Deprecated
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Deprecated
    public boolean isSendCookies() {
        return sendCookies;
    }

    @Deprecated
    public void setSendCookies(boolean sendCookies) {
        this.sendCookies = sendCookies;
    }

    @Deprecated
    public boolean isUsernameInLookupKey() {
        return usernameInLookupKey;
    }

    public synchronized TrafficTotals getHostCache() {
        // Unlike getStats, creation here is synchronized and passes the uid to TrafficTotals. Both
        // methods return the same field once it exists.
        if (cumulativeCache == null) {
            cumulativeCache = new TrafficTotals(uid);
        }
        return cumulativeCache;
    }

    public long getSiteConfigOid() {
        return lastTestTime;
    }

    public String getSiteConfigUrl() {
        return tag2;
    }

    @Deprecated
    public boolean isLogRequests() {
        return logRequests;
    }

    /**
     * Returns the secondary cache instance for this account. When no instance exists, one is
     * created and stored internally for subsequent calls.
     */
    @Deprecated
    public synchronized TrafficTotals getSecondaryCache() {
        // This cache is kept in dynamicCache, apart from the cumulativeCache used by getStats and
        // getHostCache, and it is created with the account's uid.
        if (dynamicCache == null) {
            dynamicCache = new TrafficTotals(uid);
        }
        return dynamicCache;
    }

    @Deprecated
    public boolean isCheckResponses() {
        return checkResponses;
    }

    @Deprecated
    public void setCheckResponses(boolean checkResponses) {
        this.checkResponses = checkResponses;
    }
}
