/*
 * Keeps one ForwarderRegistry per outside protocol in a concurrent map and fans calls out to them.
 * Registration is synchronized, while lookups, config and routing updates, and shutdown iterate
 * the map directly. Session byte and duration queries return 0 unless ZTNA is active; otherwise
 * they read stored settings on the Apple UI platform and ask the matching registry elsewhere.
 * Destination lookups try each registry in turn and return the first forwarder found. stopAll
 * stops and removes every entry, which leaves the map empty.
 */
package net.jalreria.socket;

import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.common.config.MoboConfigBase;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.lookup.VpnController;
import app.billing.product.DeviceInfo;
import app.capture.CaptureHandler;
import app.inject.FeatureManager;
import app.net.connection.DcpRequestRouter;
import app.net.connection.ForwarderRegistry;
import app.net.connection.TrafficForwarder;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.outside.OpenVpnOutsideProtocol;
import net.melroro.SocketManager;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

public class OutsideProtocolManager {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(OutsideProtocolManager.class.getSimpleName());
    public final SettingsStore2 sessionStats;
    public final FeatureManager config;
    /**
     * ConcurrentHashMap lets lookups and stopAll iterate while registration runs. Its iteration
     * order is unspecified, so lookups do not follow insertion order.
     */
    public final Map<OutsideProtocolConfig.OutsideProtocol, ForwarderRegistry> contexts = new ConcurrentHashMap<>();

    public OutsideProtocolManager(final SettingsStore2 sessionStats, final FeatureManager config) {
        this.sessionStats = sessionStats;
        this.config = config;
    }

    public synchronized void addContext(final OutsideProtocolConfig.OutsideProtocol protocol, final ForwarderRegistry opc) {
        // Registering a protocol twice fails this assertion; createAndAddContext checks for an
        // existing entry first and returns early.
        Asserts.assertCondition(!contexts.containsKey(protocol));
        contexts.put(protocol, opc);
    }

    public synchronized void createAndAddContext(final OutsideProtocolConfig.OutsideProtocol protocol, final CaptureHandler handler, final CryptoHelperAPI crypto, final VpnController controller, final DeviceInfo deviceInfo) {
        ForwarderRegistry opc = contexts.get(protocol);
        // A repeat call for a protocol that is already registered is a logged no-op.
        if (opc != null) {
            logger.info("Outside protocol {} already added", protocol);
            return;
        }
        switch (protocol) {
            case OPENVPN:
                // addContext is also synchronized on this manager; Java monitors are reentrant, so
                // the nested call does not block.
                addContext(OutsideProtocolConfig.OutsideProtocol.OPENVPN, new OpenVpnOutsideProtocol(crypto, handler, controller, deviceInfo, sessionStats, config));
                break;
            // Only OPENVPN gets a context; any other protocol is silently left unregistered.
            default:
                break;
        }
    }

    public long getSessionBytes(final OutsideProtocolConfig.OutsideProtocol type) {
        long sessionBytes = 0L;
        if (!config.isZtnaActive()) {
            logger.debug("ZTNA is not enabled, returning 0 bytes for session");
            return sessionBytes;
        }
        if (Platform.isAppleUI()) {
            // The Apple UI path reads the value from sessionStats instead of from any registry.
            sessionBytes = sessionStats.getLongValue(SettingKey.OUTSIDEPROTOCOL_BYTES);
        } else if (Platform.isPacketTunnel() && contexts.size() == 0) {
            logger.debug( "getCurrentSessionBytes opcManagers is empty.");
        } else {
            ForwarderRegistry context = contexts.get(type);
            if (context == null) {
                // A missing registry for this type is logged as an error, and 0 is returned.
                logger.error("No OPC manager for {}", type);
            } else {
                sessionBytes = context.getBytesTransferred();
            }
        }
        return sessionBytes;
    }

    public long getSessionDuration(final OutsideProtocolConfig.OutsideProtocol type) {
        long duration = 0L;
        if (!config.isZtnaActive()) {
            logger.debug("ZTNA is not enabled, returning 0 duration for session");
            return duration;
        }
        if (Platform.isAppleUI()) {
            // Uses the same platform branching as getSessionBytes, with the duration setting and
            // getUptime in place of the byte count.
            duration = sessionStats.getLongValue(SettingKey.OUTSIDEPROTOCOL_SESSION_DURATION);
        } else if (Platform.isPacketTunnel() && contexts.size() == 0) {
            logger.debug("getCurrentSessionDuration opcManagers is empty.");
        } else {
            ForwarderRegistry context = contexts.get(type);
            if (context == null) {
                logger.error("No OPC manager for {}", type);
            } else {
                duration = context.getUptime();
            }
        }
        return duration;
    }

    public TrafficForwarder findContextByDestination(final String hostOrIP, final CaptureRuleConfig.ForwardMode mode) throws NotFoundException {
        for (ForwarderRegistry context : contexts.values()) {
            try {
                // A null hostOrIP skips every registry and falls through to the NotFoundException.
                if (hostOrIP != null) {
                    return context.getForwarder(hostOrIP, mode);
                }
            } catch (NotFoundException e) { }
        }
        throw new NotFoundException("No OutsideProtocolContext for request/destination");
    }

    public TrafficForwarder findContextByAddress(final InetAddress dst, final int port, final CaptureRuleConfig.ForwardMode mode) throws NotFoundException {
        for (ForwarderRegistry context : contexts.values()) {
            try {
                // Returns the result from the first registry that resolves dst and port.
                return context.getForwarderFor(dst, port, mode);
            } catch (NotFoundException e) { }
        }
        throw new NotFoundException("No OutsideProtocolContext for request/destination");
    }

    public void onConfigChanged(final MoboConfigBase config) {
        logger.warn("{} changed", config.getClass().getSimpleName());
        for (ForwarderRegistry context : contexts.values()) {
            context.configure(config);
        }
    }

    public void onRoutingUpdate(final DcpRequestRouter requestRouter, final SocketManager socketServer) {
        for (ForwarderRegistry context : contexts.values()) {
            context.setHandler(requestRouter, socketServer);
        }
    }

    public void stopAll() {
        Iterator<Map.Entry<OutsideProtocolConfig.OutsideProtocol, ForwarderRegistry>> iter = contexts.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<OutsideProtocolConfig.OutsideProtocol, ForwarderRegistry> e = iter.next();
            logger.warn("Stopping OPC: {} {}", e.getKey(), e.getValue());
            e.getValue().stop();
            // Removing through the iterator after stop empties the map, so a later
            // createAndAddContext can register the protocol again.
            iter.remove();
        }
    }

    /**
     * Returns true as soon as any registry reports enabled, and false for an empty map.
     */
    public boolean hasActiveContext() {
        for (ForwarderRegistry context : contexts.values()) {
            if (context.isEnabled()) {
                return true;
            }
        }
        return false;
    }
}
