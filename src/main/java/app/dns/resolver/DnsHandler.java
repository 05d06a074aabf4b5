/*
 * Declares what a DNS connection handler offers on top of Connection2: lifecycle calls, state
 * queries, setting the server, sending and recording datagrams, and counters for unanswered
 * requests and recreations. DohHandler implements it, and ConfiguredDnsHandlerFactory obtains
 * instances from NetworkService and calls setServer after creating them.
 */
package app.dns.resolver;

import com.velledex.net.packets.IPPacket;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.web.net.InetHelper;

import app.capture.CaptureHandler;
import app.net.connection.Connection2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * A connection handler for DNS requests.
 */
public interface DnsHandler extends Connection2
{
    boolean isPaused();
    boolean isStarted();
    void setServer(String server);
    
    void sendDatagram(InetSocketAddress from, InetSocketAddress to, ByteBuffer buffer) throws IOException;
    void initialize() throws IOException;
    CaptureHandler getAuthProvider();
    InetHelper.DnsProtocol getDnsProtocol();
    long getLastSentTime();
    void prepare(SimpleCallbackAPI<Void> callback);
    int getRecreatedCount();
    void incrementRecreated();
    void recordDatagram(InetSocketAddress localAddress, InetSocketAddress remoteAddress, ByteBuffer buffer);
    /**
     * In DohHandler this returns the new count, so the first call after clearUnanswered yields 1.
     */
    int incrementUnanswered();
    int getUnansweredCount();
    InetSocketAddress getLocalAddress();
    void resetRecreatedCount();
    boolean isConnected();
    void onPacket(IPPacket next, String details) throws IOException;
    boolean isRunning();
    void clearUnanswered();
    boolean start() throws IOException;
    void stop();
    boolean isDirect();
    InetSocketAddress getLocalAddress2();
    InetSocketAddress getRemoteAddress();
    ByteBuffer wrapBuffer(ByteBuffer buffer);
}
