/*
 * Supplies socket hooks for a captive-portal check that must run over a WiFi network. It refuses
 * when WiFi is not connected or a WiFi hotspot is enabled.
 */
package app.inject;

import android.content.Context;
import android.net.Network;

import app.foreground.NetworkHelper;
import app.foreground.NetworkSocketFactory;
import app.net.connection.ProxyController;
import net.melroro.SocketManagerProvider;
import app.net.connection.UrlSocketConnector;
import app.net.tls.SecureSocketConnector;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.exceptions.NotFoundException;

public final class WifiCaptivePortalCheck extends UrlSocketConnector {
    public final ProxyController store;
    public final SocketManagerProvider connectivity;
    public final Context context;

    public WifiCaptivePortalCheck(
            ProxyController store, SocketManagerProvider connectivity, Context context) {
        this.store = store;
        this.connectivity = connectivity;
        this.context = context;
    }

    @Override
    public SecureSocketConnector.SocketHooks createSocketFactory() throws NotFoundException {
        ConnectionType connectionType = ConnectionType.WIFI;
        // For example, WiFi connected with the hotspot off passes. WiFi down, or WiFi connected
        // with the hotspot on, throws NotFoundException, so callers must be ready to skip the
        // check.
        if (!NetworkHelper.isConnected(context, connectionType) ||
                NetworkHelper.isWifiHotspotEnabled(context)) {

            throw new NotFoundException("WiFi not connected, skipping CP check");
        }

        Network network = NetworkHelper.getNetworkOfType(context, connectionType, true);
        // The factory is built over the WiFi Network just found and shares this object's
        // ProxyController and SocketManagerProvider.
        return new NetworkSocketFactory(network, store, connectivity);
    }
}
