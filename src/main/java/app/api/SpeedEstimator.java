/*
 * Interface that records timed transfer samples per ConnectionType and reports average and current
 * speed and a ConnectionSpeed tier.
 */
package app.api;

import com.velledex.agent.messaging.model.ConnectionType;

public interface SpeedEstimator {
    void clear();

    void recordSample(long startTime, long currentTime, long duration, double amount, ConnectionType connectionType);

    double getAverageSpeed(ConnectionType connectionType);

    ConnectionSpeed getSpeedTier();

    double getCurrentSpeed();
}
