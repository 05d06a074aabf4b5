package app.inject;

import static org.junit.Assert.assertEquals;

import com.velledex.agent.messaging.model.ConnectionType;

import app.api.ConnectionSpeed;

import org.junit.Test;

/** Transfer samples give a per-network moving average in kbit/s and the tier of the latest network. */
public class BandwidthSpeedEstimatorTest {

    @Test
    public void averagesSamplesPerNetworkAndIgnoresSamplesWithoutDuration() {
        BandwidthSpeedEstimator estimator = new BandwidthSpeedEstimator();
        assertEquals(ConnectionSpeed.UNKNOWN, estimator.getSpeedTier());

        // 100 000 bytes in 1 s = 800 kbit/s on Wi-Fi, then 20 000 bytes in 1 s = 160 kbit/s on cellular.
        estimator.recordSample(0, 1000, 1000, 100_000, ConnectionType.WIFI);
        estimator.recordSample(1000, 2000, 1000, 20_000, ConnectionType.CELLULAR);
        estimator.recordSample(2000, 2000, 0, 50_000, ConnectionType.CELLULAR);

        assertEquals(800.0, estimator.getAverageSpeed(ConnectionType.WIFI), 0.001);
        assertEquals(160.0, estimator.getAverageSpeed(ConnectionType.CELLULAR), 0.001);
        assertEquals(160.0, estimator.getCurrentSpeed(), 0.001);
        assertEquals(ConnectionSpeed.POOR, estimator.getSpeedTier());

        // A second Wi-Fi sample moves the average by the decay weight only.
        estimator.recordSample(2000, 3000, 1000, 200_000, ConnectionType.WIFI);
        assertEquals(800.0 + BandwidthSpeedEstimator.DECAY * (1600.0 - 800.0), estimator.getAverageSpeed(ConnectionType.WIFI), 0.001);

        estimator.clear();
        assertEquals(-1.0, estimator.getAverageSpeed(ConnectionType.WIFI), 0.001);
    }
}
