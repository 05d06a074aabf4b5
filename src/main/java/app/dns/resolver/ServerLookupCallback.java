/*
 * Callback given to the VPN controller that sets a handler's server once addresses are resolved.
 * It ignores the resolved list and reads the capture handler's protocol name again for the
 * factory's current type.
 */
package app.dns.resolver;

import com.velledex.utilities.SimpleCallbackAPI;

import java.net.InetAddress;
import java.util.List;

public class ServerLookupCallback implements SimpleCallbackAPI<List<InetAddress>>
{
    private final DnsHandler handler;
    private final ConfiguredDnsHandlerFactory factory;

    public ServerLookupCallback(ConfiguredDnsHandlerFactory factory, DnsHandler handler)
    {
        this.factory = factory;
        this.handler = handler;
    }


    @Override
    public void callback(List<InetAddress> result)
    {
        handler.setServer(factory.captureHandler.getProtocolName(factory.getType()));
    }
}
