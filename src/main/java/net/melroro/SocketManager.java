/*
 * Abstracts socket bookkeeping and creation: it counts and closes channels, opens stream and
 * datagram channels, and hands out and recycles secure sessions. It also protects and tags
 * sockets. NioAcceptor uses it to count accepted sockets and close rejected ones.
 */
package net.melroro;

import app.net.tls.SecureIO;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.Channel;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;

public interface SocketManager {
    void incrementOpenSocket();

    int getOpenSockets();

    /**
     * Closes the socket/channel
     */
    void close(Channel socketChannel);

    /**
     * Closes the socket/channel
     */
    void close(DatagramChannel socketChannel);

    SocketChannel createChannel(InetSocketAddress address) throws IOException;

    DatagramChannel createDatagramChannel(InetSocketAddress bindAddress, boolean blocking) throws IOException;

    /**
     * Returns a secure session for the given channel
     */
    SecureIO getSession(SocketChannel byChannel);

    /**
     * Recycles the given secure session
     */
    void recycle(SecureIO secureIO);

    /**
     * The three overloads take a datagram socket with an IPv6 flag, a stream socket with its
     * address, or a raw file descriptor; each returns a boolean.
     */
    boolean protectSocket(DatagramSocket datagramSocket, boolean ipv6);

    boolean protectSocket(Socket socket, InetSocketAddress address);

    boolean protectSocket(int fd);

    void tagSocket(SocketChannel socket, int trafficType);

}
