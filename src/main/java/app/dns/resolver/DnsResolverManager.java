/*
 * Holds DNS resolvers per connection type as a network provider. getResolver may throw
 * InvalidInputException for a connection type, and getDefaultResolver throws NotFoundException
 * when there is no default.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;

import app.api.NetworkProvider;
import app.settings.SettingKey;

/**
 * Manages the DNS resolvers.
 */
public interface DnsResolverManager extends NetworkProvider
{
    void init(SettingKey key, NetworkService networkService);

    DnsResolver getResolver(ConnectionType connectionType) throws InvalidInputException;

    DnsResolver getDefaultResolver() throws NotFoundException;
    void stop();

    void setNetwork(NetworkService networkService);
}
