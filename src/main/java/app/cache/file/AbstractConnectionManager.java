package app.cache.file;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.manager.EventBus;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import agent.console.MmcContext;
import app.api.AgentSettings;
import app.api.SpeedEstimator;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeHolder;
import app.settings.ConnectionTypeInfo;
import app.settings.SettingsStore2;
import app.settings.SettingKey;
import app.settings.WifiSecurityHelper;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Tracks the active network connection and notifies listeners when it changes.
 */
public abstract class AbstractConnectionManager implements ConnectionMonitor {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(AbstractConnectionManager.class.getSimpleName());

    public ConnectionInfoManager connectionManager;
    public SettingsStore2 settings;
    public ConnectionGate optimizationLevel;
    public AgentSettings ssidPrefs;

    public boolean wasCaptive;
    public volatile ConnectionTypeInfo activeNetwork = new ConnectionTypeInfo();
    public volatile ConnectionTypeInfo previousNetwork = new ConnectionTypeInfo();
    public volatile boolean captive = false;

    public final Object stateLock = new Object();
    public final Set<SimpleCallbackAPI<ConnectionType>> callbacks = new HashSet<>();

    public MmcContext networkStore;
    public SpeedEstimator connectionInfoProvider;
    public final EventBus eventBus;

    public AbstractConnectionManager(ConnectionInfoManager connectionManager,
                                     SettingsStore2 settings,
                                     ConnectionGate optimizationLevel,
                                     MmcContext networkStore,
                                     SpeedEstimator connectionInfoProvider,
                                     EventBus eventBus,
                                     AgentSettings ssidPrefs) {

        LOG.info("new conn details mgt");
        this.connectionManager = connectionManager;
        this.settings = settings;
        this.optimizationLevel = optimizationLevel;
        this.networkStore = networkStore;
        this.connectionInfoProvider = connectionInfoProvider;
        this.eventBus = eventBus;
        this. ssidPrefs = ssidPrefs;
    }

    @Override
    public boolean isConnected() {
        return activeNetwork.isConnected();
    }

    /**
     * Return active network state.
     * @return active network state.
     */
    @Override
    public ConnectionTypeInfo getNetworkState() {
        return activeNetwork;
    }

