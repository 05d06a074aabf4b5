/*
 * Keeps the agent's shared connection and cache bookkeeping: one ConnectionTypeInfo per connection
 * type in an array indexed by the type's ordinal, a default type naming the current connection,
 * per-uid sets of file keys, timestamps for freshness checks, per-account byte counts and a buffer
 * of cache log lines. Connection updates go through updateConnectionTypeInfo under stateLock,
 * which replaces a slot only when the values differ. For a real connection change, it then passes
 * the new info to the proxy manager outside the lock. Other state is set and read through plain
 * setters and getters.
 */
package app.cache.file;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import agent.console.ManagementConsoleManager;
import app.account.Account2;
import app.account.lookup.AccountHostRegistry;
import app.account.lookup.RequestMapHolder;
import app.cache.engine.CacheEngine;
import app.cache.engine.CacheEventListener;
import app.cache.engine.Response2;
import app.cache.info.CacheInfoStore;
import app.cache.query.FileKey;
import app.cache.request.OpenCacheRequest;
import app.cache.store.HashInfoStore;
import app.settings.Asserts;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.DateUtils;
import app.settings.SettingsStore2;
import app.settings.SecurityState;
import app.settings.SecurityType;
import app.settings.WifiSecurityHelper;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

public class ConnectionInfoManager {

    /**
     * Logs under the CacheEngine class name, not this class's.
     */
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(CacheEngine.class.getName());

    /**
     * Per-uid file keys, guarded by lock; each set keeps its keys in the order they were last
     * added.
     */
    public final Map<Integer, LinkedHashSet<FileKey>> connectionSets = new HashMap<>();
    public final Object lock = new Object();
    public final List<CacheEventListener> listeners = new ArrayList<>();

    /**
     * Shared by recordTimestamp, keyed by request id, and resetFreshness, keyed by account uid;
     * isRecent reads either kind of key.
     */
    public final Map<Integer, Long> timestamps = new HashMap<>();
    public final Map<Integer, Long> accountBytes = new HashMap<>();
    public final List<String> logLines = new LinkedList<>();
    public final HashInfoStore cacheStore = new HashInfoStore();
    public final CacheInfoStore cacheInfoStore = new CacheInfoStore();

    public final AccountHostRegistry accountLookup = new AccountHostRegistry();
    public final DataCompressionProxyManager proxyManager;

    public ManagementConsoleManager consoleManager;
    public Account2 mobolizedAccount;
    public String dcpHost;
    public int level;
    public boolean logHeaders;
    public String profileType;
    public boolean unavailable;
    public final Object stateLock = new Object();
    /**
     * Slot i holds the info for the ConnectionType with ordinal i, so this order has to follow the
     * enum's declaration order; updateConnectionTypeInfo asserts that the slot's type matches.
     */
    public ConnectionTypeInfo[] connectionTypeInfos;
    /**
     * The type whose info getCurrentTypeInfo returns and which a null type argument falls back to;
     * only setConnectionTypeInfo moves it.
     */
    public ConnectionType defaultType;
    public final AtomicLong counter = new AtomicLong();

    public boolean cachingEnabled;
    public boolean transientState;
    public ConnectionInfoManager(DataCompressionProxyManager proxyManager) {
        new HashMap<>();
        new RequestMapHolder();
        level = 0;
        unavailable = false;
        // Initial sub-types are SecurityState strings, so getCarrierName returns
        // SecurityState.UNKNOWN's string until a cellular sub-type is set; only the Wi-Fi slot
        // starts with a real security type.
        connectionTypeInfos = new ConnectionTypeInfo[]{
                new ConnectionTypeInfo(ConnectionType.WIFI, SecurityState.SECURED.toString(), SecurityType.WPA)
                , new ConnectionTypeInfo(ConnectionType.CELLULAR, SecurityState.UNKNOWN.toString(), SecurityType.NOT_APPLICABLE)
                , new ConnectionTypeInfo(ConnectionType.NONE, SecurityState.UNKNOWN.toString(), SecurityType.NOT_APPLICABLE)
                , new ConnectionTypeInfo(ConnectionType.ALL, SecurityState.SECURED.toString(), SecurityType.NOT_APPLICABLE)
                , new ConnectionTypeInfo(ConnectionType.ROAMING, SecurityState.SECURED.toString(), SecurityType.NOT_APPLICABLE)
        };

        // Wi-Fi is the default and caching is off until the first update changes them.
        defaultType = ConnectionType.WIFI;
        cachingEnabled = false;
        transientState = false;
        this.proxyManager = proxyManager;
    }

