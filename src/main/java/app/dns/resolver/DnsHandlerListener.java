/*
 * Receives callbacks from DNS handlers: onRequest with the bytes of a successful answer and
 * whether they were rewritten, and onErrorChanged when a handler reports its error state.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public interface DnsHandlerListener
{
    void onRequest(DnsHandler handler, InetSocketAddress sourceAddress, InetSocketAddress destinationAddress, ByteBuffer buffer, boolean modified) throws IOException;
    void onErrorChanged(DnsHandler handler, ConnectionType connectionType, boolean hasError, Exception exception);
}
