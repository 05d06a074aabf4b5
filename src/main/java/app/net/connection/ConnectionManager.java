/*
 * Declares the contract for a component that tracks which connection types are up, their addresses
 * and the primary one, tells registered listeners about changes, binds sockets to a network,
 * decides whether failed pass-through traffic may be retried or switched, and records traffic per
 * type. Callers register a ConnectionListener to hear about changes and pass sockets in through
 * SocketAccessor for binding. Only onBytesOut has a body here, an empty default, so every other
 * method is left to implementations.
 */
package app.net.connection;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;

import app.vpn.control.BondingManager;

import dns.transport.HttpRequest2;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public interface ConnectionManager {
    int getNetworkId();

    public void addListener(ConnectionListener listener) ;

    public void removeListener(ConnectionListener listener) ;

    /**
     * Declared to throw NotFoundException, so callers must handle that as well as a false result;
     * isAvailable below has the same contract.
     */
    public boolean hasAddress(ConnectionType t) throws NotFoundException;

    public List<InetAddress> getAddressesFor(ConnectionType t);
    /**
     * Callbacks a manager sends when the primary connection type changes, a type connects with its
     * address list or goes away.
     */
    public interface ConnectionListener {
        public void onPrimaryConnectionChanged(ConnectionType active) ;
        public void onConnected(ConnectionType active, List<InetAddress> inetAddresses) ;

        public void onDisconnected(ConnectionType active) ;
    }

    /**
     * Wraps a socket handed to bindSocketWithMethod; getMethod names which of the three
     * SocketAccessMethod routes applies, and getSocket or getDatagramSocket supply the stream or
     * datagram socket.
     */
    public interface SocketAccessor {
        public enum SocketAccessMethod {
            METHOD_FD,
            METHOD_SETTER,
            METHOD_SOCKET
        }
        SocketAccessMethod getMethod() ;
        Socket getSocket() ;
        DatagramSocket getDatagramSocket() ;

        void closeConnection(ConnectionType active) ;
    }

    boolean isRunning(boolean forDns);

    public void switchTo(ConnectionType newType) ;
    public void setPollInterval(int pollInterval) ;

    public boolean isTypeEnabled(ConnectionType t);

    public void logEvent(ConnectionType t, String s, Object... args) ;

    public boolean bindSocketWithMethod(SocketAccessor accessor, ConnectionType type, int netId) ;
    boolean canRetryWrite(PassThroughHandler handler, boolean firstReadOccurred, HttpRequest2 thisRequest, Boolean isPostRequest);

    ConnectionType resolveType(PassThroughHandler tcpPassThroughHandler) ;

    boolean canSwitchBetween(ConnectionType currentConnectionType, ConnectionType recommendedType) ;
    boolean isConnected();
    boolean isMetered() ;
    void handleFailure(PassThroughHandler identity);
    public void start() ;
     void setEnabled(boolean enabled) ;

     boolean isIdle() ;

    /** Called each time a connection sends bytes upstream; managers that track activity hook in here. */
    default void onBytesOut() {
    }

    void onDisconnected(PassThroughHandler identity);
    public void reset() ;
    public void setActive(boolean active) ;
    public boolean isReady() ;
    void setDebug(boolean debug);
     void setSecure(boolean secure) ;
    public void recordDataReceived(ConnectionType current, long value, long time_in_nanos) ;
    public void recordDataSent(ConnectionType current, long value, long time_in_nanos) ;
    public void setRetryCount(int retryCount) ;
    public void setTimeout(int timeout) ;

    /**
     * Takes the direction as a flag, where recordDataSent and recordDataReceived take it from the
     * method called; all three carry a value and a time in nanoseconds.
     */
    public void recordTransfer(ConnectionType current, long value, long time_in_nanos, boolean isSent) ;

    boolean handleError(PassThroughHandler handler, Exception e) ;
    public void setRoaming(boolean roaming) ;

    /**
     * The bonding percentage arrives as a String, so parsing and range checks fall to the
     * implementation.
     */
    void setWifiBondingPercent(String percent);
    public ConnectionType getActiveType() ;

    boolean isAvailable(ConnectionType t) throws NotFoundException;

    boolean shouldRetry(PassThroughHandler handler, Exception lastException, boolean sending, boolean force);

    void updateBytes(ConnectionType current, long value);

    void onConnected(PassThroughHandler identity);
    public List<InetAddress> getAddresses();

    SimpleCallbackAPI<Integer> getUidCallback();

    /**
     * Returns the ConnectionType used for the handler's connection, or throws IOException when it
     * cannot be opened.
     */
    ConnectionType openSocket(PassThroughHandler handler, InetSocketAddress[] endpoints, ProxyController proxyController) throws IOException;

    void flush();
    void setExcludedApps(String[] excludedApps);

    boolean registerCallback(BondingManager.Heartbeat bondingManager);
}
