package app.settings;

import com.velledex.agent.messaging.model.ConnectionType;

import dns.transport.HttpRequest2;

/**
 * Decides which optimizations (caching, compression, video throttling) apply to a connection or
 * request.
 */
public interface ConnectionGate {

    boolean isRunning();

    boolean supportsConnection(ConnectionType connType);

    boolean isConnected();

    boolean isEnabled();

    String getStatus();

    boolean isPaused();

    void setPaused(boolean roaming);

    boolean startProbe(Integer uid, String appName, HttpRequest2 refRequest);

    boolean isConnectionBlocked(ConnectionType connType);

    boolean stopProbe(Integer uid, String appName, HttpRequest2 refRequest);

    boolean handleEvent(ConnectionTypeInfo data);

    boolean isBlocked();
}
