package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velledex.cacheengine.UIHelper;

import agent.console.TotalStats;
import app.cache.fragments.DailyStats;
import app.settings.ConnectionStats;
import app.stats.report.SavingsReportTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data usage report (its sections, totals and the details text) built by the
 * app's report factory over statistics the aggregator stored.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUsageReportTest {

    @Test
    public void reportListsSectionsTotalsAndDetails() throws Exception {
        DailyStats fragment = SavingsReportTest.injectedFragment();
        SavingsReportTest.storeToday(fragment);
        DataUsageReport report = (DataUsageReport) UIHelper.createStatsReader(RuntimeEnvironment.getApplication(),
                fragment.moboSharedPrefs, fragment.dataUsageDataSourceFactory,
                fragment.domainBlacklistDataSourceFactory, fragment.objectStoreManager, fragment.cacheUsage);

        List<Object> rows = report.buildReport(false);
        assertEquals("Totals", rows.get(0));
        assertTrue(rows.get(1) instanceof TotalStats);

        // The cached domain row, then one section per app with its row.
        int domains = rows.indexOf("Cached Domains");
        assertEquals("example.com", ((ConnectionStats) rows.get(domains + 1)).getAccountName());
        int apps = rows.indexOf("App Statistics");
        assertTrue(apps > domains);
        assertTrue(rows.get(rows.indexOf("com.example.big") + 1) instanceof ConnectionStats);
        assertTrue(rows.get(rows.indexOf("com.example.small") + 1) instanceof ConnectionStats);

        // The details text: device, console address and posting schedule.
        String details = report.detailsText;
        assertTrue(details, details.contains("Android version: "));
        assertTrue(details, details.contains("MMC url: "));
        assertTrue(details, details.contains("Last Post to MMC: "));
        assertTrue(details, details.contains("MMC Post Interval Wifi: "));
    }
}
