package app.net.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velledex.cacheengine.CacheService;
import com.velledex.common.config.MoboConfigInstance;

import app.vpn.control.ProtectionService;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Job 1 (as far as it runs): the proxy-mode service builds its DcpRequestRouter, its cache engine
 * and the local proxy on 127.0.0.1 at the configured port.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalProxyTest {

    /** The program has no proxy-mode subclass of the abstract service; this one adds nothing. */
    public static class ProxyModeService extends CacheService {
        @Override
        public Class<?> getMainActivityClass() {
            return null;
        }
    }

    private ServiceController<ProxyModeService> service;
    private int proxyPort;

    @Before
    public void start() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            proxyPort = free.getLocalPort();
        }
        MoboConfigInstance.get().getGlobal().setProxyPort(proxyPort);
        service = Robolectric.buildService(ProxyModeService.class).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 60_000;
        while (service.get().state != ProtectionService.ServiceState2.STARTED && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(ProtectionService.ServiceState2.STARTED, service.get().state);
    }

    @After
    public void stop() {
        // not destroy(): that runs the proxy manager binding's callback, which reads the console
        // credentials (hidden strings, refused in this build)
        service.get().stopProxy();
    }

    @Test
    public void startsTheProxyOnLoopbackWithItsCache() throws Exception {
        DcpRequestRouter router = service.get().proxyRuntime;
        assertNotNull("no cache engine", router.cacheEngine);
        try (Socket client = new Socket("127.0.0.1", proxyPort)) {
            assertTrue(client.isConnected());
        }
        // Serving a request needs the DCP capture session (VpnController.getSessionFor("DCP")),
        // which no auth provider of this build makes yet (AuthProviderFactory refuses every type).
    }
}
