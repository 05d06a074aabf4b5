package app.cache.store2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.prefs.SqliteStoreFactory;
import app.billing.product.DeviceInfo;
import app.cache.ConnectionStats2;
import app.logging.JavaLogBackend;
import app.stats.report.FeatureFilter;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The table side of the savings and usage report: the period totals it reads from the
 * user_statistics rows, over the whole range and split by network through a FeatureFilter.
 */
@RunWith(RobolectricTestRunner.class)
public class UserStatisticsDaoTest {

    private static final long DAY = 86_400_000L;
    private static final long START = 1_700_000_000_000L;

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

    private static ConnectionStats2 row(long date, ConnectionType type, long encrypted, long plain) {
        ConnectionStats2 row = new ConnectionStats2();
        row.setReferrerDomain("example.com");
        row.setStatSource("com.example.app");
        row.setConnType(type);
        row.setActiveNetwork(type);
        row.setDate(date);
        row.setBytesInEncrypted(encrypted);
        row.setBytesOutEncrypted(1);
        row.setBytesInNonEncrypted(plain);
        row.setBytesOutNonEncrypted(2);
        return row;
    }

    @Test
    public void periodTotalsCountOnlyRowsInRangeAndOfTheFilteredNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserStatisticsDao dao = new UserStatisticsDao(new SqliteStoreFactory(context, new CacheUsageDb(), errorsIgnored()));
        dao.open();
        try {
            dao.refresh(row(START, ConnectionType.WIFI, 100, 10));
            dao.refresh(row(START + DAY, ConnectionType.CELLULAR, 200, 20));
            // outside the period
            dao.refresh(row(START + 10 * DAY, ConnectionType.WIFI, 400, 40));

            long end = START + DAY;
            // both ends of the period are inclusive; all four byte directions count
            assertEquals(100 + 1 + 10 + 2 + 200 + 1 + 20 + 2, dao.countBetween(START, end));
            // encrypted bytes of the Wi-Fi rows only
            assertEquals(100 + 1, dao.countEntries(START, end, FeatureFilter.WIFI_ONLY));
            // non-encrypted bytes of the mobile rows only
            assertEquals(20 + 2, dao.sumEntries(START, end, FeatureFilter.CONNECTION_TYPE_FILTER));
            // without a filter every row of the period counts
            assertEquals(10 + 2 + 20 + 2, dao.sumEntries(START, end, null));
        } finally {
            dao.close();
        }
    }
}
