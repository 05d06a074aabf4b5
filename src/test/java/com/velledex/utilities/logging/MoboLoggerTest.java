package com.velledex.utilities.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velledex.utilities.Platform;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The logger after its background initialization has failed. */
public class MoboLoggerTest {

    @Test
    public void everyCallerAfterAFailedInitGetsTheFailure() throws Exception {
        // no background initialization; the test leaves what a failed one leaves
        Platform.setUnitTest(true);
        Field failure = MoboLogger.class.getDeclaredField("initException");
        failure.setAccessible(true);
        failure.set(MoboLogger.INSTANCE, new IllegalStateException("Unable to initialize loggers."));

        AtomicReference<Throwable> thrown = new AtomicReference<>();
        for (int caller = 0; caller < 2; caller++) {
            Thread call = new Thread(() -> {
                try {
                    MoboLogger.INSTANCE.getLogger("caller");
                } catch (Throwable t) {
                    thrown.set(t);
                }
            });
            call.setDaemon(true);
            thrown.set(null);
            call.start();
            call.join(5000);
            assertFalse("caller " + caller + " is still waiting", call.isAlive());
            assertTrue(thrown.get() instanceof IllegalStateException);
        }
    }
}