    /**
     * Add callback for connection type change.
     * @param callback Called when connection type changes.
     */
    @Override
    public void addListener(SimpleCallbackAPI<ConnectionType> callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeListener(SimpleCallbackAPI<ConnectionType> callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Return the name of the active network.
     * @return Name of the active network.
     */
    public String getActiveNetworkId() {
        return activeNetwork.getSubType();
    }

    @Override
    @Deprecated
    public ConnectionType getConnectionType() {
        return activeNetwork.getType();
    }

    /**
     * Indicate if a captive network. A captive network is a Wi-Fi network that is not connected
     * to the Internet and thus must be logged into prior to using the Internet.
     * @return True if situation is detected as captive.
     */
    public boolean isCaptive() {
        return captive;
    }

    public final void handleConnectionChange(final Object changeInfo) {
        final String ssid = WifiSecurityHelper.nullToEmpty(ssidPrefs.getCurrentSsid());
        final boolean refreshWifis = ssidPrefs.isNewWifiSession(ssid);

        // The stack trace is built only when debug logging is on, because creating and formatting
        // an exception on every change is costly.
        LOG.debug("onConnectionChange refreshWifis: {} ssid={} changeInfo={} {}", refreshWifis, ssid, changeInfo,
                LOG.isDebugEnabled() ? Log.getStackTraceString(new Exception()) : null);
        applyConnectionState(refreshWifis);
    }

    /**
     * Recomputes the network state and, when it differs from the previous one, notifies listeners
     * outside the state lock.
     */
    public final void applyConnectionState(boolean refreshWifis) {

        boolean callbacksGoAhead = false;

        synchronized (stateLock) {
            LOG.info("onConnectionChange entered: prev={} current={}", previousNetwork, activeNetwork);

            // Save the previous state.
            previousNetwork = activeNetwork;

            ConnectionTypeInfo current;

            current = createNetworkState(refreshWifis);

            // A state that is neither NONE nor connected is a transition in progress; keeping the
            // old active network avoids reporting a half-formed connection.
            if ((current.getType() == ConnectionType.NONE) || current.isConnected()) {
                activeNetwork = current;
                LOG.debug("Active network: {} isAirplaneMode={}", activeNetwork, isAirplaneMode());
            } else {
                LOG.warn("Active network not yet connected, ignoring: type={} connected={}", current.getType(), current.isConnected());
            }

            if (!activeNetwork.equals(previousNetwork)) {
                // New connection
                callbacksGoAhead = true;
                LOG.warn("Connection change: {}->{} previous={} current={}",
                        previousNetwork.getType(), activeNetwork.getType(), previousNetwork, activeNetwork);

                // Any real change clears the current captive flag; wasCaptive is handled
                // separately below.
                captive = false;

                // Moving from cellular to Wi-Fi keeps wasCaptive so a captive state seen earlier
                // survives the hand-off.
                if (previousNetwork.isCellularConnected() && activeNetwork.isWifiConnected()) {
                    LOG.warn("Do not reset wasCaptive from CELL to WIFI: {}", wasCaptive);
                } else {
                    final String ssid = WifiSecurityHelper.nullToEmpty(ssidPrefs.getCurrentSsid());
                    if (ssidPrefs.isNewWifiSession(ssid)) {
                        LOG.debug("reset wasCaptive");
                        wasCaptive = false;
                    } else {
                        LOG.warn("Do not reset wasCaptive !newWifiSession: {} wasCaptive: {}", ssid, wasCaptive);
                    }
                }
            }

            // Runs on every call, not only on change, so the connection info manager stays in step
            // with activeNetwork.
            updateGlobalVars();
        }

        // Callbacks run after stateLock is released, so a listener that calls back into this class
        // cannot deadlock on it; activeNetwork may have changed again by then.
        if (callbacksGoAhead) {
            connectionInfoProvider.clear();

            if (!Platform.isJ2Objc()) {
                LOG.warn("On connection change, setting vpn revoked to FALSE");
                settings.setBooleanValue(SettingKey.VPN_REVOKED, false);
            }

            eventBus.post(new ConnectionTypeHolder(activeNetwork.getType()));
            // Iterating a copy taken under the callbacks lock lets a listener add or remove a
            // listener from its callback without altering the set mid-loop.
            Set<SimpleCallbackAPI<ConnectionType>> snapshot;
            synchronized (callbacks) {
                snapshot = new HashSet<>(callbacks);
            }
            for (SimpleCallbackAPI<ConnectionType> callback : snapshot) {
                callback.callback(activeNetwork.getType());
            }
        }
    }

    public void forceUpdate(boolean refreshWifis) {
        applyConnectionState(refreshWifis);
    }

    /**
     * wasCaptive latches to true once captive is seen and is cleared only by applyConnectionState.
     */
    public void setCaptive(boolean captive) {
        if (this.captive != captive) {
            LOG.warn("captive changed {}->{}: {}:", this.captive, captive, activeNetwork);
            this.captive = captive;
        }
        if (captive && !wasCaptive) {
            LOG.warn("now captive: {}", activeNetwork);
            wasCaptive = true;
        }
    }

    /**
     * Pushes the active network state to the connection info manager.
     * @return True if the stored connection type info changed, false otherwise.
     */
    public boolean updateGlobalVars()
    {
        boolean y;

        LOG.debug("setGlobalVars - connectionType={}, effectiveOptimizationLevel={}", activeNetwork, optimizationLevel);

        if (activeNetwork != null) {
            networkStore.setContext(activeNetwork);
            y = connectionManager.setConnectionTypeInfo(activeNetwork.getType(),
                    activeNetwork.getSubType(),
                    activeNetwork.getSecurityType(),
                    settings,
                    optimizationLevel);
        } else {
            y = false;
        }
        return y;
    }

    /**
     * Refresh the connection status.
     * @param refreshWifis Request refresh of WiFi connections.
     * @return Return a result of updating global state.
     */
    public boolean refreshGlobalVars(boolean refreshWifis) {
        if (refreshWifis) {
            activeNetwork = createNetworkState(true);
        }
        return updateGlobalVars();
    }

    /**
     * Indicate if a captive state was seen since the last reset.
     * @return True if the network was captive, false otherwise.
     */
    public boolean isWasCaptive() {
        return wasCaptive;
    }

    /**
     * Return the network state;
     * @param updateWifi Update the WiFi.
     * @return The network state.
     */
    public abstract ConnectionTypeInfo createNetworkState(boolean updateWifi);

    /**
     * Indicate if is device in airplane mode.
     * @return True if device is in airplane mode.
     */
    public abstract Boolean isAirplaneMode();
}
