/*
 * Supplies socket hooks for SecureSocketConnector that pass each outgoing socket to a
 * SocketManager's protectSocket when the destination address is built. The manager is fetched
 * through a SocketManagerProvider on every call; the provider is either given directly or wraps
 * one fixed SocketManager.
 */
package app.vpn.outside;

import com.velledex.utilities.logging.MoboLogger;

import app.net.tls.SecureSocketConnector;
import net.melroro.SocketManager;
import net.melroro.SocketManagerProvider;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;

/**
 * Protect the outgoing socket used for connecting to the OpenVPN gateway
 */
public class ProtectingSocketFactory extends SecureSocketConnector.SocketHooks {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ProtectingSocketFactory.class.getSimpleName());
    public final SocketManagerProvider vpnServiceHolder;

    public ProtectingSocketFactory(final SocketManager vpnService) {
        // Wraps the fixed manager so that both constructors share the provider path.
        this.vpnServiceHolder = new SocketManagerProvider(){
            @Override
            public SocketManager getSocketManager(){ return vpnService; }
        };
    }

    public ProtectingSocketFactory(SocketManagerProvider vpnServiceHolder) {
        this.vpnServiceHolder = vpnServiceHolder;
    }

    @Override
    public InetSocketAddress createAddress(Socket socket, String hostname, int port) throws UnknownHostException {
        // The host name is resolved here. protectSocket's result is ignored, so the address is
        // returned either way.
        InetSocketAddress addr = new InetSocketAddress(hostname, port);
        protectSocket(socket, addr);
        return addr;
    }

    @Override
    public void configureSocket(SSLSocket socket, String hostname) {
    }

    public boolean protectSocket(final Socket socket, InetSocketAddress dest) {
        SocketManager vpnService = vpnServiceHolder.getSocketManager();
        // With no manager, nothing is protected and true is returned; a RuntimeException from the
        // manager is logged and reported as false.
        if (vpnService != null) {
            try {
                return vpnService.protectSocket(socket, dest);
            } catch (RuntimeException e) {
                LOG.error("Unable to protect socket", e);
                return false;
            }
        }
        return true;
    }
}
