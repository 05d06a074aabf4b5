/*
 * Chooses the bitrate limit for one connection at a time. selectConfig clears the per-connection
 * state and checks that throttling applies on the current network. It then walks the configured
 * entries in order and turns each into flag bits with computeFlags: the first direct match becomes
 * activeConfig, and configs that depend on the response content type go into pendingConfigs. Once
 * the content type is known, matchContentType either picks a pending config or drops an active one
 * that excludes that type; getRateLimit turns the active kbps into bytes per second.
 */
package app.net.connection;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DomainMatcherConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.api.EffectiveBitrateConfig;
import app.api.SystemStatsTracker;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * 1. 管理 {@link #activeConfig},当 URL 匹配时会使用对应带宽限制
 * 2. 所有与带宽限制相关操作
 */
public class ThrottleManager {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ThrottleManager.class.getName());
    /**
     * Bits of the flag word built by computeFlags; each has*Flag helper tests one of them.
     */
    private static final int THROTTLE_FLAG = 1;
    private static final int DOMAIN_FLAG = 1 << 1;
    private static final int CONTENT_TYPE_FLAG = 1 << 2;
    private static final int CONCRETE_FLAG = 1 << 3;
    // 等待 content-type 判断的配置
    public final List<EffectiveBitrateConfig> pendingConfigs = new ArrayList<>();
    // 当前活动的限速配置
    public EffectiveBitrateConfig activeConfig;
    public final SystemStatsTracker configProvider;
    public final ProxyController context;
    /**
     * Optional override; when it is null, getConnectionType uses the controller's current type.
     */
    public ConnectionType connectionType;
    public final SettingsStore2 prefs;
    public final ConnectionManager networkInfo;
    // 记录当前请求使用的 uid 和 hostname
    public int uid;
    public String hostname;
    public AtomicBoolean infoLogged = new AtomicBoolean(false);

    public ThrottleManager(final ProxyController context, SystemStatsTracker configProvider, ConnectionManager networkInfo) {
        this.context = context;
        prefs = context.getSettings();
        this.configProvider = configProvider;
        this.networkInfo = networkInfo;
    }

    /**
     * Requires activeConfig to be set. A non-empty override setting replaces the config value, so
     * config 800 with override "400" gives 400. An override that doesn't parse is logged, removed
     * from settings, and the config value is used.
     */
    public int getMaxKbps() {
        int kbps = activeConfig.getMaxKbps();
        String maxKbpsOverrideStr = prefs.getStringValue(SettingKey.THROTTLING_MAX_KBPS_OVERRIDE);
        if (!maxKbpsOverrideStr.isEmpty()) {
            try {
                int maxKbpsOverride = Integer.parseInt(maxKbpsOverrideStr);
                kbps = maxKbpsOverride;
            } catch (NumberFormatException e) {
                LOG.warn("Invalid max Kbps override, clearing");
                prefs.clearKey(SettingKey.THROTTLING_MAX_KBPS_OVERRIDE);
            }
        }

        return kbps;
    }

    public boolean isThrottleActive() {
        return context.getConnectionGate().isVideoThrottleCapable() && activeConfig != null;
    }

    /**
     * 更新 {@link #activeConfig}
     */
    public void selectConfig(final int uid, final String hostName, final boolean isTunnelTraffic) {
        resetState(uid, hostName);

        // 判断是否启动限速
        if(networkInfo == null || (!networkInfo.isTypeEnabled(ConnectionType.CELLULAR) && !context.getConnectionGate().isVideoThrottlingEnabledFor(context.getConnectionType()))) {
            LOG.info("Not throttling: capable={} uid={} hostname={} isTunnel={} conntype={} cell={}",
                    context.getConnectionGate().isVideoThrottleCapable(), uid, hostName, isTunnelTraffic, context.getConnectionType(),
                    networkInfo == null ? "<unknown>" : networkInfo.isTypeEnabled(ConnectionType.CELLULAR));
            return;
        }

        final List<EffectiveBitrateConfig> configs = configProvider.getEntries();
        // The loop breaks at the first config that becomes active, so earlier entries win; configs
        // added to pending before that point stay there.
        for (int i = 0, size = configs.size(); i < size; i++) {
            final EffectiveBitrateConfig config = configs.get(i);

            // 是否内容匹配（包，content-type，host）
            int flags = computeFlags(config, uid, hostName, isTunnelTraffic);
            boolean shouldThrottle = hasThrottleFlag(flags);
            boolean isHost = hasDomainFlag(flags);
            boolean hasDomain = config.getThrottledDomains().length != 0;
            // This case is a uid match (flag 1) on a config whose domain list did not match the
            // host; computeFlags returned before adding domain or content-type bits, so the config
            // is skipped.
            if (shouldThrottle && !isHost && hasDomain) {
                // ignore
            } else {
                // 需要限速（同时自身使用 uid）
                if (shouldThrottle && !hasHostFlag(flags)) {
                    if (activeConfig == null) {
                        activeConfig = config;
                        break;
                    }
                } else if (hasHostFlag(flags)) {
                    // 该 host 被排除，不限速
                } else if (isHost) {
                    if (activeConfig == null) {
                        activeConfig = config;
                        break;
                    }
                } else {
                    // 待 content-type 匹配
                    if (activeConfig == null && hasDelayFlag(flags)) {
                        pendingConfigs.add(config);
                    }
                }
            }
        }
    }

    public ConnectionType getConnectionType() {
        return this.connectionType==null ? context.getConnectionType() : this.connectionType;
    }

    /**
     * Example: 800 kbps gives 800 * 1000 / 8 = 100000 bytes per second. The result is 0 when there
     * is no active config or when throttling is disabled for the effective connection type.
     */
    public int getRateLimit() {
        int ret = 0;
        if (activeConfig != null) {
            ConnectionType connectionType = getConnectionType();

            // 这里获取带宽限制
            if (context.getConnectionGate().isVideoThrottlingEnabledFor(connectionType))
                ret = getMaxKbps() * 1000 / 8;
        }

        if (!infoLogged.getAndSet(true)) {
            //only log the first time it is processed
            LOG.info("Connection {}: uid={} host={} level={} connection={} active={}",
                    ret>0 ? "throttled" :"unthrottled",
                    uid, hostname, context.getConnectionGate().getOptimizationLevel(), connectionType, context.getConnectionType());
        }

        return ret;
    }

    public int[] getLevels() {
        return activeConfig.getUids();
    }

    /**
     * 判断配置文件中是否有配置 host 限速
     */
    public boolean matchesDomain(final String host) {
        // Checks every config's throttled domains, whatever the uid or activeConfig, and returns
        // true on the first match.
        List<EffectiveBitrateConfig> configs = configProvider.getEntries();
        for (int i = 0, size = configs.size(); i < size; i++) {
            EffectiveBitrateConfig config = configs.get(i);
            DomainMatcherConfig[] throttledDomains = config.getThrottledDomains();
            if (throttledDomains.length > 0) {
                for (DomainMatcherConfig domainMatcherConfig : throttledDomains) {
                    if (domainMatcherConfig.matches(host))
                        return true;
                }
            }
        }
        return false;
    }

    /*
     * throttledOptions 1: 包（uid）匹配
     *                  2: host 匹配
     *                  4: content-type 匹配
     *                  8: host 被排除
     */
    public int computeFlags(final EffectiveBitrateConfig config, final int uid, final String hostName,
                             final boolean isTunnelTraffic) {
        // Example: config uid 10123 with the host excluded and no domains or content types, called
        // for uid 10123, gives 1 | 8 = 9, which selectConfig treats as excluded.
        int ret = 0;

        if (config.getUid() != null) {
            // 检查配置的包是否和当前包名一致,一致则将 ret 的第一位置为 1
            if (config.getUid() != uid) {
                return 0;
            }

            // Uid -2 matches without setting the throttle bit, so such a config can only become
            // active through a domain match or a content type.
            if (uid != -2) {
                ret |= THROTTLE_FLAG;
            }
        }

        // host 被排除时设置标记位
        if (config.isDomainExcluded(hostName)) {
            ret |= CONCRETE_FLAG;
        }

        DomainMatcherConfig[] domains = config.getThrottledDomains();
        if (domains.length > 0) {
            boolean isDomainFlag = false;
            // A null host never matches, so a config with domains returns early without domain or
            // content-type bits.
            if (hostName != null) {
                for (DomainMatcherConfig domainMatcherConfig : domains) {
                    if (domainMatcherConfig.matches(hostName)) {
                        isDomainFlag = true;
                        break;
                    }
                }
            }

            if (isDomainFlag) {
                ret |= DOMAIN_FLAG;
            } else {
                // throttle only by domain if not matched
                return ret;
            }
        }

        // 是否基于 content-type 限速
        final boolean contentTypeBasedThrottling = !config.getThrottledContentTypes().isEmpty();

        // 基于 content-type 限速并且当前请求为 tunnel 流量，直接返回
        if (isTunnelTraffic && contentTypeBasedThrottling) {
            // 不可延迟 tunnel traffic
            return ret;
        }

        // 设置 content-type 限速标记位
        if (contentTypeBasedThrottling) {
            ret |= CONTENT_TYPE_FLAG; // delay
        }
        return ret;
    }

    public final void resetState(int uid, String hostName) {
        pendingConfigs.clear();
        activeConfig = null;
        this.uid = uid;
        this.hostname = hostName;
        infoLogged.set(false);
    }

    public void setConnectionType(ConnectionType connType) {
        connectionType = connType;
    }

    public boolean hasThrottleFlag(final int flags) {
        return (flags & ThrottleManager.THROTTLE_FLAG) == ThrottleManager.THROTTLE_FLAG;
    }

    public boolean hasDelayFlag(final int flags) {
        return (flags & ThrottleManager.CONTENT_TYPE_FLAG) == ThrottleManager.CONTENT_TYPE_FLAG;
    }

    public boolean hasDomainFlag(final int flags) {
        return (flags & ThrottleManager.DOMAIN_FLAG) == ThrottleManager.DOMAIN_FLAG;
    }

    public boolean hasHostFlag(final int flags) {
        return (flags & ThrottleManager.CONCRETE_FLAG) == ThrottleManager.CONCRETE_FLAG;
    }

    /**
     * True while the choice still waits on the content type: there are candidates and none has
     * been picked.
     */
    public boolean hasPending() {
        return !pendingConfigs.isEmpty() && activeConfig == null;
    }

    /**
     * 判断 content-type 是否需要限速
     */
    public boolean matchContentType(final String contentType) {
        // Returns true whenever the choice changes, both when an excluded type drops the active
        // config and when a pending config is picked.
        if (activeConfig != null && activeConfig.isContentTypeExcluded(contentType)) {
            //optimization; contentType excluded, stop checking now
            LOG.warn("Config match for content type {}", contentType);
            activeConfig = null;
            return true;
        } else if (activeConfig == null) { //only check other configs if no active config set (ambiguous)
            // pendingConfigs is not cleared after a match, so if an exclusion later clears
            // activeConfig, hasPending can turn true again with the same list.
            for (int i = 0, size = pendingConfigs.size(); i < size; i++) {
                EffectiveBitrateConfig pendingConfig = pendingConfigs.get(i);
                if (pendingConfig.isContentTypeThrottled(contentType)) {
                    LOG.warn("Config match for content type {}", contentType);
                    activeConfig = pendingConfig;
                    return true;
                }
            }
        }
        return false;
    }
}
