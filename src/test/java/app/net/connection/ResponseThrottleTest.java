package app.net.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.logging.MoboLogger;

import app.api.SystemStatsTracker;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;

import net.melroro.BandwidthEstimator;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A response written through the connection's throttle at a set rate takes the time the
 * rate asks for, and the proxy's bandwidth estimator counts what was read.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseThrottleTest {

    @Test
    public void throttledResponseKeepsToTheRateAndIsEstimated() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        SystemStatsTracker throttles = component.systemStatsTrackerProvider.get();
        ProxyController proxy = component.proxyControllerProvider.get();
        final BandwidthEstimator estimator = proxy.getBandwidthEstimator();
        final Object worker = new Object();

        ResponseThrottle throttle = new ResponseThrottle(MoboLogger.INSTANCE.getLogger("test"), 7, 8088, throttles);
        int rate = 32 * 1024; // bytes per second
        byte[] chunk = new byte[8 * 1024];
        SslBuffer out = new SslBuffer(7, 64 * 1024);
        ResponseThrottle.ChunkWriter socket = new ResponseThrottle.ChunkWriter() {
            @Override
            public int write(SslBuffer data, long amount) {
                int n = (int) Math.min(amount, data.remaining());
                data.consume(n, false, false);
                return n;
            }
        };

        long start = System.currentTimeMillis();
        long written = 0;
        for (int i = 0; i < 8; i++) {
            // each read from the origin is counted by the estimator, then written on to the client
            out.writeBytes(chunk);
            estimator.addBytesIn(chunk.length, ConnectionType.WIFI, worker);
            while (out.remaining() > 0) {
                written += throttle.throttledWrite(out, null, rate, Boolean.FALSE, socket);
            }
        }
        long elapsed = System.currentTimeMillis() - start;

        assertEquals(64 * 1024, written);
        // the first chunk goes at once; the other 56 KiB at 32 KiB/s take at least 1.5 s
        assertTrue("took " + elapsed + " ms", elapsed >= 1500);
        assertEquals(64 * 1024, estimator.totalBytes);
        assertTrue(estimator.shortAvgKbps.getAverage() > 0);
    }
}
