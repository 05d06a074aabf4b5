package app.stats.report;

import static org.junit.Assert.assertEquals;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.UIHelper;

import app.billing.prefs.DaoRegistry;
import app.cache.aggregate.DataUsageAggregator;
import app.cache.aggregate.stat.AggregateStore;
import app.cache.aggregate.stat.StatAggregator;
import app.cache.fragments.DailyStats;
import app.cache.stats2.ResourceStats;
import app.cache.store2.DomainStatisticDao;
import app.cache.store2.UserStatisticsDao;
import app.cache.vpn.AppComponent;
import app.db.usage.DomainStatisticTable;
import app.inject.MelvinorContextHolder;
import app.chart.data.DataSeries;
import app.settings.ConnectionStats;
import app.settings.DateUtils;
import app.settings.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The savings and usage report that the feature screens build with
 * UIHelper.createStatsReader, from the objects the app injects into a stats fragment, over
 * statistics the aggregator stored in cacheusage.db.
 */
@RunWith(RobolectricTestRunner.class)
public class SavingsReportTest {

    public static ResourceStats request(String domain, String app, long bytesIn, long bytesOut, long at, ConnectionType network) {
        return new ResourceStats(domain, app, app, "img." + domain, "text/html",
                bytesOut, 0, bytesIn, 0, true, true, "etag", false, network,
                "agent", false, 200, "region", 443, at, false, 0, 0, 0, 0, 0, 0, 0,
                false, false, 0, 0, 0, 0, 0, 0, 42, network, false, 0,
                DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED, false, false);
    }

    /**
     * A request on mobile data as the connection handler reports a cache hit: the bytes in and out
     * served from cache, none from the network.
     */
    static ResourceStats hit(String app, long bytesIn, long bytesOut, long at) {
        return new ResourceStats("example.com", app, app, "img.example.com", "text/html",
                0, bytesOut, 0, bytesIn, true, true, "etag", false, ConnectionType.CELLULAR,
                "agent", false, 200, "region", 443, at, false, 0, 0, 0, 0, 0, 0, 0,
                false, false, 0, 0, 0, 0, 0, 0, 42, ConnectionType.CELLULAR, false, 0,
                DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED, false, false);
    }

    public static void storeToday(DailyStats fragment) throws Exception {
        storeToday(fragment, ConnectionType.WIFI);
    }

    /** Stores today's requests of two apps on the network through the app's own DAOs and aggregator. */
    public static void storeToday(DailyStats fragment, ConnectionType network) throws Exception {
        // in the day's first minute the requests still fall on today
        long now = Math.max(System.currentTimeMillis(), DateUtils.startOfDayMillis(System.currentTimeMillis()) + 60_000);
        AggregateStore store = AggregateStore.INSTANCE;
        store.drainPendingStats();
        store.drainDomainStats();
        store.drainSecondaryStats();
        StatAggregator intermediate = new StatAggregator("example.com", true);
        intermediate.aggregate(Arrays.asList(
                request("example.com", "com.example.big", 4000, 400, now - 60_000, network),
                request("example.com", "com.example.big", 2000, 200, now - 30_000, network),
                request("example.com", "com.example.small", 500, 50, now - 10_000, network)));
        store.addPendingStats(intermediate.getPendingStats());
        store.addDomainStats(intermediate.getDomainStats());
        store.addSecondaryStats(intermediate.getSecondaryStats());
        DataUsageAggregator aggregator = DataUsageAggregator.INSTANCE;
        aggregator.setUserStatDataSource((UserStatisticsDao) fragment.dataUsageDataSourceFactory.getRecordDao());
        aggregator.setDomainStatisticDataSource((DomainStatisticDao) fragment.dataUsageDataSourceFactory.getMessageDao());
        aggregator.setIntermediateStorage(store);
        aggregator.aggregateNow(0);
    }

