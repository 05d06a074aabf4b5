/*
 * Decides whether caching, compression, max compression and video throttling may run. It combines
 * the settings, the optimization level, the roaming flag and whitelist entries from the current
 * GlobalConfig. The capable checks are global: the setting is on and the level is not "0", or any
 * whitelist entry grants the capability. The effective checks ask per uid, app and request through
 * isCapabilityEffective. The EnabledFor checks add connection-type rules on top of the capable
 * checks. updateGlobalConfig installs the config and resolves whitelisted app names to uids.
 */
package data.policy;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DataWhitelistAppConfig;
import com.velledex.common.config.DataWhitelistConfig;
import com.velledex.common.config.DataWhitelistDomainConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.ServerQuota;
import app.cache.engine.IdResolver;
import app.inject.FeatureManager;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.SettingsStore2;
import app.settings.SettingKey;
import dns.transport.HttpRequest2;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Decides which optimizations apply. Each capability is on if its setting is on and the
 * level is not "0", or if any app or domain whitelist entry grants its bit.
 */
public class DataPolicy implements ConnectionGate {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(DataPolicy.class.getSimpleName());

    /**
     * Starts false, is written only by setRoaming and is read only by getOptimizationLevel.
     */
    public boolean roaming = false;

    public final SettingsStore2 settings;
    public final IdResolver uidResolver;

    /**
     * Stays null until updateGlobalConfig runs; the whitelist scans treat null as having no
     * entries.
     */
    public GlobalConfig globalConfig;

    @Inject
    public DataPolicy(final SettingsStore2 settings, final IdResolver uidResolver,final ServerQuota quota) {
        this.settings = settings;
        this.uidResolver = uidResolver;
        this.quota = quota;
    }

    /**
     * Only isForwardingCellularTraffic reads this.
     */
    public final ServerQuota quota;
    @Override
    public boolean isCachingCapable() {
        boolean rv = false;
        // Caching alone also needs FeatureManager.isOptimizeEnabled. The whitelist scan runs only
        // when the settings path is false, because || short-circuits.
        if ((FeatureManager.isOptimizeEnabled(settings) && settings.isCachingEnabled() && !getOptimizationLevel().equals("0")) || isCachingWhitelisted()) {
            // optimization is enabled
            rv = true;
        }

        if (LOG.isDebugEnabled()) LOG.debug("isCachingCapable=" + rv);
        return rv;
    }


    @Override
    public boolean isVideoThrottlingEnabledFor(final ConnectionType connType) {
        // On WiFi, throttling also needs THROTTLING_WIFI_VIDEO. For example, WIFI with that
        // setting off gives false even when throttling is capable.
        final boolean connected = isVideoThrottleCapable();
        final boolean isNotWifi = connType != ConnectionType.WIFI;
        final boolean allowsWifiThrottling = settings.getBooleanValue(SettingKey.THROTTLING_WIFI_VIDEO);
        return connected && (isNotWifi || allowsWifiThrottling);
    }

    @Override
    public boolean isVideoThrottleCapable() {
        boolean rv = false;
        // Unlike caching, there is no FeatureManager check here, so the setting plus the level, or
        // a whitelist grant, is enough.
        if ((settings.isVideoThrottlingEnabled() && !getOptimizationLevel().equals("0")) || isVideoThrottleWhitelisted()) {
            // optimization is enabled
            rv = true;
        }

        if (LOG.isDebugEnabled()) LOG.debug("isVideoThrottleCapable=" + rv);
        return rv;
    }

    @Override
    public boolean isMaxCompressionCapable() {
        boolean rv = false;
        if ((settings.isMaxCompressionEnabled() && !getOptimizationLevel().equals("0")) || isMaxCompressionWhitelisted()) {
            // optimization is enabled
            rv = true;
        }

        if (LOG.isDebugEnabled()) LOG.debug("isMaxCompressionCapable=" + rv);
        return rv;
    }

