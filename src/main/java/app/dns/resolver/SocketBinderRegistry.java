/*
 * Process-wide cache of one socket binder per connection type. Each binder first applies the
 * platform default binding from SocketBinderFactory, then asks the connection manager to bind that
 * socket to its type. Whether that second step worked is only logged, and the bind does not fail.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.net.connection.ConnectionManager;
import app.settings.Asserts;
import net.melroro.SocketBinderFactory;

import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.xbill.DNS.SocketBinder;

public enum SocketBinderRegistry {
    INSTANCE;

    public final Logger logger = MoboLogger.INSTANCE.getLogger(SocketBinderRegistry.class.getSimpleName());

    /**
     * Within this class it is read and written only inside the synchronized getBinder, so the
     * check-then-put cannot create two binders for one type.
     */
    public final Map<ConnectionType, SocketBinder> binders = new HashMap<>();

    /**
     * The binder is made on the first call for a type and keeps the connectionManager passed then;
     * later calls for that type get the same binder even with a different manager.
     */
    public synchronized SocketBinder getBinder(final ConnectionManager connectionManager, final ConnectionType iface) {
        Asserts.assertWithMessage(!Platform.isApple(), "Must use MOBDefaultResolverFactory");
        if(binders.get(iface) == null) {
            SocketBinder result = new SocketBinder() {

                // Each cached binder owns its own platform delegate, created together with the
                // binder.
                public SocketBinder delegate = SocketBinderFactory.createSocketBinder();

                @Override
                public void bindDatagramSocket(final DatagramSocket socket, SocketAddress laddr) {
                    delegate.bindDatagramSocket(socket, laddr);

                    // The default binding above runs first. The accessor exposes only this
                    // datagram socket: the stream-socket getter returns null and closeConnection
                    // does nothing.
                    boolean result = connectionManager.bindSocketWithMethod(new ConnectionManager.SocketAccessor() {
                        @Override
                        public SocketAccessMethod getMethod() {
                            return SocketAccessMethod.METHOD_SOCKET;
                        }
                        @Override
                        public DatagramSocket getDatagramSocket() {
                            return socket;
                        }


                        @Override
                        public void closeConnection(ConnectionType excludedType) {
                        }
                        @Override
                        public Socket getSocket() {
                            return null;
                        }

                    }, iface, 0);

                    // The result is only logged; a failed bind leaves the socket with its default
                    // binding, and nothing is thrown.
                    logger.warn("SocketBinder: {} bound? {}", iface, result);

                }

                @Override
                public void bindSocket(final Socket socket, SocketAddress laddr) {
                    delegate.bindSocket(socket, laddr);

                    // Works as in the datagram case, with the stream socket exposed and the
                    // datagram getter returning null.
                    boolean result = connectionManager.bindSocketWithMethod(new ConnectionManager.SocketAccessor() {
                        @Override
                        public SocketAccessMethod getMethod() {
                            return SocketAccessMethod.METHOD_SOCKET;
                        }

                        @Override
                        public Socket getSocket() {
                            return socket;
                        }

                        @Override
                        public void closeConnection(ConnectionType excludedType) {
                        }
                        @Override
                        public DatagramSocket getDatagramSocket() {
                            return null;
                        }
                    }, iface, 0);

                    logger.warn("SocketBinder: {} bound? {}", iface, result);

                }
            };
            binders.put(iface, result);
        }

        return binders.get(iface);
    }
}
