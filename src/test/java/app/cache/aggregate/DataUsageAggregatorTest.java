package app.cache.aggregate;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.prefs.SqliteStoreFactory;
import app.billing.product.DeviceInfo;
import app.cache.CacheEntryAccessor;
import app.cache.CacheEntryRecord;
import app.cache.ConnectionStats;
import app.cache.aggregate.stat.AggregateStore;
import app.dns.stats.DnsStatsCollector;
import app.cache.aggregate.stat.StatAggregator;
import app.cache.stats2.ResourceStats;
import app.cache.store2.CacheUsageDb;
import app.cache.store2.DailyDomainStatDao;
import app.cache.store2.DomainStatisticDao;
import app.cache.store2.ResourceStatisticDao;
import app.cache.store2.UserStatisticsDao;
import app.db.usage.DomainStatisticTable;
import app.logging.JavaLogBackend;

import net.dalvebex.db.DatabaseProvider;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The request, domain and resource aggregates that the intermediate
 * aggregation collected are filed by DataUsageAggregator into the cacheusage.db tables through
 * the program's DAOs, and read back through the same DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUsageAggregatorTest {

    private static final long NOON = 1_700_000_000_000L;

    /**
     * The database's error reporter: the schema check adds each column again and expects
     * "duplicate column" errors, which are reported; here they are ignored.
     */
    private static DeviceInfo errorsIgnored() {
        return (DeviceInfo) Proxy.newProxyInstance(DeviceInfo.class.getClassLoader(),
                new Class<?>[] {DeviceInfo.class}, (proxy, method, args) -> null);
    }

    @Before
    public void onAndroid() {
        Platform.setUnitTest(true);
        if (!Platform.isOS(Platform.OperatingSystem.ANDROID)) {
            Platform.setOs(Platform.OperatingSystem.ANDROID);
        }
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
    }

    private static ResourceStats request(String domain, boolean secure, long bytesIn, long bytesOut, long at) {
        return new ResourceStats(domain, "com.example.app", "Example", "Img.Example.com.", "text/html",
                bytesOut, 0, bytesIn, 0, secure, true, "etag", false, ConnectionType.WIFI,
                "agent", false, 200, "region", 443, at, false, 0, 0, 0, 0, 0, 0, 0,
                false, false, 0, 0, 0, 0, 0, 0, 42, ConnectionType.WIFI, false, 0,
                DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED, false, false);
    }

    @Test
    public void aggregatesAreWrittenToTheUsageTables() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseProvider usageDb = new SqliteStoreFactory(context, new CacheUsageDb(), errorsIgnored());

        AggregateStore store = AggregateStore.INSTANCE;
        store.drainPendingStats();
        store.drainDomainStats();
        store.drainSecondaryStats();
        StatAggregator intermediate = new StatAggregator("example.com", true);
        intermediate.aggregate(Arrays.asList(
                request("example.com", true, 100, 10, NOON),
                request("example.com", false, 50, 5, NOON),
                request("example.com", true, 30, 3, NOON + 60_000)));
        store.addPendingStats(intermediate.getPendingStats());
        store.addDomainStats(intermediate.getDomainStats());
        store.addSecondaryStats(intermediate.getSecondaryStats());

        DomainStatisticDao domainDao = new DomainStatisticDao(usageDb);
        UserStatisticsDao userDao = new UserStatisticsDao(usageDb);
        ResourceStatisticDao resourceDao = new ResourceStatisticDao(usageDb);
        DataUsageAggregator aggregator = DataUsageAggregator.INSTANCE;
        aggregator.setDomainStatisticDataSource(domainDao);
        aggregator.setUserStatDataSource(userDao);
        aggregator.setTrackedResourceDataSource(resourceDao);
        aggregator.setDailyDomainCachedBytesSource(new DailyDomainStatDao(usageDb));
        aggregator.setIntermediateStorage(store);

        aggregator.aggregateNow(0);

        // Both request keys (cacheable and not) land on the domain's one domain_statistic row.
        domainDao.open();
        List<ConnectionStats> domainRows;
        try {
            domainRows = domainDao.findByChannel("example.com");
        } finally {
            domainDao.close();
        }
        assertEquals(1, domainRows.size());
        ConnectionStats domain = domainRows.get(0);
        assertEquals(3, domain.getRequestsTotal());
        assertEquals(180, domain.getBytesInTotal());
        assertEquals(18, domain.getBytesOutTotal());
        assertEquals(130, domain.getBytesInCachable());

        // One user_statistics row per request key, adding up to the same bytes.
        userDao.open();
        List<CacheEntryAccessor> userRows;
        try {
            userRows = userDao.findAll();
        } finally {
            userDao.close();
        }
        assertEquals(2, userRows.size());
        long bytes = 0;
        for (CacheEntryAccessor row : userRows) {
            bytes += row.getBytesTotal();
        }
        assertEquals(198, bytes);

        // The secure requests of the tracked domain make its resource_statistic row.
        resourceDao.open();
        List<CacheEntryRecord> resources;
        try {
            resources = resourceDao.getAll();
        } finally {
            resourceDao.close();
        }
        assertEquals(1, resources.size());
        assertEquals("img.example.com", resources.get(0).getValue());
        assertEquals(2, resources.get(0).getCount());
        assertEquals(130, resources.get(0).getTotalBytes());
    }
    /** One request as the proxy's connection handler reports it to the stats collector. */
    private static void send(DnsStatsCollector collector, String app, long bytesOut, long bytesIn) {
        collector.recordRequest(app, app, "example.com", "example.com", "http://example.com/", bytesOut,
                0, bytesIn, 0, true, false, "carrier", true, ConnectionType.CELLULAR, "example.com", false, 0,
                "region", 443, false, 0, null, null, 0, 0, 0, 0, false, false, 200, 0, 0, 0, 0, 0, 0,
                ConnectionType.CELLULAR, false, 0, DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED, 0, false, false, false);
    }

    /** Bytes sent by each app, recorded through the collector, are counted in bytes_total. */
    @Test
    public void uploadBytesRecordedByTheCollectorAreCounted() throws Exception {
        DatabaseProvider usageDb = new SqliteStoreFactory(RuntimeEnvironment.getApplication(), new CacheUsageDb(), errorsIgnored());
        AggregateStore store = AggregateStore.INSTANCE;
        store.drainPendingStats();
        store.drainDomainStats();
        store.drainSecondaryStats();
        DnsStatsCollector collector = new DnsStatsCollector();
        send(collector, "com.example.big", 300, 4000);
        send(collector, "com.example.big", 200, 2000);
        send(collector, "com.example.small", 1000, 0);
        AggregationManager.INSTANCE.setStore(store);
        AggregationManager.INSTANCE.aggregate(collector.getConnections());
        UserStatisticsDao userDao = new UserStatisticsDao(usageDb);
        DataUsageAggregator aggregator = DataUsageAggregator.INSTANCE;
        aggregator.setUserStatDataSource(userDao);
        aggregator.setIntermediateStorage(store);
        aggregator.aggregateNow(0);

        userDao.open();
        long bytes = 0;
        for (CacheEntryAccessor row : userDao.findAll()) {
            bytes += row.getBytesTotal();
        }
        assertEquals(7500, bytes);
    }
}
