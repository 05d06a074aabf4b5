package app.blacklist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.api.blacklist.DomainBlacklist;
import app.cache.vpn.AppComponent;

import com.sun.net.httpserver.HttpServer;
import com.velledex.cacheengine.vpn.VpnApplication;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The console's blacklist update: the listed files are downloaded, their entries ("+ domain,category"
 * adds, "- domain,category" removes) are applied to the app's domain blacklist, and the applied
 * files are removed.
 */
@RunWith(RobolectricTestRunner.class)
public class BlacklistUpdateTest {

    @Test
    public void downloadedListReachesTheDomainBlacklist() throws Exception {
        AppComponent component = (AppComponent) ((VpnApplication) RuntimeEnvironment.getApplication()).getComponent();
        BlacklistUpdater updater = (BlacklistUpdater) component.blacklistStoreProvider.get();
        DomainBlacklist blacklist = component.domainBlacklistProvider.get();

        byte[] list = "+ malware.example,malware\n+ ads.example,ads\n+ gone.example,malware\n- gone.example,malware\nnot an entry\n"
                .getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/blacklist.txt", exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(list);
            }
        });
        server.start();
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/blacklist.txt";
        try {
            updater.enqueueDownloads(Collections.singletonList(url));
            updater.enqueueProcessing();
            updater.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        } finally {
            server.stop(0);
        }

        assertTrue(blacklist.isDomainBlacklisted("malware.example", Collections.singleton("malware")));
        assertFalse(blacklist.isDomainBlacklisted("ads.example", Collections.singleton("malware")));
        assertTrue(blacklist.isDomainBlacklisted("ads.example", Collections.singleton("ads")));
        assertFalse(blacklist.isDomainBlacklisted("gone.example", Collections.singleton("malware")));
        assertFalse(updater.fileStore.getFileFor(url).exists());
    }
}