    /**
     * Keeps only the latest size per account uid; a later call overwrites the value rather than
     * adding to it.
     */
    public void recordAccountBytes(Account2 account2, long size) {
        accountBytes.put(account2.getUid(), size);
    }
    public void setConsoleManager(ManagementConsoleManager consoleManager) {
        this.consoleManager = consoleManager;
    }
    public void setMobolizedAccount(Account2 mobolizedAccount) {
        this.mobolizedAccount = mobolizedAccount;
    }
    public void setDcpHost(String dcpHost) {
        this.dcpHost = dcpHost;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public void setLogHeaders(boolean logHeaders) {
        this.logHeaders = logHeaders;
    }
    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }
    /**
     * Stamps the current wall-clock time, which isRecent later compares against.
     */
    public void recordTimestamp(int requestId) {
        timestamps.put(requestId, System.currentTimeMillis());
    }
    /** Sets the account's recorded time; 0 ends its freshness window. */
    public void resetFreshness(Account2 account, long time) {
        timestamps.put(account.getUid(), time);
    }
    /**
     * The key is removed before it is re-added, so a key equal to an existing one moves to the end
     * of the uid's insertion order instead of keeping its old place; the first key for a uid
     * creates that uid's set.
     */
    public void addFileKey(int uid, String path, Long lastModified, long length) {
        FileKey key = new FileKey(path, lastModified, length);
        synchronized (lock) {
            LinkedHashSet<FileKey> s = connectionSets.get(uid);
            if (s == null) {
                s = new LinkedHashSet();
                connectionSets.put(uid, s);
            } else {
                s.remove(key);
            }
            s.add(key);
        }
    }
    public boolean isUnavailable() {
        return unavailable;
    }
    /**
     * Returns the value before incrementing, so the first call yields 0, and each call gets a
     * distinct value even across threads.
     */
    public long nextCounter() {
        return counter.getAndIncrement();
    }
    /**
     * Global config acts as a veto: a request to enable is forced to false when Chrome DCP caching
     * is off in config, while a request to disable always goes through.
     */
    public void setCachingEnabled(boolean enabled) {
        if (!MoboConfigInstance.get().getGlobal().isEnableChromeDataCompressionProxyCaching()) {
            enabled = false;
            LOG.warn("Chrome DCP caching disabled by config");
        }
        LOG.warn("Chrome DCP caching enabled=" + enabled);
        this.cachingEnabled = enabled;
    }
    public void setTransientState(boolean state) {
        this.transientState = state;
    }
    public AccountHostRegistry getAccountHostRegistry() {
        return accountLookup;
    }
    /**
     * Returns the live list, not a copy, so changes made by callers change this manager's state.
     */
    public List<CacheEventListener> getListeners() {
        return listeners;
    }
    public Map<Integer, LinkedHashSet<FileKey>> getConnectionSets() {
        return connectionSets;
    }
    /** The cellular network's name (the subtype it was set with), or "" when unknown. */
    public String getCarrierName() {
        ConnectionTypeInfo info = getTypeInfo(ConnectionType.CELLULAR);
        return info == null || info.getSubType() == null ? "" : info.getSubType();
    }
    public ConnectionTypeInfo getCurrentTypeInfo() {
        return getTypeInfo(defaultType);
    }
    /**
     * A null type falls back to defaultType; reads take stateLock so they see slots as
     * updateConnectionTypeInfo replaced them.
     */
    public ConnectionTypeInfo getTypeInfo(ConnectionType type) {
        synchronized (stateLock) {
            if (type != null) {
                return connectionTypeInfos[type.ordinal()];
            }
            return connectionTypeInfos[defaultType.ordinal()];
        }
    }
    public Map<Integer, Long> getAccountBytes() {
        return accountBytes;
    }
    public ManagementConsoleManager getConsoleManager() {
        return consoleManager;
    }
    /**
     * Throws instead of returning null when no account has been set.
     */
    public Account2 getMobolizedAccount() throws NotFoundException {
        if (mobolizedAccount == null) {
            throw new NotFoundException("Non-mobolized account doesn't exist");
        }
        return mobolizedAccount;
    }
    public String getDcpHost() {
        return dcpHost;
    }
    public int getLevel() {
        return level;
    }
    public HashInfoStore getCacheStore() {
        return cacheStore;
    }
    /**
     * Returns the live list; appendLogLine adds under a lock on this list, so a reader that
     * iterates it should hold the same lock.
     */
    public List<String> getLogLines() {
        return logLines;
    }
    public CacheInfoStore getCacheInfoStore() {
        return cacheInfoStore;
    }
    public boolean isCachingEnabled() {
        return cachingEnabled;
    }
    public boolean isTransientState() {
        return transientState;
    }
    /**
     * True when the stored time is strictly newer than ms before now; e.g. stored 10,000, now
     * 12,000 and ms 5,000 gives 10,000 > 7,000, so true. An id with no stored time is never
     * recent.
     */
    public boolean isRecent(int uid, long ms) {
        Long t = timestamps.get(uid);
        if (t == null) {
            return false;
        }
        return t.longValue() > (System.currentTimeMillis() - ms);
    }
    public void appendLogLine(OpenCacheRequest contract, Response2 response, CacheManager.CacheEntry cacheEntry) {

        // Nothing is logged for a request without a cache entry or without a data file.
        if (cacheEntry != null && cacheEntry.getDataFile() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(DateUtils.formatTimestampSafe(System.currentTimeMillis(), "hh:mm:ss,SSS "));
            // Four flag digits in the order not-found, fresh, cacheable, offline; a fresh,
            // cacheable hit reads 0110.
            sb.append(response.isNotFound() ? '1' : '0');
            sb.append(response.isFresh() ? '1' : '0');
            sb.append(response.isCacheable() ? '1' : '0');
            sb.append(response.isOffline() ? '1' : '0');
            sb.append(' ');
            sb.append(contract.getMessage().getRequestLine().getMethod());
            sb.append(' ');
            // URL and form body are cut to 512 characters so one entry cannot blow up the log.
            sb.append(WifiSecurityHelper.truncate(cacheEntry.getDataFile().getRequestUrl(), 512));
            sb.append(' ');
            sb.append(WifiSecurityHelper.truncate(cacheEntry.getDataFile().getPostBody(), 512));

            if (cacheEntry.getDataFile().getHeaders() != null) {
                sb.append(' ');
                // Debug builds keep the full request headers; otherwise its length comes from global
                // config.
                if (Asserts.isDebug()) {
                    sb.append(cacheEntry.getDataFile().getHeaders());
                } else {
                    int maxLength = MoboConfigInstance.get().getGlobal().getMaxCacheInfoLength();
                    sb.append(WifiSecurityHelper.truncate(cacheEntry.getDataFile().getHeaders(), maxLength));
                }
            }
            // Each line ends with the response expiry and the entry's lookup key.
            sb.append(' ').append(DateUtils.formatTimestamp(response.getExpiry())).append(' ').append(cacheEntry.getLookupKey());

            synchronized (logLines) {
                logLines.add(sb.toString());
            }
        }
    }
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }
    /**
     * Treats the update as a connection change: the given type becomes the default and, when the
     * stored info changes, the proxy manager receives the new info.
     */
    public boolean setConnectionTypeInfo(ConnectionType connectionType
            , String connectionSubType
            , SecurityType wifiConnectionSecurityType
            , SettingsStore2 settings
            , ConnectionGate eol) {
        return updateConnectionTypeInfo(true, connectionType, connectionSubType, wifiConnectionSecurityType, settings, eol);
    }

    /**
     * Only the sub-type of the type's info is updated; unlike setConnectionTypeInfo this is not a
     * connection change.
     */
    public boolean updateConnectionSubType(ConnectionType connectionType
            , String connectionSubType
            , SecurityType wifiConnectionSecurityType
            , SettingsStore2 settings
            , ConnectionGate eol) {
        return updateConnectionTypeInfo(false, connectionType, connectionSubType, wifiConnectionSecurityType, settings, eol);
    }

    public boolean isSupported() {
        return true;
    }
    /**
     * Returns true only when a slot was replaced. A null type means the current default, and a
     * type whose ordinal has no slot throws IllegalStateException.
     */
    public boolean updateConnectionTypeInfo(boolean onConnectionChanged
            , ConnectionType connectionType
            , String connectionSubType
            , SecurityType wifiConnectionSecurityType
            , SettingsStore2 settings
            , ConnectionGate eol)
    {
        boolean result = false;
        if(connectionType == null) {
            connectionType = defaultType;
        }
        if(connectionType.ordinal() > connectionTypeInfos.length-1) {
            throw new IllegalStateException("Unsupported connection type");
        }

        if(LOG.isDebugEnabled()) {
            LOG.debug("setConnectionTypeInfo: ConnectionType=" + connectionType + " connectionSubType=" + connectionSubType + " wifiConnectionSecurityType=" + wifiConnectionSecurityType);
        }

        ConnectionType oldType;
        String oldSubType;
        SecurityType oldSecurityType;

        ConnectionTypeInfo dcpInfo = null;
        synchronized(stateLock) {
            // The default is captured before it may move, so the comparison below uses the
            // previous connection's slot.
            oldType = defaultType;

            if(onConnectionChanged) {
                defaultType = connectionType;
            }

            int index = connectionType.ordinal();
            Asserts.assertTrue(connectionTypeInfos[index].matchesType(connectionType));

            connectionTypeInfos[index].getType();
            oldSubType = connectionTypeInfos[index].getSubType();
            oldSecurityType = connectionTypeInfos[index].getSecurityType();

            String newSubType;
            // A null or empty sub-type keeps the stored one, so a caller can change only the Wi-Fi
            // security type.
            if(connectionSubType != null && !connectionSubType.isEmpty())  {
                newSubType = connectionSubType;
            } else {
                newSubType = oldSubType;
            }

            SecurityType newSecurityType;
            if(wifiConnectionSecurityType != null && connectionType == ConnectionType.WIFI) {
                newSecurityType = wifiConnectionSecurityType;
            } else {
                newSecurityType = oldSecurityType;
            }

            // Only Wi-Fi keeps a security type; every other type is forced to NOT_APPLICABLE,
            // whatever was passed.
            if(connectionType != ConnectionType.WIFI) {
                newSecurityType = SecurityType.NOT_APPLICABLE;
            }

            // Compare against the entry of the previous default type
            if(!connectionTypeInfos[oldType.ordinal()].matches(connectionType, newSubType, newSecurityType)) {
                // With Wi-Fi as the default, a cellular update is checked against the Wi-Fi slot,
                // and the cellular slot is rebuilt from the new values without its own current
                // contents being read.
                connectionTypeInfos[connectionType.ordinal()] = new ConnectionTypeInfo(connectionType, newSubType, newSecurityType);
                result = true;
                dcpInfo = connectionTypeInfos[connectionType.ordinal()];
            }

        }

        // The proxy manager is called after stateLock is released and only for connection changes,
        // so sub-type-only updates never reconfigure it.
        if(result && onConnectionChanged) {
            proxyManager.updateDcpConfig(dcpInfo, settings, eol);
        }
        return result;
    }
    public void onWifiChanged(String wifi) {
        // does nothing here
    }

    public void onCellularChanged(boolean cellular) {
        // does nothing here
    }

    public boolean isPrivateMode() {
        return false;
    }
}