    @Override
    public String getOptimizationLevel() {
        // With the roaming-only setting on, level is forced to "0" until setRoaming(true)
        // marks the device as roaming, which turns off every capability gated by the level.
        if (!roaming && settings.getBooleanValue(SettingKey.OPTIMIZATION_ROAMING_ONLY)) {
            LOG.error("getOptimizationLevel() isRoaming: " + roaming + ", isRoamingOnly: " + settings.getBooleanValue(SettingKey.OPTIMIZATION_ROAMING_ONLY));
            return "0";
        }

        if (LOG.isDebugEnabled()) LOG.debug("getOptimizationLevel() optimizationLevel: " + settings.getStringValue(SettingKey.OPTIMIZATION_LEVEL));
        // Callers here treat only the exact string "0" specially; any other stored value,
        // including an unset one, counts as optimization being on.
        return settings.getStringValue(SettingKey.OPTIMIZATION_LEVEL);
    }

    @Override
    public boolean isForwardingCellularTraffic() {
        try {
            // FORWARD_ALL_CELLULAR_TRAFFIC is checked first, so the quota is not queried when it
            // is set. Without it, a remaining quota of 0 or below gives false, and so does a
            // failed SQL lookup.
            return (settings.getBooleanValue(SettingKey.FORWARD_ALL_CELLULAR_TRAFFIC) || quota.getServerQuotaRemaining() > 0);
        } catch (SQLException e) {
            LOG.warn("Error checking server quota", e);
            return false;
        }
    }

    @Override
    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    @Override
    public boolean isCompressionEffective(Integer uid, String appName, HttpRequest2 refRequest) {
        // Capability value 2 is passed with the compression setting as the default; the
        // optimization level and roaming are not consulted on this path.
        return isCapabilityEffective(2, "compression", settings.isCompressionEnabled(), uid, appName, refRequest);
    }

    @Override
    public boolean isAnyOptimizationEnabledFor(final ConnectionType connType) {
        // Caching applies to any non-WiFi connection, and to WiFi only when WIFI_CACHING is set.
        // Failing that, compression or video throttling can still apply.
        if ((isCachingCapable() && (connType != ConnectionType.WIFI || settings.getBooleanValue(SettingKey.WIFI_CACHING)))) {
            return true;
        }
        // Compression and throttling each apply their own WiFi setting, so one can still be true
        // on WiFi when caching is off there.
        return isCompressionEnabledFor(connType) || isVideoThrottlingEnabledFor(connType);
    }

    @Override
    public boolean isCachingEffective(Integer uid, String appName, HttpRequest2 refRequest) {
        // Capability value 1 is passed with the caching setting as the default; unlike
        // isCachingCapable, neither the level nor FeatureManager is checked.
        return isCapabilityEffective(1, "caching", settings.isCachingEnabled(), uid, appName, refRequest);
    }

    @Override
    public boolean isAnyOptimizationEnabledFor(ConnectionTypeInfo data) {
        return isAnyOptimizationEnabledFor(data.getType());
    }

    @Override
    public boolean isAnyCompressionCapable() {
        return isCompressionCapable() || isMaxCompressionCapable();
    }

    /**
     * With no whitelist configured, the default from the settings wins. Once a whitelist exists, only a
     * matching entry with the bit set enables the capability, and a null lookup result disables
     * it. globalConfig must be set before this is called.
     */
    public final boolean isCapabilityEffective(int capabilityBitMask, String capabilityName, boolean defaultCapabilityValue, Integer uid, String appName, HttpRequest2 refRequest) {
        boolean effectiveCapabilityEnabled = defaultCapabilityValue;
        final GlobalConfig gc = this.globalConfig;
        // For example, when a whitelist is configured and the lookup returns null, the result is
        // false even with the setting on; when none is configured and the setting is on, the
        // result is true.
        if (gc.isOptimizeWhitelistConfigured()) {
            DataWhitelistConfig config = gc.getDataWhitelistConfig(uid, appName, refRequest);
            effectiveCapabilityEnabled = config != null && config.isCapabilityEnabled(capabilityBitMask);
            if (LOG.isDebugEnabled()) LOG.debug("isCapabilityEffective: capability=" + capabilityName + " found whitelist, effective=" + effectiveCapabilityEnabled);
        } else
            if (LOG.isDebugEnabled()) LOG.debug("isCapabilityEffective: capability=" + capabilityName + " using default " + effectiveCapabilityEnabled);
        return effectiveCapabilityEnabled;
    }

