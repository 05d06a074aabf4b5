/*
 * Holds a TCP socket, a UDP datagram socket, or both, for ConnectionManager.SocketAccessor, and
 * always reports METHOD_SOCKET as the access method.
 */
package net.jalreria.socket;

import com.velledex.agent.messaging.model.ConnectionType;

import app.net.connection.ConnectionManager;

import java.net.DatagramSocket;
import java.net.Socket;

public class SocketConnection implements ConnectionManager.SocketAccessor {
    public final DatagramSocket udpSocket;

    @Override
    public void closeConnection(ConnectionType trans) {
    }

    @Override
    public SocketAccessMethod getMethod() {
        return SocketAccessMethod.METHOD_SOCKET;
    }

    @Override
    public Socket getSocket() {
        return tcpSocket;
    }

    @Override
    public DatagramSocket getDatagramSocket() {
        return udpSocket;
    }

    public final Socket tcpSocket;

    public SocketConnection(final Socket socket) {
        this(socket, null);
    }

    public SocketConnection(final DatagramSocket socket) {
        this(null, socket);
    }

    /**
     * The single-socket constructors pass null for the other transport, so getSocket or
     * getDatagramSocket then returns null.
     */
    public SocketConnection(final Socket tcpSocket, final DatagramSocket udpSocket) {
        this.tcpSocket = tcpSocket;
        this.udpSocket = udpSocket;
    }
}
