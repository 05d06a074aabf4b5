package app.identity;

import com.velledex.common.config.GlobalConfig;

import app.store.api.Holder;
import app.traffic.stats.TrafficTotals;

import java.util.HashMap;
import java.util.Map;

/**
 * The legacy global preferences of the agent: its identity at the management console (agent,
 * owner and base guids, agent oid), the days-active counters, the last console post, and
 * the cache behaviour (freshness level, cache mode). Stored as untagged YAML by
 * PreferencesStoreYaml or under OLDPREF_* keys by PreferencesStore; copies are handed out with
 * clone().
 * <p>
 * mcag, mcog, mcbg and aoid are also known by their longer names (agentGuid, ownerGuid, baseGuid,
 * agentOid); both names reach the same value.
 */
public class ActualPreferences extends Holder implements Cloneable {

    /**
     * How fresh cached responses must be.
     */
    public enum FreshnessLevel {
        NEVER, ALWAYS_FRESH, INTELLIGENTLY_FRESH
    }

    /**
     * Whether the cache serves responses or only measures what it could have saved.
     */
    public enum CacheModeState {
        ENABLED, MEASURE_ONLY, DISABLED
    }

    public enum CacheMode {
        STANDARD
    }

    private String mcag = "";
    private String mcog = "";
    private String mcbg = "";
    private long aoid;
    private long daysActiveCount;
    private long daysActiveLastPosted;
    private long daysActiveUpdateDate;
    private long mmcLastPostTime;
    private TrafficTotals stats = new TrafficTotals();
    private FreshnessLevel freshnessLevel = FreshnessLevel.INTELLIGENTLY_FRESH;
    private CacheModeState cacheModeState = CacheModeState.ENABLED;
    private CacheMode cacheMode = CacheMode.STANDARD;
    private boolean allowUserSites = true;
    private boolean encryptCache;
    private boolean globallyDisabled;
    private boolean localOnly;
    private boolean confirmPwUpdate;
    private String name;
    private String password;
    private long pollingInterval;
    private long lastPostTime;
    private boolean lastSyncStatus;
    private boolean globalSyncDone;
    private Map<String, String> clientContextProperties = new HashMap<String, String>();
    private Map<String, String> serverProperties = new HashMap<String, String>();
    private Map<ResourceId, TimestampedValue> mobileProperties = new HashMap<ResourceId, TimestampedValue>();

    public ActualPreferences() {
    }

    /**
     * Preferences with the defaults of the config: caching off when the config disables the
     * agent by default.
     */
    public ActualPreferences(GlobalConfig config) {
        this();
        if (config != null) {
            globallyDisabled = !config.isEnabledDefault();
        }
    }

