package app.cache.engine;

import com.velledex.agent.messaging.model.ConnectionType;

import app.net.tls.NotificationSink;

/**
 * Man-in-the-middle watch over the current network: the TLS layer reports blocked (unverifiable)
 * handshakes to it, the service tells it which network is active and whether it is a captive
 * portal, and the warning screen lets the user leave the network or allow it.
 */
public interface ContextSource extends NotificationSink {

    /** Leaves the current Wi-Fi network after the user chose not to trust it. */
    void disconnectFromNetwork();

    /** Trusts the network from now on, after the user dismissed the warning. */
    void allowNetwork(String ssid);

    void setWifi(boolean isWifi);

    void setCaptivePortal(boolean captivePortal);

    void updateActiveConnection(String ssid, ConnectionType activeNetworkType);
}
