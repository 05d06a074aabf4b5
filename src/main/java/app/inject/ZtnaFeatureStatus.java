package app.inject;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import app.account.lookup.VpnController;
import app.api.ConnectionSettings;
import app.api.OutsideConnectionSettings;
import app.billing2.BaseFeatureStatus;
import app.billing2.OutsideProtocolStatusApi;
import app.cache.file.ConnectionMonitor;
import app.settings.Feature;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;

/**
 * Status of the ZTNA feature: the outside-protocol session state that the engine pushes through
 * the OutsideConnectionSettings setters, handed on to this status's own listeners on every change.
 */
public class ZtnaFeatureStatus extends BaseFeatureStatus implements OutsideProtocolStatusApi {

    public boolean vpnEnabled;
    public String serverHost;
    public boolean secureMode;
    public String accountToken;
    public boolean roamingAllowed;
    public boolean retryPending;
    public OutsideProtocolConfig.OutsideProtocol outsideProtocol;
    public long lastUpdateTime;
    /** When the current session became valid, 0 while there is none. */
    public long sessionStart;

    public ZtnaFeatureStatus(FeatureManager featureManager, VpnController vpnController,
            SettingsStore2 settingsStore, ConnectionMonitor connectionMonitor, VpnBase vpnBase) {
        super(Feature.ZTNA, featureManager, vpnController, settingsStore, connectionMonitor, vpnBase);
        // The session layer reports to, and reads the session state from, this status.
        vpnController.startSession(this, this);
    }

    public final java.util.List<OutsideConnectionSettings> outsideListeners() {
        java.util.List<OutsideConnectionSettings> result = new java.util.ArrayList<>();
        for (ConnectionSettings listener : snapshotListeners()) {
            if (listener instanceof OutsideConnectionSettings) {
                result.add((OutsideConnectionSettings) listener);
            }
        }
        return result;
    }

    public final void touch() {
        lastUpdateTime = System.currentTimeMillis();
    }

    //////// OutsideConnectionSettings

    @Override
    public void setVpnEnabled(boolean enabled) {
        if (vpnEnabled != enabled) {
            vpnEnabled = enabled;
            touch();
            for (OutsideConnectionSettings l : outsideListeners()) l.setVpnEnabled(enabled);
        }
    }

    @Override
    public void setServerHost(String host) {
        if (!(serverHost == null ? host == null : serverHost.equals(host))) {
            serverHost = host;
            touch();
            for (OutsideConnectionSettings l : outsideListeners()) l.setServerHost(host);
        }
    }

    @Override
    public void setSecureMode(boolean secure) {
        if (secureMode != secure) {
            secureMode = secure;
            sessionStart = secure ? System.currentTimeMillis() : 0L;
            if (secure) {
                retryPending = false;
            }
            touch();
            for (OutsideConnectionSettings l : outsideListeners()) l.setSecureMode(secure);
        }
    }

    @Override
    public void setAccountToken(String token) {
        if (!(accountToken == null ? token == null : accountToken.equals(token))) {
            accountToken = token;
            touch();
            for (OutsideConnectionSettings l : outsideListeners()) l.setAccountToken(token);
        }
    }

    @Override
    public void setRoamingAllowed(boolean allowed) {
        if (roamingAllowed != allowed) {
            roamingAllowed = allowed;
            touch();
            for (OutsideConnectionSettings l : outsideListeners()) l.setRoamingAllowed(allowed);
        }
    }

    @Override
    public void reconnect() {
        retryPending = true;
        touch();
        for (OutsideConnectionSettings l : outsideListeners()) l.reconnect();
    }

    @Override
    public void setOutsideProtocol(OutsideProtocolConfig.OutsideProtocol protocol) {
        if (outsideProtocol != protocol) {
            outsideProtocol = protocol;
            touch();
            for (OutsideConnectionSettings l : outsideListeners()) l.setOutsideProtocol(protocol);
        }
    }

    //////// OutsideProtocolStatusApi

    /** Capturing is on, and a roaming connection needs roaming to be allowed. */
    @Override
    public boolean isConnectionAllowed() {
        return vpnEnabled && (getConnectionType() != ConnectionType.ROAMING || roamingAllowed);
    }

    @Override
    public boolean isRetryPending() {
        return retryPending;
    }

    @Override
    public String getHostName() throws NotFoundException {
        if (serverHost == null || serverHost.isEmpty()) {
            throw new NotFoundException("No outside protocol server host");
        }
        return serverHost;
    }

    @Override
    public void reset() {
        secureMode = false;
        sessionStart = 0L;
        retryPending = false;
        touch();
        super.reset();
    }

    @Override
    public OutsideProtocolConfig.OutsideProtocol getOutsideProtocol() {
        return outsideProtocol;
    }

    @Override
    public boolean isSessionValid() {
        return secureMode;
    }

    @Override
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public String getServerName() {
        return serverHost;
    }

    /** How long the current session has lasted, 0 while there is none. */
    @Override
    public long getSessionDuration() {
        long start = sessionStart;
        return start == 0L ? 0L : System.currentTimeMillis() - start;
    }
}
