/*
 * Sends DNS over HTTPS. At construction it builds an https URL from the destination and the
 * configured URI, and a malformed URL makes construction fail with IllegalStateException. Each
 * incoming packet has its payload, minus the first 8 bytes, copied out and handed synchronously to
 * the subclass's handleResponse.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.net.packets.IPPacket;
import com.velledex.utilities.ByteBufferHelper;
import com.velledex.web.net.InetHelper;

import app.net.connection.ProxyController;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.cache.file.ConnectionInfoManager;
import app.capture.CaptureHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

public abstract class DohConnection extends DohHandler {
    public final URL url;

    public DohConnection(InetSocketAddress source, InetSocketAddress destination,
                         ConnectionType clientType, DnsHandlerListener callback,
                         NetworkService service, ConnectionInfoManager connectionInfoDatastore,
                         DnsProtocolConfig config,
                         CaptureHandler handler, SettingsStore2 settingsStore, ProxyController proxyController) {
        super(source, destination, clientType, callback, service, connectionInfoDatastore, config, handler, settingsStore, proxyController);
        try {
            url = new URL("https", getHostForAddress(destination), destination.getPort(), config.getUri());
        } catch (MalformedURLException e) {
            String error = "Bad DoH URL/configuration: to="+destination+" uri="+config.getUri();
            logger.error(error, e);
            throw new IllegalStateException(error, e);
        }
    }

    @Override
    public void setServer(String value) {
        // Writes into the shared config, so getConfiguredServer reflects the change.
        config.setServer(value);
    }

    @Override
    public InetHelper.DnsProtocol getDnsProtocol() {
        return InetHelper.DnsProtocol.DOH;
    }

    public final String getHostForAddress(InetSocketAddress destination) {
        String[] split = destination.toString().split("/");
        Asserts.assertCondition(split.length == 2);

        if (split[0].isEmpty()) {
            return destination.getAddress().getHostAddress();
        }

        return destination.getHostName();
    }

    public String getConfiguredServer() {
        return config.getServer();
    }


    @Override
    public void onPacket(IPPacket localPacket, String statSource) throws IOException {
        // The buffer must already sit 8 bytes past the header and end exactly at the payload.
        Asserts.assertCondition(localPacket.getBuffer().position() == (localPacket.getHeaderLen() + 8) &&
                localPacket.getBuffer().limit() == (localPacket.getHeaderLen() + localPacket.getPayloadLen()));

        updateLastSentTime(localPacket, statSource);
        // Payloads under 20 bytes are dropped; otherwise a payload length of 40 yields a 32-byte
        // reply.
        if (localPacket.getPayloadLen() >= 20) {

            int len = localPacket.getPayloadLen() - 8;
            ByteBufferHelper.position(localPacket.getBuffer(), localPacket.getHeaderLen() + 8);
            byte[] data = new byte[len];
            localPacket.getBuffer().get(data, 0, data.length);
            handleResponse(data);
        } else {
            logger.error("Invalid payload (len=" + localPacket.getPayloadLen() + ") dropping request");
        }
    }

    @Override
    public int getIpProtocol() {
        return 6;
    }


    public abstract void handleResponse(byte[] dnsReply);

    /**
     * Buffers are passed through unchanged.
     */
    @Override
    public ByteBuffer wrapBuffer(ByteBuffer buffer) {
        return buffer;
    }
}
