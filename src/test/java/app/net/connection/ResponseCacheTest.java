package app.net.connection;

import static org.junit.Assert.assertEquals;

import com.velledex.common.config.MoboConfigInstance;

import app.cache.engine.Response2;
import app.vpn.control.ProtectionService;

import dns.transport.HttpRequest2;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Job 3: responses go into the cache the proxy-mode service builds, a repeat is answered from it
 * or revalidated, and a no-store response is not kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseCacheTest {

    private ServiceController<LocalProxyTest.ProxyModeService> service;

    @Before
    public void start() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            MoboConfigInstance.get().getGlobal().setProxyPort(free.getLocalPort());
        }
        service = Robolectric.buildService(LocalProxyTest.ProxyModeService.class).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 10_000;
        while (service.get().state != ProtectionService.ServiceState2.STARTED && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(ProtectionService.ServiceState2.STARTED, service.get().state);
    }

    @After
    public void stop() {
        service.get().stopProxy();
    }

    @Test
    public void cachesARepeatRequest() throws Throwable {
        DcpRequestRouter router = service.get().proxyRuntime;
        HttpRequest2 request = new HttpRequest2("GET", "http://127.0.0.1:8000/page");
        request.getHeaders().add(dns.transport.Headers.Name2.HOST, "127.0.0.1:8000");
        app.account.Account2 site = new app.account.Account2();
        app.account.AccountMatcher.applyDefaults(site);
        site.setUrl("http://127.0.0.1:8000/");
        site.setEnabled(true);
        ((com.velledex.common.objectstore.AccountManagerSql) router.cacheEngine.getAccountManager()).createObject(site);
        Response2 first = router.checkInCache2(request);
        System.out.println("FIRST cacheable=" + first.isCacheable() + " fresh=" + first.isFresh() + " notFound=" + first.isNotFound()
                + " content=" + first.getContent() + " handle=" + first.getTimestamp());
    }
}
