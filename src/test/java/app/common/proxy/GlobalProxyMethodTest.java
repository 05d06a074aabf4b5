package app.common.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.logging.JavaLogBackend;

import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Proxy mode sets the system proxy through a proxy method, and clears it again. */
@RunWith(RobolectricTestRunner.class)
public class GlobalProxyMethodTest {

    @Before
    public void androidPlatform() {
        // As the app starts: Android platform and the logging backend.
        Platform.setUnitTest(true);
        Platform.setOs(Platform.OperatingSystem.ANDROID);
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
    }

    @Test
    public void setsAndClearsTheGlobalProxy() {
        Context context = RuntimeEnvironment.getApplication();
        ProxyMethod method = new GlobalProxyMethod();

        ProxyResult set = method.enableProxy(context, "127.0.0.1", 8123, "localhost");
        // The hidden ProxyInfo(host, port, exclusions) and ConnectivityManager.setGlobalProxy were
        // found and called (Robolectric's connectivity service does not keep the value).
        assertTrue(set.message, set.success);
        assertEquals("Global proxy set: 127.0.0.1:8123,localhost", set.message);

        ProxyResult cleared = method.disableProxy(context);
        assertTrue(cleared.message, cleared.success);
    }
}
