package app.inject;

import com.velledex.agent.messaging.model.ConnectionType;

import app.api.ConnectionSpeed;
import app.api.SpeedEstimator;

import java.util.EnumMap;
import java.util.Map;

/**
 * Estimates the download speed (kbit/s) per connection type from transfer samples: an
 * exponential moving average per type, plus the latest sample. Speeds are -1 while no sample is
 * known.
 */
public class BandwidthSpeedEstimator implements SpeedEstimator {
    /** Weight of a new sample in the moving average. */
    public static final double DECAY = 0.05;

    public final Map<ConnectionType, Double> averages = new EnumMap<>(ConnectionType.class);
    public ConnectionType lastType;
    public double currentSpeed = -1;

    @Override
    public synchronized void clear() {
        averages.clear();
        lastType = null;
        currentSpeed = -1;
    }

    /** amount is in bytes and duration in milliseconds; samples without a duration are ignored. */
    @Override
    public synchronized void recordSample(long startTime, long currentTime, long duration, double amount, ConnectionType connectionType) {
        if (duration <= 0 || amount < 0 || connectionType == null) {
            return;
        }
        double kbps = amount * 8 / duration;
        Double average = averages.get(connectionType);
        averages.put(connectionType, average == null ? kbps : average + DECAY * (kbps - average));
        lastType = connectionType;
        currentSpeed = kbps;
    }

    @Override
    public synchronized double getAverageSpeed(ConnectionType connectionType) {
        Double average = averages.get(connectionType);
        return average == null ? -1 : average;
    }

    /** The tier of the average speed on the connection type of the latest sample. */
    @Override
    public synchronized ConnectionSpeed getSpeedTier() {
        return lastType == null ? ConnectionSpeed.UNKNOWN : ConnectionSpeed.fromSpeed(getAverageSpeed(lastType));
    }

    @Override
    public synchronized double getCurrentSpeed() {
        return currentSpeed;
    }
}
