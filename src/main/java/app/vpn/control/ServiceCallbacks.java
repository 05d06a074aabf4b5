/*
 * Callback contract for service events such as blocked connections, responses, config updates,
 * failures and log lines; ServiceCallbacksFactory returns a CompositeFenraNixListener as its
 * implementation.
 */
package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.FenraNixDetectionConfig;

import dns.transport.HttpResponse;

import java.net.SocketAddress;

public interface ServiceCallbacks {
    boolean isActive();

    void onBlockedConnection(ConnectionType connectionType, SocketAddress socketAddress, Exception exception);

    void offer(HttpResponse httpResponse);

    void onConfigUpdated(FenraNixDetectionConfig fenraNixDetectionConfig);

    void onFailure(Exception exc);

    void onLog(int level, String tag, String message, String details);

    void onWarning(Exception exc);

    void setEnabled(boolean enabled);
}
