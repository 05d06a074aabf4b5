package app.cache.aggregate.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.cache.stats2.ResourceStats;
import app.logging.JavaLogBackend;
import app.db.usage.DomainStatisticTable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The intermediate aggregation of one domain's request statistics, as AggregationManager runs it
 * for each domain: requests are summed per key into the AggregateStore, requests of another
 * domain are left out, and only the secure ones of a tracked domain count for its domain stats.
 */
public class StatAggregatorTest {

    private static final long NOON = 1_700_000_000_000L;

    @BeforeClass
    public static void onAndroid() {
        Platform.setUnitTest(true);
        if (!Platform.isOS(Platform.OperatingSystem.ANDROID)) {
            Platform.setOs(Platform.OperatingSystem.ANDROID);
        }
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
    }

    private static ResourceStats request(String domain, boolean secure, long bytesIn, long bytesOut, long at) {
        return new ResourceStats(domain, "com.example.app", "Example", "Img.Example.com.", "text/html",
                bytesOut, 7, bytesIn, 5, secure, true, "etag", false, ConnectionType.WIFI,
                "agent", false, 200, "region", 443, at, false, 0, 0, 0, 0, 0, 0, 0,
                false, false, 0, 0, 0, 0, 0, 0, 42, ConnectionType.WIFI, false, 0,
                DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED, false, false);
    }

    @Test
    public void requestsAreSummedPerKeyAndOnlySecureOnesFeedTheDomainStats() {
        AggregateStore store = AggregateStore.INSTANCE;
        store.drainPendingStats();
        store.drainDomainStats();
        store.drainSecondaryStats();
        List<ResourceStats> stats = Arrays.asList(
                request("example.com", true, 100, 10, NOON),
                request("example.com", false, 50, 5, NOON),
                request("example.com", true, 30, 3, NOON + 60_000),
                request("other.com", true, 999, 9, NOON));

        StatAggregator aggregator = new StatAggregator("example.com", true);
        assertEquals(4, aggregator.aggregate(stats));
        store.addPendingStats(aggregator.getPendingStats());
        store.addDomainStats(aggregator.getDomainStats());
        store.addSecondaryStats(aggregator.getSecondaryStats());

        Map<RequestStatKey, List<StatAggregate>> pending = store.drainPendingStats();
        assertEquals(2, pending.size());
        long requests = 0;
        long bytesIn = 0;
        for (Map.Entry<RequestStatKey, List<StatAggregate>> entry : pending.entrySet()) {
            assertEquals("example.com", entry.getKey().getDomain());
            assertEquals(1, entry.getValue().size());
            StatAggregate aggregate = entry.getValue().get(0);
            if (entry.getKey().isCacheable()) {
                assertEquals(2, aggregate.getSampleCount());
                assertEquals(130, aggregate.getTotalBytesIn());
                assertEquals(13, aggregate.getTotalBytesOut());
            }
            requests += aggregate.getSampleCount();
            bytesIn += aggregate.getTotalBytesIn();
        }
        assertEquals(3, requests);
        assertEquals(180, bytesIn);

        Map<DomainStatKey, List<StatAggregate>> domains = store.drainDomainStats();
        assertEquals(1, domains.size());
        DomainStatKey domainKey = domains.keySet().iterator().next();
        assertEquals("img.example.com", domainKey.getResolvedHost());
        assertEquals(2, domains.get(domainKey).get(0).getSampleCount());
        assertTrue(store.drainSecondaryStats().isEmpty());
        assertTrue(store.drainPendingStats().isEmpty());
    }

    @Test
    public void snapshotOfAKeyBothPendingAndSecondaryLeavesTheStoredListsAsTheyWere() {
        AggregateStore store = AggregateStore.INSTANCE;
        store.drainPendingStats();
        store.drainSecondaryStats();
        RequestStatKey key = new RequestStatKey(request("example.com", true, 100, 10, NOON));
        store.addPendingStats(Collections.singletonMap(key, new StatAggregate()));
        store.addSecondaryStats(Collections.singletonMap(key, new StatAggregate()));

        assertEquals(2, store.snapshotAll().get(key).size());
        assertEquals(2, store.snapshotAll().get(key).size());
        assertEquals(1, store.drainSecondaryStats().get(key).size());
        assertEquals(1, store.drainPendingStats().get(key).size());
    }
}
