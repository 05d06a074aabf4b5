package app.cache.engine;

import com.velledex.agent.messaging.model.ConnectionType;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Watches the requests in flight on each network for load balancing (while enabled, new requests
 * move to cellular once too many are pending on Wi-Fi) and whether the Wi-Fi network sits behind a
 * captive portal.
 */
public class PortalMonitor {
    /** Pending Wi-Fi requests from which new ones go to cellular. */
    public static final int DEFAULT_THRESHOLD = 4;

    /** A snapshot of the pending requests. */
    public static class LoadState {
        public final int openPendingWifis;
        public final int threshold;

        public LoadState(int openPendingWifis, int threshold) {
            this.openPendingWifis = openPendingWifis;
            this.threshold = threshold;
        }

        /** True while the Wi-Fi requests in flight have reached the threshold. */
        public boolean isThresholdMode() {
            return openPendingWifis >= threshold;
        }

        public int getOpenPendingWifis() {
            return openPendingWifis;
        }

        /** How many Wi-Fi requests are pending beyond the threshold (0 below it). */
        public int getOverThreshold() {
            return Math.max(0, openPendingWifis - threshold);
        }
    }

    public final Map<Integer, ConnectionType> pending = new HashMap<>();
    public volatile boolean enabled;
    public volatile boolean captivePortal;
    public volatile int pollInterval;
    public int threshold = DEFAULT_THRESHOLD;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public boolean isCaptivePortal() {
        return captivePortal;
    }

    public void setCaptivePortal(boolean captivePortal) {
        this.captivePortal = captivePortal;
    }

    public synchronized void onRequestStarted(int socketId, ConnectionType connectionType, String hostname,
                                              InetSocketAddress to) {
        pending.put(socketId, connectionType);
    }

    public synchronized void onResponseComplete(Integer socketId) {
        pending.remove(socketId);
    }

    public synchronized LoadState getState() {
        int wifi = 0;
        for (ConnectionType type : pending.values()) {
            if (type == ConnectionType.WIFI) {
                wifi++;
            }
        }
        return new LoadState(wifi, threshold);
    }

    /**
     * Wi-Fi unless it is missing or has reached the threshold while cellular is there; cellular
     * when only cellular is connected.
     */
    public ConnectionType selectConnectionType(boolean wifiConnected, boolean cellularConnected) {
        if (!wifiConnected) {
            return cellularConnected ? ConnectionType.CELLULAR : ConnectionType.WIFI;
        }
        if (cellularConnected && getState().isThresholdMode()) {
            return ConnectionType.CELLULAR;
        }
        return ConnectionType.WIFI;
    }
}
