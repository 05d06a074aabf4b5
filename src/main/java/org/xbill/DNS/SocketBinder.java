package org.xbill.DNS;

import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Addition to dnsjava: prepares each socket a resolver opens (protect it from the VPN, attach it
 * to a network) before it talks to the given remote address.
 */
public interface SocketBinder {
    void bindDatagramSocket(DatagramSocket socket, SocketAddress remote);

    void bindSocket(Socket socket, SocketAddress remote);
}
