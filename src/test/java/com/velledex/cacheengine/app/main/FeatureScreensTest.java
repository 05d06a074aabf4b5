package com.velledex.cacheengine.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;

import app.billing.prefs.DaoRegistry;
import app.billing2.SetupWizard;
import app.cache.vpn.AppComponent;
import app.inject.HotKeyStyles;
import app.inject.MelvinorContextHolder;
import app.resources.ViewIds;
import app.settings.DateUtils;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.feature.ztna.ZtnaFeatureFragment;
import e.g.o.app.cache.feature.secondary.graph.BaseBarGraphFragment;
import e.g.o.app.cache.feature.secondary.graph.BaseGraphCardFragment;
import app.melvavo.captured.CapturedIpsListEditFragment;
import app.optimize.graph.OptimizeGraphFragment;
import app.stats.report.SavingsReportTest;
import app.ui.feature.secondary.FeatureSecondaryFragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.vpn.VpnMainMoboActivity;
import com.velledex.common.config.AuthProviderConfig;
import com.velledex.common.config.CaptureRulesConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.ShippedConfig;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each feature tab of home opens its detail screen with its graphs; the ZTNA screen's
 * captured-domains list editor adds and removes an entry and refuses an empty one.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureScreensTest {

    @Test
    public void featureTabsOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore2 settings = ((AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent()).settingsStore2Provider.get();
        SetupWizard.markAllStepsCompleted(settings);
        settings.setBooleanValue(SettingKey.HAS_SHOWN_SPLASH_SCREEN, true);

        VpnMainMoboActivity home = Robolectric.buildActivity(VpnMainMoboActivity.class, new Intent(app, VpnMainMoboActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        AHBottomNavigation bar = home.findViewById(ViewIds.bottom_navigation);
        Feature[] order = {Feature.ENCRYPT, Feature.BOND, Feature.OPTIMIZE, Feature.BLOCK};
        for (int tab = 1; tab <= order.length; tab++) {
            bar.setCurrentItem(tab);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Fragment shown = home.getSupportFragmentManager().findFragmentById(ViewIds.container);
            assertTrue(String.valueOf(shown), shown == HotKeyStyles.hotKeyStyles.get(order[tab - 1]).getFragment());
            FeatureSecondaryFragment<?, ?> screen = (FeatureSecondaryFragment<?, ?>) shown;
            // Two graph cards (week and month trend), each with its chart area.
            assertEquals(2, screen.pagerAdapter.getCount());
            for (Fragment page : screen.getFragments()) {
                BaseGraphCardFragment card = (BaseGraphCardFragment) page;
                assertTrue(card.isAdded());
                assertTrue(card.cardView.getHeight() > 0);
                assertNotNull(card.chartParent);
                assertNotNull(card.noDataView);
            }
        }
    }

    /**
     * Usage filed the way the engine files it (two apps on mobile data, today and two
     * days ago) and Wi-Fi sessions recorded by the app's own session counter make every feature
     * screen load its graphs; each byte is drawn once and the Optimize status shows. A request at
     * the start of the last week's first day is drawn in the 4-week chart.
     */
    @Test
    public void featureGraphsDrawRecordedUsageOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        SettingsStore2 settings = component.settingsStore2Provider.get();
        SetupWizard.markAllStepsCompleted(settings);
        settings.setBooleanValue(SettingKey.HAS_SHOWN_SPLASH_SCREEN, true);
        DaoRegistry daos = component.daoRegistryProvider.get();
        long now = System.currentTimeMillis();
        long twoDaysAgo = now - 2 * 24 * 3600_000L;
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.WEEK_OF_YEAR, -1);
        lastWeek.set(Calendar.DAY_OF_WEEK, lastWeek.getFirstDayOfWeek());
        SavingsReportTest.file(daos,
                SavingsReportTest.request("example.com", "com.example.big", 2_000_000, 280_000, twoDaysAgo, ConnectionType.CELLULAR),
                SavingsReportTest.request("example.com", "com.example.big", 3_000_000, 100_000, now - 60_000, ConnectionType.CELLULAR),
                SavingsReportTest.request("example.com", "com.example.small", 600_000, 20_000, now - 30_000, ConnectionType.CELLULAR),
                SavingsReportTest.request("example.com", "com.example.big", 1_000_000, 0,
                        DateUtils.startOfDayMillis(lastWeek.getTimeInMillis()), ConnectionType.CELLULAR));
        component.agentSettingsProvider.get().reportSecuredSession("home-ssid");
        component.agentSettingsProvider.get().reportUnsecuredSession("cafe-ssid");

        VpnMainMoboActivity home = Robolectric.buildActivity(VpnMainMoboActivity.class, new Intent(app, VpnMainMoboActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        AHBottomNavigation bar = home.findViewById(ViewIds.bottom_navigation);
        XYSeries week = null;
        XYSeries month = null;
        for (int tab = 1; tab <= 4; tab++) {
            bar.setCurrentItem(tab);
            FeatureSecondaryFragment<?, ?> screen = (FeatureSecondaryFragment<?, ?>) home.getSupportFragmentManager().findFragmentById(ViewIds.container);
            for (int wait = 0; wait < 100 && !loaded(screen); wait++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(screen.getClass().getSimpleName(), loaded(screen));
            for (Fragment page : screen.getFragments()) {
                if (page instanceof OptimizeGraphFragment && ((OptimizeGraphFragment) page).getTimeFrame() == 1) {
                    week = ((OptimizeGraphFragment) page).secondaryEntries.get(0);
                }
                if (page instanceof OptimizeGraphFragment && ((OptimizeGraphFragment) page).getTimeFrame() == 2) {
                    month = ((OptimizeGraphFragment) page).secondaryEntries.get(0);
                }
            }
        }
        // The Optimize week chart, stacked per app: two days ago the big app's 2,280,000 bytes
        // once, today both apps' 3,720,000.
        assertEquals(2_280_000, (long) week.getY(4));
        assertEquals(3_720_000, (long) week.getY(6));
        // The 4-week chart's last two weeks hold every byte, the last week's first day's too.
        assertEquals(1_000_000 + 2_280_000 + 3_720_000, (long) (month.getY(2) + month.getY(3)));
    }

    /** The screen's graph cards have started loading their data (the presenter found it there). */
    private static boolean loaded(FeatureSecondaryFragment<?, ?> screen) {
        for (Fragment page : screen.getFragments()) {
            BaseBarGraphFragment card = (BaseBarGraphFragment) page;
            if (!card.hasLoadedData || card.loadScheduled) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void ztnaCapturedListAddsRemovesAndRefusesAnEmptyEntry() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore2 settings = ((AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent()).settingsStore2Provider.get();
        SetupWizard.markAllStepsCompleted(settings);
        settings.setBooleanValue(SettingKey.HAS_SHOWN_SPLASH_SCREEN, true);
        // A partner config that shows ZTNA in place of Block, with its (empty) capture rules and
        // the API authenticator whose session the list edits them through.
        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        Map<String, Integer> order = global.getFeatureUI().getDisplayOrder();
        Map<String, AuthProviderConfig> providers = global.getAuthProviders();
        AuthProviderConfig api = new AuthProviderConfig();
        api.setType("API");
        order.put(Feature.BLOCK.toString(), -1);
        order.put(Feature.ZTNA.toString(), 3);
        providers.put("api", api);
        global.getZtna().setCaptureRules(new CaptureRulesConfig());
        try {
            openZtnaAndEditList(app);
        } finally {
            order.put(Feature.BLOCK.toString(), 3);
            order.put(Feature.ZTNA.toString(), -1);
            providers.remove("api");
            global.getZtna().setCaptureRules(null);
        }
    }

    private void openZtnaAndEditList(Application app) {
        VpnMainMoboActivity home = Robolectric.buildActivity(VpnMainMoboActivity.class, new Intent(app, VpnMainMoboActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        AHBottomNavigation bar = home.findViewById(ViewIds.bottom_navigation);
        bar.setCurrentItem(4);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(ViewIds.container);
        assertTrue(String.valueOf(shown), shown instanceof ZtnaFeatureFragment);
        CapturedIpsListEditFragment list = ((ZtnaFeatureFragment) shown).ztnaListFragment;
        assertTrue(list.isAdded());
        int before = list.adapter.getCount();

        // An empty entry is refused: the dialog stays open and nothing is added.
        list.addButton.performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(add.isShowing());
        assertEquals(before, list.adapter.getCount());
        CharSequence refusal = ((TextView) add.findViewById(android.R.id.message)).getText();
        assertTrue(refusal.toString(), refusal.toString().contains(
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaCapturedDomainsIpsErrorEmpty.name())));

        // An address range is added to the capture rules and listed.
        findEdit(add.getWindow().getDecorView()).setText("10.1.2.0/24");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(((TextView) add.findViewById(android.R.id.message)).getText().toString(), add.isShowing());
        assertEquals(before + 1, list.adapter.getCount());
        assertEquals("10.1.2.0/24", list.adapter.getItem(before).getLabel());

        // Its edit dialog's delete removes it again.
        list.adapter.getView(before, null, list.listView).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        edit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, list.adapter.getCount());
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
