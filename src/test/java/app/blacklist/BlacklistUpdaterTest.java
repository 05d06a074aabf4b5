package app.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.api.blacklist.BlacklistStore;
import app.api.blacklist.DomainBlacklist;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The console's blacklist task hands the list files to the app's BlacklistStore: they are
 * downloaded, then processed into the domain blacklist ("+ " adds, "- " removes an entry).
 */
@RunWith(RobolectricTestRunner.class)
public class BlacklistUpdaterTest {

    @Test
    public void downloadedListIsLoadedIntoTheDomainBlacklist() throws Exception {
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE
                .requireContext(RuntimeEnvironment.getApplication()).getComponent();
        BlacklistStore store = component.blacklistStoreProvider.get();
        DomainBlacklist blacklist = component.domainBlacklistProvider.get();

        byte[] list = ("+ Bad.example,malware\n+ gone.example,malware\n- gone.example,malware\nnot an entry\n")
                .getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/list1.txt", exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        server.start();
        try {
            store.enqueueDownloads(Collections.singletonList(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/list1.txt"));
            store.enqueueProcessing();
            // both tasks run in order on the updater's single thread
            ((BlacklistUpdater) store).executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        } finally {
            server.stop(0);
        }

        Set<String> malware = Collections.singleton("malware");
        assertTrue(blacklist.isDomainBlacklisted("bad.example", malware));
        assertFalse(blacklist.isDomainBlacklisted("gone.example", malware));
        assertFalse(blacklist.isDomainBlacklisted("bad.example", Collections.singleton("porn")));
        assertFalse(store.isUpdating());
        // processed files are removed, so the next pass does not apply them again
        assertEquals(0, ((BlacklistUpdater) store).fileStore.listFiles().size());
    }
}
