/*
 * Single-instance TrafficForwarder that reports itself active but never limits, delays, blocks or
 * throttles; its forwarding and stop methods do nothing. It can be used where a forwarder is
 * required but traffic should pass unchanged.
 */
package app.net.connection;

import java.net.InetSocketAddress;
import java.security.NoSuchAlgorithmException;

public enum NoOpForwarder implements TrafficForwarder {
    /**
     * The single enum constant is one shared instance with no state.
     */
    INSTANCE;

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isLimited(PassThroughHandler passThroughHandler, long requestSize) {
        return false;
    }

    @Override
    public void startForwarding(PassThroughHandler passThroughHandler, InetSocketAddress socketAddress, String domain) throws NoSuchAlgorithmException {

    }

    @Override
    public boolean shouldDelay(ProxyConnection2 conn, long enqueuePackets) {
        return false;
    }

    @Override
    public boolean isBlocked(PassThroughHandler passThroughHandler, long requestSize) {
        return false;
    }

    @Override
    public void forwardConnection(ProxyConnection2 conn, PassThroughHandler passThroughHandler, InetSocketAddress socketAddress) {

    }

    @Override
    public boolean shouldThrottle(ProxyConnection2 conn, long packetSize) {
        return false;
    }

    @Override
    public void stop() {

    }


}
