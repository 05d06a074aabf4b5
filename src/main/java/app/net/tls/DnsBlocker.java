/*
 * Decides whether a proxied HTTP exchange or a raw packet looks blocked and raises a rate-limited
 * user notification when it does. All state is static and shared: the lazily loaded block config
 * and safe-DNS flag (dropped by reset), the features already notified (dropped by clearNotified)
 * and the time of the last notification. Both check methods first obtain the config through
 * getBlockConfig and report through notifyBlocked, which hands off to sendBlockNotification with
 * the block screen's deep link.
 */
package app.net.tls;

import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Constants;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.vpn.control.VpnBase;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class DnsBlocker {

    public static final Logger log = MoboLogger.INSTANCE.getLogger(DnsBlocker.class.getSimpleName());

    /**
     * Null until first loaded; if safe DNS is on but no config matches the level, it stays null
     * and every call looks it up again.
     */
    public static volatile DnsProtocolConfig.BlockDetectionConfig blockConfig;

    /**
     * Boxed so that null means not yet read; once set, a change to the setting is seen only after
     * reset.
     */
    public static Boolean useSafeDns;

    /**
     * Each feature is notified at most once until clearNotified empties this set.
     */
    public static final Set<String> notifiedHosts = new HashSet<>();

    /**
     * Epoch milliseconds of the last posted notification; it starts at 0, so the first
     * notification passes the interval check.
     */
    public static long lastNotifiedTime;

    /**
     * The response-based check runs only when the config lists no server CIDRs or the remote
     * address is a proxy bypass address. The SIMULATE_DNS_BLOCKING setting forces a blocked result
     * even when that check did not run, but only while a config exists.
     */
    public static boolean isBlockedConnection(final String feature,
                                              final InetSocketAddress remoteAddr,
                                              final HttpRequest2 request,
                                              final HttpResponse response,
                                              final String logFeature,
                                              final String originId,
                                              final DataCompressionProxyForwardingConfig fwdConfig,
                                              final SettingsStore2 settingsStore,
                                              final VpnBase vpnBase) {
        boolean blocked = false;
        final DnsProtocolConfig.BlockDetectionConfig config = getBlockConfig(settingsStore);
        if (config != null) {
            // Passed as a one-element array so that isBlocked can change it; a notification is
            // sent only if it is still true afterwards.
            final boolean[] enableNotification = new boolean[]{true};
            if ((config.getServerCidrs() == null)
                    || ((fwdConfig != null) && fwdConfig.isProxyBypassAddress(remoteAddr.getAddress()))) {
                log.debug("Block check matches proxy: {} {}", feature, remoteAddr);
                if (config.isBlocked(response, request, enableNotification)) {
                    blocked = true;
                }
            }
            if (blocked || settingsStore.getBooleanValue(SettingKey.SIMULATE_DNS_BLOCKING)) {
                log.warn("Blocked: {} {}/{}", feature, logFeature, originId);
                if (enableNotification[0]) {
                    notifyBlocked(feature, config, logFeature, originId, vpnBase);
                }
                blocked = true;
            }
        }
        return blocked;
    }

    public static boolean isBlockedPacket(final String feature,
                                          final InetSocketAddress remoteAddr,
                                          final ByteBuffer byteBuffer,
                                          final int flags,
                                          final String logFeature,
                                          final String originId,
                                          final boolean compressed,
                                          final SettingsStore2 settingsStore,
                                          final VpnBase vpnBase) {
        boolean blocked = false;
        final DnsProtocolConfig.BlockDetectionConfig config = getBlockConfig(settingsStore);
        // Unlike the connection check, a blocked packet always leads to notifyBlocked, with
        // sendBlockNotification still applying its own skip rules.
        if ((config != null) && ((config.isBlocked(remoteAddr, byteBuffer, flags, compressed))
                || settingsStore.getBooleanValue(SettingKey.SIMULATE_DNS_BLOCKING))) {
            blocked = true;
            log.info("Blocked: {} {}/{}", feature, logFeature, originId);
            notifyBlocked(feature, config, logFeature, originId, vpnBase);
        }
        return blocked;
    }

    /**
     * Reads DNS_USE_SAFE_DNS only once, then fetches the global config for the current
     * DNS_SAFE_DNS_LEVEL while nothing is cached; it returns null whenever safe DNS is off.
     */
    public static DnsProtocolConfig.BlockDetectionConfig getBlockConfig(final SettingsStore2 settingsStore) {
        if (useSafeDns == null) {
            useSafeDns = settingsStore.getBooleanValue(SettingKey.DNS_USE_SAFE_DNS);
        }
        if ((blockConfig == null) && useSafeDns.booleanValue()) {
            blockConfig = MoboConfigInstance.get().getGlobal().getDns()
                    .getBlockConfigOrNull(settingsStore.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL));
        }
        return blockConfig;
    }

    public static void clearNotified() {
        notifiedHosts.clear();
    }

    /**
     * Makes the next getBlockConfig read both settings again.
     */
    public static void reset() {
        useSafeDns = null;
        blockConfig = null;
    }

    public static void notifyBlocked(final String feature,
                                     final DnsProtocolConfig.BlockDetectionConfig config,
                                     final String logFeature,
                                     final String originId,
                                     final VpnBase vpnBase) {
        sendBlockNotification(feature,config, logFeature, originId,
                Constants.getFeatureScreenDeepLink(Feature.BLOCK), vpnBase);
    }


    /**
     * Skips when the feature was notified before or the config's minimum interval has not passed.
     * For example, with an interval of 60000 and a last notification at 1000, a call at 30000 is
     * skipped because 29000 < 60000. Otherwise it records the feature and the time before posting
     * and returns true.
     */
    public static boolean sendBlockNotification(final String feature,
                                                final DnsProtocolConfig.BlockDetectionConfig config,
                                                final String logFeature,
                                                final String originId,
                                                final String nextActionId,
                                                final VpnBase vpnBase) {
        final long now = System.currentTimeMillis();
        boolean notified = false;
        String shownFeature = logFeature;
        if (notifiedHosts.contains(feature)) {
            log.warn("Skipping blocked notification: {} previously blocked", feature);
        } else if (now - lastNotifiedTime < config.getMinNotificationInterval()) {
            log.warn("Skipping blocked notification: {} {}<{}", feature, now - lastNotifiedTime,
                    config.getMinNotificationInterval());
        } else {
            notifiedHosts.add(feature);
            lastNotifiedTime = now;
            notified = true;
            String text = LocalizedTextConfig.get(config.getNotifText());
            // Fits the domain, and possibly the logFeature, into about 80 characters. For example,
            // with 30 characters of text, logFeature "checkout" and a 20-character domain, the id
            // limit is max(30, 80-20-30+2) = 32, which keeps "checkout", and the domain may use
            // 80-8-30-3 = 39 characters.
            if (text.contains("%s")) {
                final String domain = UrlUtils.baseDomain(feature);
                final String truncated;
                // host and id is feature %s length is 80, id is truncated first
                if ((logFeature == null) || ((originId != null) && config.isHostnameForStatsource(originId))) {
                    truncated = StringUtils.truncateMiddle(domain, 80 - text.length(), 3);
                } else {
                    final String truncatedId =
                            StringUtils.truncate(logFeature, Math.max(30, 80 - Math.min(domain.length(), 50) - text.length() + 2));
                    shownFeature = truncatedId;
                    truncated = String.format("%s: %s",
                            truncatedId, StringUtils.truncateMiddle(domain, 80 - truncatedId.length() - text.length() - 3, 3));
                }
                text = String.format(text, truncated);
            }
            log.warn("Block notified: {} {}/{}", feature, shownFeature, originId);


            String title = LocalizedTextConfig.get(config.getNotifTitle());
            // An empty title is turned into null, so the notification is posted without one.
            if (title != null && title.length() == 0) {
                title = null;
            }
            vpnBase.postNotificationWithLink(14,
                    title, text, true, true, false, nextActionId);
        }
        return notified;
    }
}
