/*
 * Builds a SocketBinder that passes each socket to the shared SocketManager for protection. It
 * does nothing while SocketManagerHolder has no manager set. Datagram sockets are protected with a
 * flag telling whether the remote address is IPv6, and stream sockets are protected with the
 * remote address itself.
 */
package net.melroro;

import com.velledex.web.net.InetHelper;

import app.settings.Asserts;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.xbill.DNS.SocketBinder;

public class SocketBinderFactory {
    public SocketBinderFactory() {
    }

    public static SocketBinder createSocketBinder() {
        return new SocketBinder() {
            // The holder reads the static manager on every call, so a manager set after creation
            // still applies.
            public SocketManagerProvider protector = new SocketManagerHolder();

            @Override
            public void bindDatagramSocket(DatagramSocket socket, SocketAddress remote) {
                SocketManager mgr = protector.getSocketManager();
                if (mgr != null) {
                    if (remote instanceof InetSocketAddress) {
                        // The IPv6 flag comes from the remote address's textual form.
                        String ipv6CheckHost = ((InetSocketAddress)remote).getAddress()
                                .getHostAddress();
                        boolean v6 = InetHelper.isIpv6Literal(ipv6CheckHost);
                        mgr.protectSocket(socket, v6);
                    } else {
                        // A remote address that is not an InetSocketAddress only triggers the
                        // assertion, and the socket is left unprotected.
                        Asserts.assertWithMessage(false, "Only supports IP-based addresses");
                    }
                }
            }

            @Override
            public void bindSocket(Socket socket, SocketAddress remote) {
                SocketManager mgr = protector.getSocketManager();
                if (mgr != null) {
                    if (remote instanceof InetSocketAddress) {
                        mgr.protectSocket(socket, (InetSocketAddress)remote);
                    } else {
                        Asserts.assertWithMessage(false, "Only supports IP-based addresses");
                    }
                }
            }
        };
    }
}
