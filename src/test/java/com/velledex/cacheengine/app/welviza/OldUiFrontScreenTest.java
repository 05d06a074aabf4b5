package com.velledex.cacheengine.app.welviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.vpn.VpnSimpleWelviZaActivity;

import app.cache.fragments.DailyStats;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.cache.fragments.MonthlyStats;
import app.cache.fragments.SavingsFragment;
import app.cache.fragments.WeeklyStats;
import app.resources.ViewIds;
import app.settings.ConnectionStats;
import app.settings.Feature;
import app.settings.SettingKey;
import app.stats.report.SavingsReportTest;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Issue 11 job 4: the old UI front screen with its four feature tiles, and the stats fragments
 * (daily, weekly, monthly) showing one saver's row from the savings report.
 */
@RunWith(RobolectricTestRunner.class)
public class OldUiFrontScreenTest {

    @Test
    public void featureTilesAndStatsFragments() throws Exception {
        // A paid licence, as the billing flow records it.
        ((AppComponent) MelvinorContextHolder.INSTANCE.requireContext(RuntimeEnvironment.getApplication()).getComponent())
                .settingsStore2Provider.get().setBooleanValue(SettingKey.LICENSE_ACTIVE, true);
        VpnSimpleWelviZaActivity front = Robolectric.buildActivity(VpnSimpleWelviZaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VpnSimpleWelviZaActivity.class)).setup().get();
        // Each tile opens its feature's screen.
        Feature[] features = {Feature.ENCRYPT, Feature.BLOCK, Feature.OPTIMIZE, Feature.BOND};
        Class<?>[] screens = {front.getSimpleValroVoClass(), front.getSimpleSafeWebClass(),
                front.getSimpleDataSaverClass(), front.getSimpleLanriLixClass()};
        for (int i = 0; i < features.length; i++) {
            front.ui.getFeatureButton(features[i]).performClick();
            assertEquals(features[i].name(), screens[i].getName(),
                    shadowOf(front).getNextStartedActivity().getComponent().getClassName());
        }

        // The saver row a stats list hands on when an item is tapped.
        DailyStats injected = SavingsReportTest.injectedFragment();
        SavingsReportTest.storeToday(injected);
        ConnectionStats row = null;
        for (ConnectionStats candidate : UIHelper.createStatsReader(RuntimeEnvironment.getApplication(), injected.moboSharedPrefs,
                injected.dataUsageDataSourceFactory, injected.domainBlacklistDataSourceFactory, injected.objectStoreManager,
                injected.cacheUsage).getMonthlyStats()) {
            if ("com.example.big".equals(candidate.getPackageName())) {
                row = candidate;
            }
        }
        assertNotNull(row);

        SavingsFragment[] fragments = {new DailyStats(), new WeeklyStats(), new MonthlyStats()};
        int[] points = {8, 5, 5};
        Calendar now = Calendar.getInstance();
        String today = (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH);
        for (int f = 0; f < fragments.length; f++) {
            SavingsFragment fragment = fragments[f];
            Bundle args = new Bundle();
            args.putSerializable("ACCTDOMAIN", row);
            fragment.setArguments(args);
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // The fragment loads its series on a background task, then draws on the main thread.
            for (int wait = 0; wait < 100 && fragment.labels == null; wait++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            String name = fragment.getClass().getSimpleName();
            assertTrue(name, ((TextView) fragment.getView().findViewById(ViewIds.total_saved)).getText().toString().endsWith("BYTES"));
            assertEquals(name, points[f], fragment.usageData.size());
            // Oldest period first, the current one last; each label a distinct date.
            assertEquals(name, today, fragment.labels[fragment.labels.length - 1]);
            assertEquals(name, fragment.labels.length, new HashSet<>(Arrays.asList(fragment.labels)).size());
        }
    }
}
