/*
 * Builds DNS resolvers for a connection type by giving the resolver library that type's socket
 * binder and a work queue that runs its tasks on the shared TaskScheduler.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;

import app.net.connection.ConnectionManager;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;

import java.net.UnknownHostException;

import org.xbill.DNS.MoboResolver;
import org.xbill.DNS.Resolver;

public class MoboResolverFactory implements ResolverFactory {
    @Override
    public Resolver makeResolver(ConnectionType type, String id, ConnectionManager connectionManager, long sourceIfaceId, SettingsStore2 storageProvider) throws UnknownHostException {
        // The binder comes from the registry's per-type cache, so resolvers made for the same type
        // share one binder.
        return MoboResolver.makeResolver(id, SocketBinderRegistry.INSTANCE.getBinder(connectionManager, type), new org.xbill.DNS.MoboResolver.WorkQueue() {
            @Override
            public void submit(Runnable command) {
                TaskScheduler.INSTANCE.execute(command);
            }
        }, sourceIfaceId);
    }
}
