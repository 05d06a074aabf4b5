/*
 * Creates a DNS resolver for one connection type from an id, a connection manager and a source
 * interface id; each implementation decides how the resolver's sockets are bound.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;

import app.net.connection.ConnectionManager;
import app.settings.SettingsStore2;

import java.net.UnknownHostException;

import org.xbill.DNS.Resolver;

public interface ResolverFactory {
    Resolver makeResolver(ConnectionType type, String id, ConnectionManager connectionManager, long sourceIfaceId, SettingsStore2 storageProvider) throws UnknownHostException;
}
