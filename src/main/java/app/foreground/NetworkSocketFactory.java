/*
 * Socket factory that keeps outgoing connections on a chosen Android Network when one is given,
 * and uses the default resolver and routing otherwise. createAddress resolves the host and binds
 * the socket to the network, then hands both to the superclass's protectSocket. resolve answers
 * lookups through the same network, and configureSocket adds the host as SNI to TLS sockets on API
 * 24 and above.
 */
package app.foreground;

import android.annotation.TargetApi;
import android.net.Network;
import android.os.Build;

import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import net.melroro.SocketManagerProvider;
import app.net.connection.ProxyController;
import app.vpn.outside.ProtectingSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;

public class NetworkSocketFactory extends ProtectingSocketFactory {
    public final static Logger LOG = MoboLogger.INSTANCE.getLogger(NetworkSocketFactory.class.getSimpleName());

    public final ProxyController networkState;
    /**
     * May be null, in which case neither resolution nor binding uses a specific network.
     */
    public final Network network;

    public NetworkSocketFactory(Network network, ProxyController networkState, SocketManagerProvider ownSocketManager) {
        super(ownSocketManager);
        this.network = network;
        this.networkState = networkState;
    }

    @Override
    public InetSocketAddress createAddress(Socket socket, String host, int port) {
        InetSocketAddress inetAddress = bindToNetwork(socket, host, port);
        // A failed protect is only logged; the address is still returned for the connection.
        if (!protectSocket(socket, inetAddress))
            LOG.error("Unable to protect CP test to: {}:{}/{}", host, port, inetAddress.getAddress());
        return inetAddress;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public InetAddress[] resolve(String host) throws UnknownHostException {
        if (network != null)
            return network.getAllByName(host);
        return InetAddress.getAllByName(host);
    }

    @Override
    public void configureSocket(SSLSocket sslSocket, String host) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<SNIServerName> serverNames = new ArrayList<>();
            // stripPort drops any port suffix before the name goes into the SNI entry.
            SNIServerName sniHostName = new SNIHostName(InetHelper.stripPort(host));
            serverNames.add(sniHostName);
            SSLParameters sslParams = sslSocket.getSSLParameters();
            sslParams.setServerNames(serverNames);
            sslSocket.setSSLParameters(sslParams);
        } else {
            LOG.error("Setting SNI not supported: {}", host);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final InetSocketAddress bindToNetwork(Socket socket, String host, int port) {
        boolean socketBound = false;
        // The host is resolved right away, through the given network when there is one and
        // otherwise with the default resolver.
        InetSocketAddress inetAddress;
        if (network != null) {
            try {
                // Only the first address returned by the network's resolver is used.
                inetAddress = new InetSocketAddress(network.getAllByName(host)[0], port);
            } catch (UnknownHostException e) {
                // An unresolved address is returned instead of throwing, so the caller sees
                // isUnresolved() rather than an exception.
                inetAddress = InetSocketAddress.createUnresolved(host, port);
            }
        } else {
            // This constructor resolves with the default resolver and yields an unresolved address
            // if that fails.
            inetAddress = new InetSocketAddress(host, port);
        }
        if (network != null) {
            try {
                // If binding fails the socket keeps the default route; socketBound records the
                // outcome for the log line.
                network.bindSocket(socket);
                socketBound = true;
            } catch (IOException e) {
                LOG.warn("Error binding socket", e);
            }
        }
        LOG.warn("{} binding to {}: active={} inetAddress={}", socketBound, network, networkState.getConnectionType(), inetAddress);
        return inetAddress;
    }
}
