/*
 * Fans each ServiceCallbacks event out to every registered listener in the order they were added,
 * so the VPN control layer can drive several handlers through one object. Exceptions from a
 * listener are not caught, so a throw stops delivery to the listeners after it.
 */
package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.FenraNixDetectionConfig;
import com.velledex.utilities.logging.MoboLogger;

import dns.transport.HttpResponse;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class CompositeFenraNixListener implements ServiceCallbacks {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(CompositeFenraNixListener.class.getSimpleName());
    /**
     * Order of addition is order of delivery; the class offers no way to remove a listener.
     */
    public final List<ServiceCallbacks> listeners = new ArrayList<>();

    public void addListener(ServiceCallbacks listener) {
        this.listeners.add(listener);
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void offer(HttpResponse response) {
        for (ServiceCallbacks listener : this.listeners) {
            // Only offer is gated on isActive; the warning, failure, log, config and enable
            // callbacks reach inactive listeners too, so they can update their state.
            if (listener.isActive()) {
                listener.offer(response);
            }
        }
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void onWarning(Exception exception) {
        for (ServiceCallbacks listener : this.listeners) {
            listener.onWarning(exception);
        }
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void onFailure(Exception exception) {
        for (ServiceCallbacks listener : this.listeners) {
            listener.onFailure(exception);
        }
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void onLog(int uid, String packageName, String appName, String url) {
        for (ServiceCallbacks listener : this.listeners) {
            listener.onLog(uid, packageName, appName, url);
        }
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void setEnabled(boolean iptablesEnabled) {
        // The flag is passed through unchanged; FenraNixHandler stores it as its strictMode.
        for (ServiceCallbacks listener : this.listeners) {
            listener.setEnabled(iptablesEnabled);
        }
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void onConfigUpdated(FenraNixDetectionConfig config) {
        for (ServiceCallbacks listener : this.listeners) {
            listener.onConfigUpdated(config);
        }
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void onBlockedConnection(ConnectionType type, SocketAddress socketAddress, Exception exception) {
        for (ServiceCallbacks listener : this.listeners) {
            listener.onBlockedConnection(type, socketAddress, exception);
        }
    }

    @Override // app.vpn.control.ServiceCallbacks
    public boolean isActive() {
        // True as soon as one listener is active; with no listeners, or none active, false. offer
        // makes the same per-listener check, so a response reaches exactly the active listeners.
        for (ServiceCallbacks listener : this.listeners) {
            if (listener.isActive()) {
                return true;
            }
        }
        return false;
    }
}
