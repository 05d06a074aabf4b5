package app.net.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.velledex.cacheengine.CacheService;
import com.velledex.cacheengine.app.datasaver.SimpleDataSaverActivity;
import com.velledex.cacheengine.app.misc.ManageSpaceActivity;
import com.velledex.common.config.MoboConfigInstance;

import app.account.Account2;
import app.account.AccountMatcher;
import app.block.feature.BlockPresenter;
import app.cache.store2.CacheUsageDb;
import app.cache.fragments.DailyStats;
import app.settings.StringUtils;
import app.stats.report.FeatureStats;
import app.stats.report.SavingsReportBase;
import app.stats.report.SavingsReportTest;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.vpn.VpnSimpleWelviZaActivity;
import com.velledex.cacheengine.widget.WelviZaButton;
import com.velledex.common.config.GlobalConfig;
import app.dns.stats.DnsStatsCollector;
import app.api.SystemStatsTracker;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import com.velledex.common.config.BandwidthManagedRequestConfig;
import com.velledex.common.config.BandwidthManagementConfig;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.common.config.DomainMatcherConfig;
import com.velledex.common.objectstore.AccountManagerSql;
import app.net.tls.DnsBlocker;
import app.vpn.control.ProtectionService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The proxy-mode service builds its DcpRequestRouter, its cache engine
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
        service = startProxyMode(proxyPort);
    }

    /** Starts the proxy-mode service as Android does, its local proxy on the given port. */
    public static ServiceController<ProxyModeService> startProxyMode(int proxyPort) throws Exception {
        MoboConfigInstance.get().getGlobal().setProxyPort(proxyPort);
        ServiceController<ProxyModeService> service = Robolectric.buildService(ProxyModeService.class).create();
        // traffic is let through (not answered 503, there is no server quota) while the
        // optimization is paused
        service.get().moboSharedPrefs.setBooleanValue(SettingKey.FORWARD_ALL_CELLULAR_TRAFFIC, true);
        // protection turned on, as the user does (settings changes re-evaluate the pausing state)
        service.get().moboSharedPrefs.setBooleanValue(SettingKey.ENABLED, true);
        service.startCommand(0, 1);
        awaitStarted(service.get(), proxyPort);
        return service;
    }

    /**
     * Waits until the started service's proxy accepts connections (the acceptor binds the port on
     * its own thread) and its proxy manager is bound (after it reports STARTED), then runs what the
     * main looper holds.
     */
    public static void awaitStarted(CacheService service, int proxyPort) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (service.state != ProtectionService.ServiceState2.STARTED && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(ProtectionService.ServiceState2.STARTED, service.state);
        while (System.currentTimeMillis() < deadline) {
            try (Socket probe = new Socket("127.0.0.1", proxyPort)) {
                break;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        while (!service.serviceBound && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (UnsupportedOperationException e) {
            // the proxy manager binding's callback reads the console credentials (hidden strings,
            // refused in this build)
        }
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
    }

    @Test
    public void httpGetThroughTheProxyGetsTheOriginsResponse() throws Exception {
        try (ServerSocket origin = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket("127.0.0.1", proxyPort)) {
            Thread server = new Thread(() -> {
                try (Socket upstream = origin.accept()) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(upstream.getInputStream(), StandardCharsets.US_ASCII));
                    while (!in.readLine().isEmpty()) {
                        // request head
                    }
                    upstream.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n"
                            + "Connection: close\r\n\r\nhello").getBytes(StandardCharsets.US_ASCII));
                } catch (Exception ignored) {
                    // the client's read fails instead
                }
            });
            server.start();
            client.setSoTimeout(10_000);
            client.getOutputStream().write(("GET http://localhost:" + origin.getLocalPort()
                    + "/ HTTP/1.1\r\nHost: localhost:" + origin.getLocalPort() + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
            assertEquals("HTTP/1.1 200 OK", in.readLine());
            while (!in.readLine().isEmpty()) {
                // response head
            }
            char[] body = new char[5];
            assertEquals(5, in.read(body, 0, 5));
            assertEquals("hello", new String(body));
        }
    }

    @Test
    public void connectTunnelCarriesBytesBothWays() throws Exception {
        try (ServerSocket origin = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket("127.0.0.1", proxyPort)) {
            origin.setSoTimeout(10_000);
            client.setSoTimeout(10_000);
            client.getOutputStream().write(("CONNECT localhost:" + origin.getLocalPort() + " HTTP/1.1\r\nHost: localhost:"
                    + origin.getLocalPort() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
            assertTrue(in.readLine().startsWith("HTTP/1.1 200"));
            while (!in.readLine().isEmpty()) {
                // response head
            }
            try (Socket upstream = origin.accept()) {
                upstream.setSoTimeout(10_000);
                client.getOutputStream().write("ping".getBytes(StandardCharsets.US_ASCII));
                byte[] got = new byte[4];
                assertEquals(4, upstream.getInputStream().read(got));
                assertEquals("ping", new String(got, StandardCharsets.US_ASCII));
                upstream.getOutputStream().write("pong".getBytes(StandardCharsets.US_ASCII));
                char[] back = new char[4];
                for (int n = 0; n < 4; ) {
                    n += in.read(back, n, 4 - n);
                }
                assertEquals("pong", new String(back));
            }
        }
    }

    /**
     * Through the proxy: the repeat of a fresh (max-age) response does not reach the origin;
     * the repeat of an ETag response that must be revalidated (max-age=0, no-cache) asks the origin
     * with If-None-Match and, on its 304, gets the cached body.
     */
    @Test
    public void repeatIsServedFromTheCacheOrRevalidated() throws Exception {
        try (ServerSocket origin = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            java.util.List<String> hits = serve(origin,
                    "HTTP/1.1 200 OK\r\nContent-Length: 5\r\nCache-Control: max-age=600\r\n\r\nhello");
            String url = "http://127.0.0.1:" + origin.getLocalPort() + "/fresh";
            addSite(service.get(), "http://127.0.0.1:" + origin.getLocalPort() + "/");
            assertTrue(fetch(proxyPort, url, 5).endsWith("hello"));
            String again = fetch(proxyPort, url, 5);
            assertTrue(again, again.startsWith("HTTP/1.1 200") && again.endsWith("hello"));
            assertEquals(1, hits.size());
        }
        for (String cacheControl : new String[] {"max-age=0", "no-cache"}) {
            try (ServerSocket origin = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
                java.util.List<String> hits = serve(origin, "HTTP/1.1 200 OK\r\nContent-Length: 5\r\nETag: \"v1\"\r\n"
                        + "Cache-Control: " + cacheControl + "\r\n\r\nhello");
                String url = "http://127.0.0.1:" + origin.getLocalPort() + "/etag";
                addSite(service.get(), "http://127.0.0.1:" + origin.getLocalPort() + "/");
                assertTrue(fetch(proxyPort, url, 5).endsWith("hello"));
                String again = fetch(proxyPort, url, 5);
                assertEquals(cacheControl, 2, hits.size());
                assertTrue(hits.get(1), hits.get(1).contains("If-None-Match: \"v1\""));
                assertTrue(again, again.startsWith("HTTP/1.1 200") && again.endsWith("hello"));
            }
        }
    }

    /** Manage space's Yes reaches the engine over the settings bus: the cache is emptied and the flag reset. */
    @Test
    public void manageSpaceClearsTheCache() throws Exception {
        try (ServerSocket origin = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            java.util.List<String> hits = serve(origin,
                    "HTTP/1.1 200 OK\r\nContent-Length: 5\r\nCache-Control: max-age=600\r\n\r\nhello");
            String url = "http://127.0.0.1:" + origin.getLocalPort() + "/kept";
            addSite(service.get(), "http://127.0.0.1:" + origin.getLocalPort() + "/");
            fetch(proxyPort, url, 5);

            Robolectric.buildActivity(ManageSpaceActivity.class).setup();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            long deadline = System.currentTimeMillis() + 20_000;
            do {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            } while (!"Data was cleared".equals(ShadowToast.getTextOfLatestToast())
                    && System.currentTimeMillis() < deadline);
            while (service.get().moboSharedPrefs.getBooleanValue(SettingKey.CACHE_CLEAR_FLAG)
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(service.get().moboSharedPrefs.getBooleanValue(SettingKey.CACHE_CLEAR_FLAG));
            assertTrue(fetch(proxyPort, url, 5).endsWith("hello"));
            assertEquals("the repeat went to the origin", 2, hits.size());
        }
    }

    /**
     * Proxied traffic (a miss and a hit) is recorded as the VPN path records it: what the
     * collector holds when the service stops is filed into the usage tables.
     */
    @Test
    public void proxiedTrafficLandsInTheStatsTables() throws Exception {
        try (ServerSocket origin = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            serve(origin, "HTTP/1.1 200 OK\r\nContent-Length: 5\r\nCache-Control: max-age=600\r\n\r\nhello");
            String url = "http://127.0.0.1:" + origin.getLocalPort() + "/counted";
            addSite(service.get(), "http://127.0.0.1:" + origin.getLocalPort() + "/");
            fetch(proxyPort, url, 5);
            fetch(proxyPort, url, 5);
            DnsStatsCollector collector = (DnsStatsCollector) service.get().statHandler;
            long deadline = System.currentTimeMillis() + 10_000;
            while (collector.pendingRequestCount < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            service.get().stopProxy();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(
                    RuntimeEnvironment.getApplication().getDatabasePath(CacheUsageDb.DB_NAME).getPath(), null, 0);
            for (String table : new String[] {"user_statistics", "domain_statistic"}) {
                try (Cursor rows = db.rawQuery("select count(*) from " + table, null)) {
                    assertTrue(rows.moveToFirst());
                    assertTrue(table, rows.getLong(0) > 0);
                }
            }
        }
    }

    /**
     * Proxied traffic (two misses and a hit) is filed by the intermediate passes while the proxy
     * still runs: the bytes the cache served in bytes_from_cache_total and in the total, and the
     * feature screens' status builders show Optimize's saved bytes and savings percentage (its
     * general status saying which is which) and Safe Web's traffic scanned as a byte size; the old
     * UI front's Data Saver tile and its screen show the saved bytes too.
     */
    @Test
    public void proxiedTrafficShowsInTheFeatureFiguresWhileTheProxyRuns() throws Exception {
        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        long interval = global.getDataUsageReportingInterval();
        service.get().stopProxy();
        global.setDataUsageReportingInterval(300);
        try (ServerSocket free = new ServerSocket(0)) {
            proxyPort = free.getLocalPort();
        }
        try {
            service = startProxyMode(proxyPort);
        } finally {
            global.setDataUsageReportingInterval(interval);
        }
        long[] sums = new long[4];
        try (ServerSocket origin = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
                SQLiteDatabase db = SQLiteDatabase.openDatabase(
                        RuntimeEnvironment.getApplication().getDatabasePath(CacheUsageDb.DB_NAME).getPath(), null, 0)) {
            serve(origin, "HTTP/1.1 200 OK\r\nContent-Length: 5\r\nCache-Control: max-age=600\r\n\r\nhello");
            String url = "http://127.0.0.1:" + origin.getLocalPort() + "/saved";
            addSite(service.get(), "http://127.0.0.1:" + origin.getLocalPort() + "/");
            fetch(proxyPort, url, 5);
            fetch(proxyPort, url + "/not", 5);
            fetch(proxyPort, url, 5);
            long deadline = System.currentTimeMillis() + 20_000;
            // the three requests filed, the hit with its cache-served bytes
            while ((sums[0] == 0 || sums[3] < 3) && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
                try (Cursor rows = db.rawQuery("select sum(bytes_from_cache_total), sum(bytes_total), sum(dns_lookups),"
                        + " sum(requests_total) from user_statistics", null)) {
                    rows.moveToFirst();
                    for (int i = 0; i < sums.length; i++) {
                        sums[i] = rows.getLong(i);
                    }
                }
            }
        }
        assertTrue("cache-served bytes filed", sums[0] > 0);
        assertEquals("delivered from the network and from cache", sums[2] + sums[0], sums[1]);

        DailyStats injected = SavingsReportTest.injectedFragment();
        SavingsReportBase report = UIHelper.createStatsReader(RuntimeEnvironment.getApplication(), injected.moboSharedPrefs,
                injected.dataUsageDataSourceFactory, injected.domainBlacklistDataSourceFactory,
                injected.objectStoreManager, injected.cacheUsage);
        String[] units = SavingsReportBase.getUnitNames();
        // read as a screen refreshes: a pass filing meanwhile may leave one read empty
        FeatureStats optimize = report.buildOptimizeStatus(FeatureStats.SCORE_MAX, System.currentTimeMillis(), units);
        for (int i = 0; i < 50 && !StringUtils.formatCount(sums[0], false, units).equals(optimize.getMainValue()); i++) {
            Thread.sleep(100);
            optimize = report.buildOptimizeStatus(FeatureStats.SCORE_MAX, System.currentTimeMillis(), units);
        }
        assertEquals(StringUtils.formatCount(sums[0], false, units), optimize.getMainValue());
        assertEquals(String.format("%.1f%%", sums[0] * 100.0 / sums[1]), optimize.getSubValue());
        assertTrue(optimize.getGeneralStatus(), optimize.getGeneralStatus().contains("used "
                + StringUtils.formatCount(sums[1], true, units) + " and saved " + StringUtils.formatCount(sums[0], true, units)));
        // the old UI front's Data Saver tile and the screen it opens show the month's saved bytes
        String saved = StringUtils.formatCount(sums[0], true, units);
        VpnSimpleWelviZaActivity front = Robolectric.buildActivity(VpnSimpleWelviZaActivity.class).setup().get();
        WelviZaButton tile = front.ui.getFeatureButton(Feature.OPTIMIZE);
        for (int i = 0; i < 100 && !(saved + " saved this month").contentEquals(tile.getDescription()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(saved + " saved this month", tile.getDescription().toString());
        tile.performClick();
        SimpleDataSaverActivity dataSaver = (SimpleDataSaverActivity) Robolectric.buildActivity(front.getSimpleDataSaverClass()
                .asSubclass(SimpleDataSaverActivity.class), shadowOf(front).getNextStartedActivity()).setup().get();
        assertEquals(saved + " saved", dataSaver.firstIconTextLarge.getText() + " " + dataSaver.firstIconTextSmall.getText());
        FeatureStats safeWeb = report.getStatusForDays(FeatureStats.SCORE_MAX, System.currentTimeMillis());
        for (int i = 0; i < 50 && !StringUtils.formatSize(sums[2], false).equals(safeWeb.getMainValue()); i++) {
            Thread.sleep(100);
            safeWeb = report.getStatusForDays(FeatureStats.SCORE_MAX, System.currentTimeMillis());
        }
        assertEquals(StringUtils.formatSize(sums[2], false), safeWeb.getMainValue());
    }

    /**
     * With blocking simulated (the developer option) on a safe DNS level that has a block check,
     * the block check flags each of two requests through the proxy: both count in
     * requests_blocked of the user and domain statistics and in Safe Web's "Threats blocked".
     */
    @Test
    public void simulatedBlocksCountInThreatsBlocked() throws Exception {
        SettingsStore2 settings = service.get().moboSharedPrefs;
        settings.setBooleanValue(SettingKey.DNS_USE_SAFE_DNS, true);
        settings.setBooleanValue(SettingKey.SIMULATE_DNS_BLOCKING, true);
        // the level's block check, as a deployment's config gives it (the shipped levels have none)
        DnsProtocolConfig.BlockDetectionConfig check = new DnsProtocolConfig.BlockDetectionConfig();
        check.setNotifText("Blocked %s");
        MoboConfigInstance.get().getGlobal().getDns().getExplicit().get(settings.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL))
                .setBlockDetection(check);
        DnsBlocker.reset();
        try (ServerSocket origin = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            serve(origin, "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello");
            addSite(service.get(), "http://127.0.0.1:" + origin.getLocalPort() + "/");
            fetch(proxyPort, "http://127.0.0.1:" + origin.getLocalPort() + "/one", 5);
            fetch(proxyPort, "http://127.0.0.1:" + origin.getLocalPort() + "/two", 5);
            DnsStatsCollector collector = (DnsStatsCollector) service.get().statHandler;
            long deadline = System.currentTimeMillis() + 10_000;
            while (collector.pendingRequestCount < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            service.get().stopProxy();
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(CacheUsageDb.DB_NAME).getPath(), null, 0)) {
            for (String table : new String[] {"user_statistics", "domain_statistic"}) {
                try (Cursor rows = db.rawQuery("select sum(requests_blocked) from " + table, null)) {
                    assertTrue(rows.moveToFirst());
                    assertEquals(table, 2, rows.getLong(0));
                }
            }
        }
        DailyStats injected = SavingsReportTest.injectedFragment();
        SavingsReportBase report = UIHelper.createStatsReader(RuntimeEnvironment.getApplication(), injected.moboSharedPrefs,
                injected.dataUsageDataSourceFactory, injected.domainBlacklistDataSourceFactory,
                injected.objectStoreManager, injected.cacheUsage);
        assertEquals("2", new BlockPresenter(report, injected.dataUsageDataSourceFactory).getLast4WeeksStats().getSubValue());
    }

    /**
     * A bandwidth rule for the origin's host (256 kbps, enabled, optimisation level 5) holds
     * through the proxy: the download takes at least about the time the rule asks for.
     */
    @Test
    public void bandwidthRuleHoldsThroughTheProxy() throws Exception {
        int size = 96 * 1024;
        DomainMatcherConfig host = new DomainMatcherConfig();
        host.setDomain("127.0.0.1");
        BandwidthManagedRequestConfig managed = new BandwidthManagedRequestConfig();
        managed.setDomains(new DomainMatcherConfig[] {host});
        BandwidthManagementConfig rule = new BandwidthManagementConfig();
        rule.setName("slow");
        rule.setEnabled(true);
        rule.setMaxKbps(256);
        rule.setManaged(new BandwidthManagedRequestConfig[] {managed});
        MoboConfigInstance.get().getGlobal().getBandwidthManagement().put("slow", rule);
        SettingsStore2 settings = service.get().moboSharedPrefs;
        settings.setStringIfChanged(SettingKey.OPTIMIZATION_LEVEL, "5");
        settings.setBooleanValue(SettingKey.THROTTLING_WIFI_VIDEO, true);
        settings.setStringSetValue(SettingKey.ENABLED_BANDWIDTH_MANAGEMENT_CONFIGS, java.util.Collections.singleton("slow"));
        SystemStatsTracker throttles = ((AppComponent) MelvinorContextHolder.INSTANCE
                .requireContext(RuntimeEnvironment.getApplication()).getComponent()).systemStatsTrackerProvider.get();
        long deadline = System.currentTimeMillis() + 10_000;
        while (throttles.getEntries().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        try (ServerSocket origin = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            serve(origin, "HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: " + size + "\r\n\r\n"
                    + new String(new char[size]).replace('\0', 'v'));
            long start = System.nanoTime();
            String response = fetch(proxyPort, "http://127.0.0.1:" + origin.getLocalPort() + "/clip", size);
            long elapsedMs = (System.nanoTime() - start) / 1_000_000;
            assertTrue(response.endsWith("vvvv"));
            // 256 kbps is 32,000 bytes a second; the first write may go at once
            double ruleMs = size * 1000.0 / 32_000;
            assertTrue("took " + elapsedMs + " ms of " + ruleMs, elapsedMs / ruleMs >= 0.5);
        }
    }

    /**
     * An origin that refuses the connection, or whose name does not resolve, is answered with
     * the proxy's 502 and the connection ends after it; a CONNECT to a dead port (no 502 for
     * tunnels by default) is closed at once.
     */
    @Test
    public void unreachableOriginIsAnsweredBadGatewayAndClosed() throws Exception {
        int deadPort;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadPort = free.getLocalPort();
        }
        String badGateway = "HTTP/1.1 502 Bad Gateway\r\n\r\n";
        assertEquals(badGateway, fetch(proxyPort, "http://127.0.0.1:" + deadPort + "/", -1));
        assertEquals(badGateway, fetch(proxyPort, "http://no-such-host.invalid/", -1));
        for (String target : new String[] {"127.0.0.1:" + deadPort, "no-such-host.invalid:443"}) {
            try (Socket client = new Socket("127.0.0.1", proxyPort)) {
                client.setSoTimeout(10_000);
                client.getOutputStream().write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                assertEquals(target, -1, client.getInputStream().read());
            }
        }
    }

    /** A site the cache has an account for (the accounts the console or the allocator would add). */
    static void addSite(CacheService service, String url) throws Exception {
        Account2 site = new Account2();
        AccountMatcher.applyDefaults(site);
        site.setUrl(url);
        site.setEnabled(true);
        ((AccountManagerSql) service.proxyRuntime.cacheEngine.getAccountManager()).createObject(site);
    }

    /**
     * An origin answering every request with the given response, one with If-None-Match with
     * 304 Not Modified; keeps the request heads.
     */
    static java.util.List<String> serve(ServerSocket origin, String response) {
        java.util.List<String> requests = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        Thread server = new Thread(() -> {
            while (true) {
                try (Socket upstream = origin.accept()) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(upstream.getInputStream(), StandardCharsets.US_ASCII));
                    StringBuilder head = new StringBuilder();
                    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                        head.append(line).append("\r\n");
                    }
                    requests.add(head.toString());
                    upstream.getOutputStream().write((head.indexOf("If-None-Match") < 0 ? response
                            : "HTTP/1.1 304 Not Modified\r\nETag: \"v1\"\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    upstream.shutdownOutput();
                    in.read();
                } catch (Exception closed) {
                    return;
                }
            }
        });
        server.setDaemon(true);
        server.start();
        return requests;
    }

    /**
     * GET through the proxy; the response's head and its body of the given length (-1: up to the
     * end of the stream, which must come within the read timeout).
     */
    static String fetch(int proxyPort, String url, int bodyLength) throws IOException {
        try (Socket client = new Socket("127.0.0.1", proxyPort)) {
            client.setSoTimeout(10_000);
            String host = url.split("/")[2];
            client.getOutputStream().write(("GET " + url + " HTTP/1.1\r\nHost: " + host + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
            StringBuilder response = new StringBuilder();
            for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                response.append(line).append("\r\n");
            }
            response.append("\r\n");
            if (bodyLength < 0) {
                for (int c = in.read(); c >= 0; c = in.read()) {
                    response.append((char) c);
                }
                return response.toString();
            }
            char[] body = new char[bodyLength];
            for (int n = 0; n < bodyLength; ) {
                int got = in.read(body, n, bodyLength - n);
                if (got < 0) {
                    break;
                }
                n += got;
            }
            return response.append(body).toString();
        }
    }
}
