package app.net.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velledex.common.config.MoboConfigInstance;

import app.account.Account2;
import app.account.AccountMatcher;
import app.cache.engine.Response2;
import com.velledex.common.objectstore.AccountManagerSql;
import app.vpn.control.ProtectionService;

import dns.transport.HttpRequest2;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Responses go into the cache the proxy-mode service builds, a repeat is answered from it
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
        long deadline = System.currentTimeMillis() + 60_000;
        while (service.get().state != ProtectionService.ServiceState2.STARTED && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(ProtectionService.ServiceState2.STARTED, service.get().state);
    }

    @After
    public void stop() {
        service.get().stopProxy();
    }

    private static HttpRequest2 get(String url) throws Exception {
        HttpRequest2 request = new HttpRequest2("GET", url);
        request.getHeaders().add(dns.transport.Headers.Name2.HOST, "127.0.0.1:8000");
        return request;
    }

    /**
     * The response as the proxy hands it to the cache-writing handler it picks on a miss (the
     * client connection, which would also get it, is left out).
     */
    private static void deliver(DcpRequestRouter router, HttpRequest2 request, Response2 lookup, String response)
            throws Exception {
        CacheWritingResponse writer = new CacheWritingResponse(request, null, router.cacheEngine, lookup.getHandle());
        SslBuffer data = new SslBuffer(1, 4096);
        data.writeBytes(response.getBytes(StandardCharsets.US_ASCII));
        writer.handleResponse(1, data);
    }

    private static String drain(SslBuffer buffer) {
        java.nio.ByteBuffer read = buffer.toReadBuffer();
        byte[] bytes = new byte[read.remaining()];
        read.get(bytes);
        buffer.clearData();
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    private static void addSite(DcpRequestRouter router) throws Exception {
        Account2 site = new Account2();
        AccountMatcher.applyDefaults(site);
        site.setUrl("http://127.0.0.1:8000/");
        site.setEnabled(true);
        ((AccountManagerSql) router.cacheEngine.getAccountManager()).createObject(site);
    }

    @Test
    public void storesServesRevalidatesAndKeepsNoStoreOut() throws Throwable {
        DcpRequestRouter router = service.get().proxyRuntime;
        // a site the cache has an account for (the accounts the console or the allocator would add)
        addSite(router);

        // a miss goes to the origin and is written to the cache; the repeat is served from it
        HttpRequest2 page = get("http://127.0.0.1:8000/page");
        Response2 miss = router.checkInCache(page);
        assertTrue(miss.isNotFound() && miss.isCacheable() && !router.hasCacheEntry(miss));
        deliver(router, page, miss, "HTTP/1.1 200 OK\r\nContent-Length: 5\r\nETag: \"v1\"\r\n"
                + "Cache-Control: max-age=600\r\n\r\nhello");
        Response2 hit = router.checkInCache(get("http://127.0.0.1:8000/page"));
        assertTrue("fresh copy served from the cache", hit.isFresh() && hit.isNotFound() && !hit.isCacheable());

        // a stale copy with a validator is revalidated, and a 304 answers with the cached copy
        HttpRequest2 stale = get("http://127.0.0.1:8000/stale");
        deliver(router, stale, router.checkInCache(stale), "HTTP/1.1 200 OK\r\nContent-Length: 3\r\n"
                + "ETag: \"v2\"\r\nCache-Control: max-age=0\r\n\r\nold");
        HttpRequest2 again = get("http://127.0.0.1:8000/stale");
        Response2 revalidate = router.checkInCache(again);
        assertTrue("revalidation", revalidate.isFresh() && revalidate.isNotFound() && revalidate.isCacheable()
                && router.hasCacheEntry(revalidate));
        ConditionalResponseHandler conditional = new ConditionalResponseHandler(again, null, router.cacheEngine,
                revalidate, null, null, null);
        assertEquals("\"v2\"", again.getHeaders().getFirst(dns.transport.Headers.Name2.IF_NONE_MATCH));
        assertFalse("served from the cache before the origin answered", conditional.isCached());
        SslBuffer upstream = new SslBuffer(2, 8192);
        upstream.writeBytes("HTTP/1.1 304 Not Modified\r\nETag: \"v2\"\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        conditional.handleResponse(1, upstream);
        assertTrue(conditional.isCached());
        String served = drain(upstream);
        conditional.countBytes(upstream);
        served += drain(upstream);
        assertTrue(served, served.startsWith("HTTP/1.1 200") && served.endsWith("old"));

        // a no-store response is not kept
        HttpRequest2 secret = get("http://127.0.0.1:8000/secret");
        deliver(router, secret, router.checkInCache(secret), "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n"
                + "Cache-Control: no-store\r\n\r\nno");
        Response2 after = router.checkInCache(get("http://127.0.0.1:8000/secret"));
        assertFalse("no-store kept", after.isFresh());
    }

    /** A chunked response whose chunk-size line and chunk-end CRLF are split across two reads is kept whole. */
    @Test
    public void storesAChunkedResponseSplitAcrossReads() throws Throwable {
        DcpRequestRouter router = service.get().proxyRuntime;
        addSite(router);

        HttpRequest2 page = get("http://127.0.0.1:8000/chunked");
        CacheWritingResponse writer = new CacheWritingResponse(page, null, router.cacheEngine,
                router.checkInCache(page).getHandle());
        String[] reads = {"HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nCache-Control: max-age=600\r\n\r\n5\r",
                "\nhello\r", "\n0\r\n\r\n"};
        for (String read : reads) {
            SslBuffer data = new SslBuffer(1, 4096);
            data.writeBytes(read.getBytes(StandardCharsets.US_ASCII));
            writer.handleResponse(1, data);
        }
        Response2 hit = router.checkInCache(get("http://127.0.0.1:8000/chunked"));
        assertTrue("chunked copy served from the cache", hit.isFresh() && hit.isNotFound() && !hit.isCacheable());
    }
}
