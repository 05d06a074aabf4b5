/*
 * Supplies Android network state to AbstractConnectionManager: the active connection type, its
 * name and security type, airplane mode, and whether the device counts as connected. The
 * constructor passes seven dependencies to the base class, stores its own four and then runs
 * initialize. initialize refreshes the base state, passes the current type info to the DCP
 * callbacks and registers this object with the VpnBase status notifier. updateGlobalVars extends
 * the base refresh by showing the active DCP proxy and passing the latest connection type info on.
 */
package app.vpn.control;

import android.content.Context;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.manager.EventBus;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.AgentSettings;
import app.api.SpeedEstimator;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.foreground.NetworkHelper;
import app.inject.FeatureManager;
import app.net.connection.DcpCallbacks;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.SecurityType;
import app.settings.ServerRegion;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import agent.console.MmcContext;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ConnectionDetailsManager extends AbstractConnectionManager {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ConnectionDetailsManager.class.getSimpleName());
    public final Context context;
    /**
     * Unlike the other fields, this one is not final; it receives the current connection type info
     * after each refresh.
     */
    public DcpCallbacks dcpNotificationState;
    public final DataCompressionProxyManager dcpManager;
    public final VpnBase statusNotifier;

    @Inject
    public ConnectionDetailsManager(Context context, ConnectionInfoManager cacheEngineContext,
                                    MmcContext serviceConfig, SettingsStore2 sharedPrefs, SpeedEstimator networkInfo, DcpCallbacks dcpNotificationState, ConnectionGate effectiveOptimizationLevel, DataCompressionProxyManager dcpManager, VpnBase statusNotifier, EventBus eventBus, AgentSettings settingsProvider) {
        super(cacheEngineContext, sharedPrefs, effectiveOptimizationLevel, serviceConfig, networkInfo, eventBus, settingsProvider);
        this.context = context;
        this.dcpNotificationState = dcpNotificationState;
        this.dcpManager = dcpManager;
        this.statusNotifier = statusNotifier;
        // Runs last, so dcpNotificationState and statusNotifier are already assigned when
        // initialize uses them.
        initialize();
    }

    @Override
    public boolean isConnected() {

        // The device counts as connected only when the inherited activeNetwork reports a
        // connection and the inherited captive flag is false.
        return activeNetwork.isConnected() && !captive;
    }

    @Override
    public ConnectionTypeInfo createNetworkState(boolean cursoryCheck) {
        final ConnectionType connectionType = NetworkHelper.getActiveConnectionType(context);
        // A one-element array serves as an out parameter: describeNetworkType can store the
        // security type in slot 0, which otherwise stays null.
        final SecurityType[] securityType = {null};
        String networkName = NetworkHelper.describeNetworkType(context, connectionType, securityType, cursoryCheck);
        boolean dataRestricted = isDataRestricted(connectionType);
        return new ConnectionTypeInfo(connectionType, networkName, securityType[0], dataRestricted);
    }

    @Override
    public Boolean isAirplaneMode() {
        return NetworkHelper.isAirplaneModeOn(context);
    }

    @Override
    public boolean updateGlobalVars() {
        // The base refresh runs first; its result gates the DCP toast and is returned unchanged.
        boolean ready = super.updateGlobalVars();
        if (ready && FeatureManager.isOptimizeEnabled(settings)) {
            // The proxy host and port are shown only when debug logging is on or the DCP server
            // region is not AUTO. A missing DCP config is logged, not thrown.
            if (logger.isDebugEnabled() || !settings.getStringValue(SettingKey.DCP_SERVER_REGION).equals(ServerRegion.AUTO.toString())) {
                try {
                    final DataCompressionProxyForwardingConfig cfg = dcpManager.getDcpConfig();
                    statusNotifier.showToast("DCP: " + cfg.getProxyHostname() + ":" + cfg.getProxyPort(), 1);
                } catch (NotFoundException e) {
                    logger.error(e.getMessage());
                }
            }
        }
        // Runs whether or not the refresh reported ready, so the DCP callbacks always get the
        // latest type info.
        dcpNotificationState.setListener(connectionManager.getCurrentTypeInfo());
        return ready;
    }

    public void initialize() {
        logger.info("conn details mgt init");
        refreshGlobalVars(true);
        dcpNotificationState.setListener(connectionManager.getCurrentTypeInfo());
        statusNotifier.setStatusSource(this);
    }

    public final boolean isDataRestricted(ConnectionType connectionType) {
        return NetworkHelper.isConnected(context, connectionType);
    }
}
