package net.melroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.logging.JavaLogBackend;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import org.junit.Before;
import org.junit.Test;

/** Reads feed the moving averages that estimate the bandwidth. */
public class BandwidthEstimatorTest {

    @Before
    public void logger() {
        Platform.setUnitTest(true);
        Platform.setOs(Platform.OperatingSystem.ANDROID);
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
    }

    @Test
    public void readsMoveTheEstimateAndReadsWithoutWorkerAreIgnored() throws InterruptedException {
        BandwidthEstimator estimator = new BandwidthEstimator();
        Object worker = new Object();

        estimator.addBytesIn(1500, ConnectionType.WIFI, null);
        assertEquals(0, estimator.totalBytes);

        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            estimator.addBytesIn(1500, ConnectionType.WIFI, worker);
        }
        assertEquals(7500, estimator.totalBytes);
        assertEquals(1500.0, estimator.avgBytes.getAverage(), 0.001);
        // Gaps are clamped to 2..500 ms, so 1500 bytes per read lie between 24 and 6000 kbps.
        double kbps = estimator.shortAvgKbps.getAverage();
        assertTrue("kbps " + kbps, kbps >= 24 && kbps <= 6000);
        double geo = estimator.geoAvgKbps.getAverage();
        assertTrue("geo kbps " + geo, geo >= 24 && geo <= 6000);
    }
}
