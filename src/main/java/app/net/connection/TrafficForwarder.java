/*
 * Contract for a forwarder that ForwarderRegistry hands out. Callers ask, for a given request
 * size, whether traffic is limited, delayed, blocked or throttled, and pass connections over
 * through startForwarding and forwardConnection; NoOpForwarder answers no to every check.
 */
package app.net.connection;

import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.security.NoSuchAlgorithmException;

/**
 * 转发流量
 */
public interface TrafficForwarder {

    void forwardConnection(final ProxyConnection2 connection, final PassThroughHandler passThroughHandler, final InetSocketAddress origSocketAddress);

    boolean isLimited(final PassThroughHandler passThroughHandler, final long requestSize);

    boolean shouldDelay(final ProxyConnection2 connection, final long requestSize);

    boolean isBlocked(final PassThroughHandler passThroughHandler, final long requestSize);

    boolean shouldThrottle(final ProxyConnection2 connection, final long requestSize) throws ClosedChannelException;

    void startForwarding(final PassThroughHandler passThroughHandler, final InetSocketAddress origSocketAddress, final String hostName) throws NoSuchAlgorithmException;
    void stop();

    boolean isActive();
}
