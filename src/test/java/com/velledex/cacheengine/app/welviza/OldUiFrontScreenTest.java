package com.velledex.cacheengine.app.welviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.vpn.VpnSimpleWelviZaActivity;

import app.cache.fragments.DailyStats;
import app.cache.stats2.ResourceStats;
import app.chart.data.DataSeries;
import app.db.usage.DomainStatisticTable;
import app.settings.ConnectionStats;
import app.settings.DateUtils;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.cache.fragments.MonthlyStats;
import app.cache.fragments.SavingsFragment;
import app.cache.fragments.StatisticsFragment;
import app.cache.fragments.WeeklyStats;
import app.report.DataUsageReport;
import app.res.R;
import app.resources.ViewIds;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.stats.report.SavingsReportTest;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The old UI front screen with its four feature tiles, and the stats fragments
 * (daily, weekly, monthly) a tap on an app in its usage lists opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OldUiFrontScreenTest {

    @Test
    public void featureTilesAndStatsFragments() throws Exception {
        // A paid licence, as the billing flow records it.
        SettingsStore2 settings = ((AppComponent) MelvinorContextHolder.INSTANCE.requireContext(RuntimeEnvironment.getApplication())
                .getComponent()).settingsStore2Provider.get();
        settings.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);
        // The usage lists show the bytes used rather than the bytes saved.
        settings.setBooleanValue(SettingKey.UI_SHOW_SAVERS, false);
        // Today's mobile data of two apps (the usage lists count mobile data), as the aggregator
        // stores it.
        SavingsReportTest.storeToday(SavingsReportTest.injectedFragment(), ConnectionType.CELLULAR);
        UIHelper.totalBytesAllTime = 0;
        VpnSimpleWelviZaActivity front = Robolectric.buildActivity(VpnSimpleWelviZaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VpnSimpleWelviZaActivity.class)).setup().get();
        // Its stats task runs through to the all-time totals: every byte filed.
        for (int wait = 0; wait < 200 && UIHelper.totalBytesAllTime == 0; wait++) {
            Thread.sleep(50);
        }
        assertEquals(7150, UIHelper.totalBytesAllTime);
        // Each tile opens its feature's screen.
        Feature[] features = {Feature.ENCRYPT, Feature.BLOCK, Feature.OPTIMIZE, Feature.BOND};
        Class<?>[] screens = {front.getSimpleValroVoClass(), front.getSimpleSafeWebClass(),
                front.getSimpleDataSaverClass(), front.getSimpleLanriLixClass()};
        Intent optimize = null;
        for (int i = 0; i < features.length; i++) {
            front.ui.getFeatureButton(features[i]).performClick();
            Intent opened = shadowOf(front).getNextStartedActivity();
            assertEquals(features[i].name(), screens[i].getName(), opened.getComponent().getClassName());
            optimize = features[i] == Feature.OPTIMIZE ? opened : optimize;
        }
        // The Optimize screen starts (its toolbar holds the logo it binds) and shows its button.
        android.app.Activity optimizeScreen = Robolectric.buildActivity(front.getSimpleDataSaverClass().asSubclass(android.app.Activity.class), optimize).setup().get();
        assertTrue(optimizeScreen.findViewById(ViewIds.simple_parent_activity_button).getHeight() > 0);

        // Under the tiles, each usage list shows the app that used the network; tapping it opens
        // the app's savings per day, week or month, with the bytes it used.
        int[] lists = {R.id.stats_seven_days, R.id.stats_four_weeks, R.id.stats_install_period};
        Class<?>[] details = {DailyStats.class, WeeklyStats.class, MonthlyStats.class};
        int[] points = {8, 5, 5};
        Calendar now = Calendar.getInstance();
        String today = (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH);
        for (int f = 0; f < lists.length; f++) {
            StatisticsFragment list = (StatisticsFragment) front.getSupportFragmentManager().findFragmentById(lists[f]);
            String name = list.getClass().getSimpleName();
            for (int wait = 0; wait < 100 && list.adapter == null; wait++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            int row = -1;
            for (int i = 0; i < list.usageData.size(); i++) {
                if ("com.example.big".equals(list.usageData.get(i).getPackageName())) {
                    row = i;
                }
            }
            assertEquals(name, "6.98 KB USED", list.totalSaved.getText().toString());
            assertTrue(name, row >= 0);
            list.listview.performItemClick(list.adapter.getView(row, null, list.listview), row, row);
            shadowOf(Looper.getMainLooper()).idle();

            SavingsFragment fragment = (SavingsFragment) front.getSupportFragmentManager().findFragmentById(lists[f]);
            assertEquals(name, details[f], fragment.getClass());
            // The fragment loads its series and labels on a background task, then draws on the main
            // thread.
            for (int wait = 0; wait < 100 && (fragment.labels == null || fragment.labels[fragment.labels.length - 1] == null); wait++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            name = fragment.getClass().getSimpleName();
            // The app's 6600 bytes in and out, none of them saved.
            assertEquals(name, "6.45 KB", ((TextView) fragment.getView().findViewById(ViewIds.total_used)).getText().toString());
            assertTrue(name, ((TextView) fragment.getView().findViewById(ViewIds.total_saved)).getText().toString().endsWith("BYTES"));
            assertEquals(name, points[f], fragment.usageData.size());
            // Oldest period first, the current one last; each label a distinct date.
            assertEquals(name, today, fragment.labels[fragment.labels.length - 1]);
            assertEquals(name, fragment.labels.length, new HashSet<>(Arrays.asList(fragment.labels)).size());
            // Back returns to the list.
            front.getSupportFragmentManager().popBackStackImmediate();
            assertEquals(name, list, front.getSupportFragmentManager().findFragmentById(lists[f]));
        }
    }
    /** Each resume of the home screen adds its connection listener, each pause takes it off again. */
    @Test
    public void resumesDoNotStackConnectionListeners() {
        ActivityController<VpnSimpleWelviZaActivity> controller = Robolectric.buildActivity(VpnSimpleWelviZaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VpnSimpleWelviZaActivity.class)).setup();
        Set<?> listeners = controller.get().presenter.connectionDetailsManager.callbacks;
        int resumed = listeners.size();
        controller.pause();
        assertEquals(resumed - 1, listeners.size());
        controller.resume().pause().resume();
        assertEquals(resumed, listeners.size());
    }

    /** Drawing the daily chart again, as each resume does, replaces the bar chart instead of adding one. */
    @Test
    public void redrawnDailyChartReplacesTheBarChart() {
        DailyStats fragment = SavingsReportTest.injectedFragment();
        fragment.context = RuntimeEnvironment.getApplication();
        fragment.chartParent = new LinearLayout(fragment.context);
        fragment.mbsSaved = new TextView(fragment.context);
        fragment.usageData = DataUsageReport.newZeroedSeries("com.example.big", 8);
        fragment.labels = new String[] {"1/1", "1/2", "1/3", "1/4", "1/5", "1/6", "1/7"};

        fragment.setupCharts();
        fragment.setupCharts();

        assertEquals(1, fragment.chartParent.getChildCount());
        assertEquals(fragment.chart, fragment.chartParent.getChildAt(0));
    }

    /** The daily view's point of a day holds that day's savings, under that day's label. */
    @Test
    public void dailyPointsFallOnTheirLabelledDays() throws Exception {
        DailyStats fragment = SavingsReportTest.injectedFragment();
        long twoDaysAgo = DateUtils.offsetTimeMillis(null, null, null, -2, 12, 0, 0, 0);
        // 3000 bytes served from cache two days ago at noon
        SavingsReportTest.file(fragment.dataUsageDataSourceFactory, new ResourceStats("example.com", "com.example.big",
                "com.example.big", "img.example.com", "text/html", 400, 0, 4000, 3000, true, true, "etag", false,
                ConnectionType.WIFI, "agent", false, 200, "region", 443, twoDaysAgo, false, 0, 0, 0, 0, 0, 0, 0,
                false, false, 0, 0, 0, 0, 0, 0, 42, ConnectionType.WIFI, false, 0,
                DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED, false, false));
        ConnectionStats app = new ConnectionStats();
        app.setPackageName("com.example.big");
        app.setHostName("img.example.com");

        DataSeries days = fragment.gatherDailyTopSavers(app);

        // labels run from six days ago (0) to today (6); a day's rows are dated at its midnight
        // and each point takes the rows after the day before it up to its own
        assertEquals(3000, (long) days.getY(4));
        assertEquals(0, (long) days.getY(5));
    }
}