    public boolean isCompressionEnabledFor(final ConnectionType connType) {
        // On any non-WiFi type, plain or max compression capability is enough; on WiFi,
        // ALLOW_WIFI_COMPRESSION must also be set.
        return isAnyCompressionCapable() && (connType != ConnectionType.WIFI || settings.getBooleanValue(SettingKey.ALLOW_WIFI_COMPRESSION));
    }

    public final boolean isCompressionCapable() {
        boolean rv = false;
        if ((settings.isCompressionEnabled() && !getOptimizationLevel().equals("0")) || isCompressionWhitelisted()) {
            // optimization is enabled
            rv = true;
        }

        if (LOG.isDebugEnabled()) LOG.debug("isCompressionCapable=" + rv);
        return rv;
    }

    /**
     * Returns true at the first app entry, then the first domain entry, that grants the
     * capability, with no uid or domain matching. A null config or null lists give false.
     */
    public final boolean hasWhitelistCapability(int capability) {
        GlobalConfig gc = this.globalConfig;
        if (gc != null) {
            if (gc.getOptimizeAppsWhitelist() != null) {
                for (DataWhitelistAppConfig dwac : gc.getOptimizeAppsWhitelist()) {
                    if (dwac.isCapabilityEnabled(capability))
                        return true;
                }
            }
            if (gc.getOptimizeDomainsWhitelist() != null) {
                for (DataWhitelistDomainConfig dwdc : gc.getOptimizeDomainsWhitelist()) {
                    if (dwdc.isCapabilityEnabled(capability))
                        return true;
                }
            }
        }
        return false;
    }

    public final boolean isCachingWhitelisted() {
        return hasWhitelistCapability(1);
    }

    public final boolean isCompressionWhitelisted() {
        return hasWhitelistCapability(2);
    }

    public final boolean isMaxCompressionWhitelisted() {
        return hasWhitelistCapability(4);
    }

    public final boolean isVideoThrottleWhitelisted() {
        return hasWhitelistCapability(12);
    }

    /**
     * Updates the app whitelist configuration
     */
    public void refreshAppWhitelist() {
        LOG.warn("Updating data whitelist apps");
        GlobalConfig gc = this.globalConfig;
        if (gc != null && gc.getOptimizeAppsWhitelist() != null) {
            // Each app entry is rebuilt in turn from its own app names.
            for (DataWhitelistAppConfig dwac : gc.getOptimizeAppsWhitelist()) {
                // An entry with a null app list is left untouched.
                if (dwac.getApps() != null) {
                    // A fresh set holds only the names that resolve; if none resolve, updateUids
                    // receives an empty set.
                    Set<Integer> updatedUids = new HashSet<Integer>();
                    for (String app : dwac.getApps()) {
                        // identify the uid
                        try {
                            int uid = this.uidResolver.resolveId(app);
                            updatedUids.add(uid);
                            if (LOG.isDebugEnabled()) LOG.debug("Adding app: " + app);
                        } catch (NotFoundException nfex) {
                            // don't throw if an app can't be found
                            continue;
                        }
                    }
                    // The set is handed over after every name of this entry has been tried.
                    dwac.updateUids(updatedUids);
                }
            }
        }
    }

    public void updateGlobalConfig(GlobalConfig config) {
        LOG.warn("Updating GlobalConfig");
        // The config is assigned before the refresh because refreshAppWhitelist reads
        // this.globalConfig. A null config makes the refresh do nothing.
        this.globalConfig = config;
        refreshAppWhitelist();
    }
}
