/*
 * Acts as the ConnectionHandler for the listening socket. register opens a non-blocking server
 * channel bound to the config's host and port, and registers it for accept with this object as the
 * key attachment. processKey accepts one pending client per call and counts it with the socket
 * manager. It then asks the config's connection factory for a handler and either dispatches it or
 * closes the socket. The remaining handler methods return fixed values or do nothing.
 */
package net.melroro;

import com.velledex.utilities.logging.MoboLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;

public class NioAcceptor implements ConnectionHandler {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(NioAcceptor.class.getSimpleName());
    /**
     * Counts accepted sockets and closes the ones the factory rejects.
     */
    public SocketManager socketManager;
    /**
     * Stays null until register opens it; close skips it while null.
     */
    public ServerSocketChannel serverChannel;
    public final ConnectionDispatcher dispatcher;
    public final ServerConfig config;


    public NioAcceptor(ServerConfig config, ConnectionDispatcher dispatcher, SocketManager socketManager) {
        this.config = config;
        this.dispatcher = dispatcher;
        this.socketManager = socketManager;
    }

    @Override
    public boolean shouldClose() {
        return false;
    }

    @Override
    public void onConnectionTimeout() {
        // no-op
    }

    @Override
    public int getWorkerIndex() {
        return 0;
    }

    @Override
    public void setWorkerIndex(int workerIndex) {
        // no-op
    }

    @Override
    public void attachSelector(Selector selector) {

    }

    @Override
    public boolean isConnectionTimedOut() {
        return false;
    }

    @Override
    public boolean isConnected() {
        // Fixed answers keep the acceptor alive: it always reports connected, never timed out and
        // never due to close.
        return true;
    }

    @Override
    public boolean processKey(SelectionKey key) {
        // A key that is invalid or not ready to accept is only logged, with no other effect.
        if(key.isValid() && key.isAcceptable()){
            try {
                // accept
                SocketChannel socketChannel = ((ServerSocketChannel) key.channel()).accept();
                // A non-blocking accept returns null when no connection is pending.
                if (socketChannel == null) {
                    return false;
                }
                // The socket is counted before the factory is asked, so it is counted even when
                // the factory returns null and the socket is closed.
                socketManager.incrementOpenSocket();
                if (LOG.isDebugEnabled()) LOG.debug("New Connection request... ");
                final ConnectionHandler result = config.getConnectionFactory().createConnection(socketChannel, dispatcher);

                if(result == null){
                    socketManager.close(socketChannel);
                }else {
                    // schedule the connection
                    dispatcher.dispatch(result);
                }

            } catch (IOException e) {
                LOG.error("Can't accept client connection!", e);
            }
        }else{
            LOG.error("Received invalid connection request ");
        }
        // Returns false on every path.
        return false;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void close() {
        if (serverChannel != null) {
            try {
                // A failure while closing is ignored, and serverChannel keeps its reference.
                serverChannel.close();
                LOG.info("Closed serverSocketChannel");
            } catch (IOException e) {
                // ignore
            }
        }
    }

    @Override
    public void flush() {

    }

    @Override
    public void startReading() {

    }

    @Override
    public boolean hasPendingRead() {
        return false;
    }

    @Override
    public boolean isThrottleRequested() {
        return false;
    }

    @Override
    public boolean isUnwrappingData() {
        return false;
    }

    @Override
    public boolean isSuspended() {
        return false;
    }

    @Override
    public void resume() {

    }

    @Override
    public Long getTimeoutOverride() {
        return null;
    }

    @Override
    public boolean isServingFromCache() {
        return false;
    }

    @Override
    public boolean isPipelinedComplete() {
        return false;
    }

    @Override
    public void register(RegisterArgs args) throws IOException {
        try {
            this.serverChannel = ServerSocketChannel.open();
            // The backlog allows up to 1000 pending connections before accept.
            this.serverChannel.socket().bind(new InetSocketAddress(config.getHost(), config.getPort()), 1000);
            // A channel must be non-blocking before Selector registration, or register throws
            // IllegalBlockingModeException.
            this.serverChannel.configureBlocking(false);
            this.serverChannel.register(args.getSelector(),  SelectionKey.OP_ACCEPT, this);
        } catch (IOException e) {
            LOG.error("Can't initResponseParser server connection!", e);
            // The exception is rethrown after logging. serverChannel may already hold the opened
            // channel, which close() will then close.
            throw e;
        }
    }
}
