package app.settings;

import com.velledex.agent.messaging.model.ConnectionType;

import dns.transport.HttpRequest2;

/**
 * Decides which optimizations (caching, compression, video throttling) apply to a connection or
 * request.
 */
public interface ConnectionGate {

    boolean isCachingCapable();

    boolean isVideoThrottlingEnabledFor(ConnectionType connType);

    boolean isVideoThrottleCapable();

    boolean isMaxCompressionCapable();

    String getOptimizationLevel();

    boolean isForwardingCellularTraffic();

    void setRoaming(boolean roaming);

    boolean isCompressionEffective(Integer uid, String appName, HttpRequest2 refRequest);

    boolean isAnyOptimizationEnabledFor(ConnectionType connType);

    boolean isCachingEffective(Integer uid, String appName, HttpRequest2 refRequest);

    boolean isAnyOptimizationEnabledFor(ConnectionTypeInfo data);

    boolean isAnyCompressionCapable();
}
