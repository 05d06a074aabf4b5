/*
 * Creates DNS handlers for a local and remote address pair, and reports the protocol type and port
 * those handlers use.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.web.net.InetHelper;

import app.net.connection.ConnectionManager;

import java.net.InetSocketAddress;

public interface DnsHandlerFactory
{
    DnsHandler createHandler(InetSocketAddress localAddress, InetSocketAddress remoteAddress,
        ConnectionManager connector, ConnectionType connectionType, DnsHandlerListener listener);
    int getPort();
    InetHelper.DnsProtocol getType();
}
