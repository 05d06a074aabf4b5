/*
 * Creates a handler for an accepted channel and releases it afterwards.
 */
package net.melroro;

import java.nio.channels.SocketChannel;

public interface ConnectionFactory {

    ConnectionHandler createConnection(SocketChannel socketChannel, ConnectionDispatcher dispatcher);

    void releaseConnection(ConnectionHandler connection);

}
