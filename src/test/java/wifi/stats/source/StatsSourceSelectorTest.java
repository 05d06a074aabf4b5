package wifi.stats.source;

import static org.junit.Assert.assertEquals;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.ShippedConfig;

import app.billing.prefs.SqliteStoreFactory;
import app.billing.product.DeviceInfo;
import app.cache.ConnectionStats2;
import app.cache.store2.CacheUsageDb;
import app.cache.store2.UserStatisticsDao;
import app.usage.stats.chart.CategoryTotal;
import app.usage.stats.chart.ChartData;
import app.usage.stats.chart.TimeBuckets;
import app.usage.stats.chart.UsageChartBuilder;
import app.usage.stats.chart.UsageChartBuilder.TimeBucket;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The table side of a feature graph: StatsSourceSelector reads the user_statistics rows of the
 * period through the DAO and hands them to UsageChartBuilder, which sums them per time bucket and
 * keeps the five largest sources plus "other".
 */
@RunWith(RobolectricTestRunner.class)
public class StatsSourceSelectorTest {

    private static final long HOUR = 3_600_000L;
    private static final long T0 = 1_700_000_000_000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void loadShippedConfig() throws Exception {
        ShippedConfig.install(folder.getRoot());
    }

    /**
     * The database's error reporter: the schema check adds each column again and expects
     * "duplicate column" errors, which are reported; here they are ignored.
     */
    private static DeviceInfo errorsIgnored() {
        return (DeviceInfo) Proxy.newProxyInstance(DeviceInfo.class.getClassLoader(),
                new Class<?>[] {DeviceInfo.class}, (proxy, method, args) -> null);
    }

    private static ConnectionStats2 row(String source, long bytes, long date) {
        ConnectionStats2 row = new ConnectionStats2();
        row.setReferrerDomain("example.com");
        row.setStatSource(source);
        row.setConnType(ConnectionType.WIFI);
        row.setActiveNetwork(ConnectionType.WIFI);
        row.setBytesTotal(bytes);
        row.setDate(date);
        return row;
    }

    @Test
    public void storedUsageBecomesTopFiveSourcesPlusOtherPerBucket() throws Exception {
        UserStatisticsDao dao = new UserStatisticsDao(
                new SqliteStoreFactory(RuntimeEnvironment.getApplication(), new CacheUsageDb(), errorsIgnored()));
        dao.open();
        try {
            for (int i = 0; i < 7; i++) {
                // source i uses (i + 1) * 100 bytes in the first hour and a tenth of that in the second
                dao.refresh(row("app" + i, (i + 1) * 100, T0 + 1000));
                dao.refresh(row("app" + i, (i + 1) * 10, T0 + HOUR + 1000));
            }
        } finally {
            dao.close();
        }

        StatsSourceSelector selector = new StatsSourceSelector(StatsSourceSelector.ValueExtractor.rawValue,
                StatsSourceSelector.NameExtractor.rawName, null, null, dao);
        TimeBuckets buckets = new TimeBuckets(Arrays.asList(
                new TimeBucket(T0, T0 + HOUR, "0h"), new TimeBucket(T0 + HOUR, T0 + 2 * HOUR, "1h")));
        ChartData chart = selector.buildChart(buckets, false);

        String other = UsageChartBuilder.getOtherLabel();
        assertEquals(Arrays.asList("app6", "app5", "app4", "app3", "app2", other), chart.getLabels());
        assertEquals(2, chart.getSeries().size());
        List<CategoryTotal> firstHour = chart.getSeries().get(0).getItems();
        assertEquals(700, firstHour.get(0).getValue());
        assertEquals(300, firstHour.get(4).getValue());
        assertEquals(100 + 200, firstHour.get(5).getValue());
        List<CategoryTotal> secondHour = chart.getSeries().get(1).getItems();
        assertEquals(70, secondHour.get(0).getValue());
        assertEquals(10 + 20, secondHour.get(5).getValue());
    }
}