    @Override
    public Object clone() {
        try {
            ActualPreferences copy = (ActualPreferences) super.clone();
            copy.tag = null;
            copy.clientContextProperties = new HashMap<String, String>(clientContextProperties);
            copy.serverProperties = new HashMap<String, String>(serverProperties);
            copy.mobileProperties = new HashMap<ResourceId, TimestampedValue>(mobileProperties);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public String getMcag() {
        return mcag;
    }

    public void setMcag(String mcag) {
        this.mcag = mcag;
    }

    public String getMcog() {
        return mcog;
    }

    public void setMcog(String mcog) {
        this.mcog = mcog;
    }

    public String getMcbg() {
        return mcbg;
    }

    public void setMcbg(String mcbg) {
        this.mcbg = mcbg;
    }

    public long getAoid() {
        return aoid;
    }

    public void setAoid(long aoid) {
        this.aoid = aoid;
    }

    public TrafficTotals getStats() {
        return stats;
    }

    public long getDaysActiveCount() {
        return daysActiveCount;
    }

    public void setDaysActiveCount(long daysActiveCount) {
        this.daysActiveCount = daysActiveCount;
    }

    public long getDaysActiveLastPosted() {
        return daysActiveLastPosted;
    }

    public void setDaysActiveLastPosted(long daysActiveLastPosted) {
        this.daysActiveLastPosted = daysActiveLastPosted;
    }

    public long getDaysActiveUpdateDate() {
        return daysActiveUpdateDate;
    }

    public void setDaysActiveUpdateDate(long daysActiveUpdateDate) {
        this.daysActiveUpdateDate = daysActiveUpdateDate;
    }

    public long getMmcLastPostTime() {
        return mmcLastPostTime;
    }

    public void setMmcLastPostTime(long mmcLastPostTime) {
        this.mmcLastPostTime = mmcLastPostTime;
    }

    public FreshnessLevel getFreshnessLevel() {
        return freshnessLevel;
    }

    public void setFreshnessLevel(FreshnessLevel freshnessLevel) {
        this.freshnessLevel = freshnessLevel;
    }

    public CacheModeState getCacheModeState() {
        return cacheModeState;
    }

    public void setCacheModeState(CacheModeState cacheModeState) {
        this.cacheModeState = cacheModeState;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public boolean isAllowUserSites() {
        return allowUserSites;
    }

    public void setAllowUserSites(boolean allowUserSites) {
        this.allowUserSites = allowUserSites;
    }

    public boolean isEncryptCache() {
        return encryptCache;
    }

    public void setEncryptCache(boolean encryptCache) {
        this.encryptCache = encryptCache;
    }

    public boolean isGloballyDisabled() {
        return globallyDisabled;
    }

    public void setGloballyDisabled(boolean globallyDisabled) {
        this.globallyDisabled = globallyDisabled;
    }
    /**
     * Caching is allowed unless the agent is globally disabled or the cache only measures.
     */
    public boolean isCachingAllowed() {
        return !globallyDisabled && cacheModeState == CacheModeState.ENABLED;
    }

    public boolean isDisabled() {
        return globallyDisabled;
    }

    public boolean isConfirmPwUpdate() {
        return confirmPwUpdate;
    }

    public void setConfirmPwUpdate(boolean confirmPwUpdate) {
        this.confirmPwUpdate = confirmPwUpdate;
    }

    /**
     * Same value as encryptCache (the console's name for it).
     */
    public void setEncryptCacheAlways(boolean encryptCacheAlways) {
        this.encryptCache = encryptCacheAlways;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    public String getAgentGuid() {
        return mcag;
    }

    public void setAgentGuid(String agentGuid) {
        this.mcag = agentGuid;
    }

    public String getOwnerGuid() {
        return mcog;
    }

    public void setOwnerGuid(String ownerGuid) {
        this.mcog = ownerGuid;
    }

    public long getAgentOid() {
        return aoid;
    }

    public void setAgentOid(long agentOid) {
        this.aoid = agentOid;
    }

    public long getDaysActive() {
        return daysActiveCount;
    }

    public void setDaysActive(long daysActive) {
        this.daysActiveCount = daysActive;
    }

    public void incrementDaysActive() {
        daysActiveCount++;
    }

    public long getDaysActiveDate() {
        return daysActiveUpdateDate;
    }

    public void setDaysActiveDate(long daysActiveDate) {
        this.daysActiveUpdateDate = daysActiveDate;
    }

    public long getDaysActivePosted() {
        return daysActiveLastPosted;
    }

    public void setDaysActivePosted(long daysActivePosted) {
        this.daysActiveLastPosted = daysActivePosted;
    }

    public long getLastMmcPostTime() {
        return mmcLastPostTime;
    }

    public void setLastMmcPostTime(long lastMmcPostTime) {
        this.mmcLastPostTime = lastMmcPostTime;
    }

    public String getBaseGuid() {
        return mcbg;
    }

    public void setBaseGuid(String baseGuid) {
        this.mcbg = baseGuid;
    }

    /** The owner (resource group) GUID, under the name the YAML update asks for. */
    public String getServerId() {
        return mcog;
    }

    public void setServerId(String serverId) {
        this.mcog = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getPollingInterval() {
        return pollingInterval;
    }

    public void setPollingInterval(long pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public long getLastPostTime() {
        return lastPostTime;
    }

    public void setLastPostTime(long lastPostTime) {
        this.lastPostTime = lastPostTime;
    }

    public boolean getLastSyncStatus() {
        return lastSyncStatus;
    }

    public void setLastSyncStatus(boolean lastSyncStatus) {
        this.lastSyncStatus = lastSyncStatus;
    }

    public boolean isGlobalSyncDone() {
        return globalSyncDone;
    }

    public void setGlobalSyncDone(boolean globalSyncDone) {
        this.globalSyncDone = globalSyncDone;
    }

    public Map<String, String> getClientContextProperties() {
        return clientContextProperties;
    }

    public void setClientContextProperties(Map<String, String> clientContextProperties) {
        this.clientContextProperties = clientContextProperties;
    }

    public Map<String, String> getServerProperties() {
        return serverProperties;
    }

    public void setServerProperties(Map<String, String> serverProperties) {
        this.serverProperties = serverProperties;
    }

    public Map<ResourceId, TimestampedValue> getMobileProperties() {
        return mobileProperties;
    }

    public void setMobileProperties(Map<ResourceId, TimestampedValue> mobileProperties) {
        this.mobileProperties = mobileProperties;
    }
}