    /** Files the requests as the running app does: the aggregator wired to the app's DAOs as initializeStats wires it. */
    public static void file(DaoRegistry daos, ResourceStats... requests) {
        AggregateStore store = AggregateStore.INSTANCE;
        StatAggregator intermediate = new StatAggregator(requests[0].getDomain(), true);
        intermediate.aggregate(Arrays.asList(requests));
        store.addPendingStats(intermediate.getPendingStats());
        store.addDomainStats(intermediate.getDomainStats());
        store.addSecondaryStats(intermediate.getSecondaryStats());
        DataUsageAggregator aggregator = DataUsageAggregator.INSTANCE;
        aggregator.setUserStatDataSource(daos.getRecordDao());
        aggregator.setMonthlyStatisticDataSource(daos.getArchiveDao());
        aggregator.setDomainStatisticDataSource(daos.getMessageDao());
        aggregator.setIntermediateStorage(store);
        aggregator.aggregateNow(0);
    }

    public static DailyStats injectedFragment() {
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE
                .requireContext(RuntimeEnvironment.getApplication()).getComponent();
        DailyStats fragment = new DailyStats();
        component.injectSavings(fragment);
        return fragment;
    }

    static ConnectionStats saverOf(String app, List<ConnectionStats> rows) {
        for (ConnectionStats row : rows) {
            if (app.equals(row.getPackageName())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + app + " in " + rows.size() + " rows");
    }

    @Test
    public void totalsTopSaversAndDailyRowsComeFromStoredStatistics() throws Exception {
        DailyStats fragment = injectedFragment();
        storeToday(fragment);

        SavingsReportBase report = UIHelper.createStatsReader(RuntimeEnvironment.getApplication(),
                fragment.moboSharedPrefs, fragment.dataUsageDataSourceFactory,
                fragment.domainBlacklistDataSourceFactory, fragment.objectStoreManager, fragment.cacheUsage);

        // Totals: every byte in and out of today's requests.
        assertEquals(7150, report.getBoostedBytes(1).getTotalBytes());

        // Top savers: one row per app, with its requests.
        List<ConnectionStats> savers = report.getMonthlyTopSavers();
        assertEquals(2, savers.size());
        assertEquals(2, saverOf("com.example.big", savers).getRequestCount());
        assertEquals(1, saverOf("com.example.small", savers).getRequestCount());

        // Per-period rows: the seven days, each app's row carrying a point per day.
        List<ConnectionStats> days = report.getMonthlyStats();
        assertEquals(2, days.size());
        assertEquals(7, ((DataSeries) saverOf("com.example.big", days).getPayload()).size());
        assertEquals(2, saverOf("com.example.big", days).getRequestCount());
    }

    /**
     * A page fetched once and then served from the cache three times, the hits filed by a later
     * pass (one to an app with no other traffic that day): the total counts the cache-served bytes
     * too, so Optimize's savings stay within 100%, and every hit counts in "Data saved".
     */
    @Test
    public void cacheHitsCountInTheTotalAndInTheSavedBytes() throws Exception {
        DailyStats fragment = injectedFragment();
        long now = System.currentTimeMillis();
        file(fragment.dataUsageDataSourceFactory, request("example.com", "com.example.big", 3072, 1024, now, ConnectionType.CELLULAR));
        file(fragment.dataUsageDataSourceFactory, hit("com.example.big", 3072, 1024, now),
                hit("com.example.big", 3072, 1024, now), hit("com.example.small", 3072, 1024, now));

        SavingsReportBase report = UIHelper.createStatsReader(RuntimeEnvironment.getApplication(),
                fragment.moboSharedPrefs, fragment.dataUsageDataSourceFactory,
                fragment.domainBlacklistDataSourceFactory, fragment.objectStoreManager, fragment.cacheUsage);
        String[] units = SavingsReportBase.getUnitNames();
        FeatureStats optimize = report.buildOptimizeStatus(FeatureStats.SCORE_MAX, now, units);
        assertEquals(StringUtils.formatCount(3 * 4096, false, units), optimize.getMainValue());
        assertEquals(String.format("%.1f%%", 75.0), optimize.getSubValue());
    }
}
