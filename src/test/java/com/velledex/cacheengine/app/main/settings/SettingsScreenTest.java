package com.velledex.cacheengine.app.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.cache.vpn.AppComponent;
import app.cache.vpn.ChromeProxyCachePolicy;
import app.inject.FeatureManager;
import app.inject.MelvinorContextHolder;
import app.net.connection.DcpRequestRouter;
import app.settings.CacheMode2;
import app.resources.ViewIds;
import app.settings.Feature;
import app.settings.ServerRegion;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.security.OptimizeFeatureSettingsFragment;

import com.velledex.cacheengine.app.main.more.DevOptionsActivity;
import com.velledex.cacheengine.app.main.settings.feature.FeatureSettingsActivity;
import com.velledex.cacheengine.vpn.VpnSettingsActivity;
import com.velledex.cacheengine.vpn.VpnSimpleWelviZaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings: the global switch (turning off asks first) and a feature row's switch change their
 * settings; the row's settings icon opens that feature's preferences, whose level choice is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void switchesAndFeaturePreferencesChangeTheirSettings() {
        Application context = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(context).getComponent();
        SettingsStore2 settings = component.settingsStore2Provider.get();
        FeatureManager features = component.featureManagerProvider.get();
        settings.setBooleanValue(SettingKey.ENABLED, true);
        features.setOptimizeEnabled(true);

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, new Intent(context, SettingsActivity.class)).setup().get();
        ListView list = screen.listView;
        assertTrue(screen.getPresenter().isHeaderShown());

        View global = list.getAdapter().getView(0, null, list);
        global.findViewById(ViewIds.switch_enabled).performClick();
        confirm();
        assertFalse(settings.getBooleanValue(SettingKey.ENABLED));

        int optimize = 1 + screen.getPresenter().features.indexOf(Feature.OPTIMIZE);
        View row = list.getAdapter().getView(optimize, null, list);
        row.findViewById(ViewIds.switch_enabled).performClick();
        confirm();
        assertFalse(features.isOptimizeActive());

        row.findViewById(ViewIds.img_settings_icon).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeatureSettingsActivity.class.getName(), opened.getComponent().getClassName());

        FeatureSettingsActivity featureScreen = Robolectric.buildActivity(FeatureSettingsActivity.class, opened).setup().get();
        OptimizeFeatureSettingsFragment fragment = (OptimizeFeatureSettingsFragment) featureScreen.getFragmentManager().findFragmentById(ViewIds.container);
        assertTrue(fragment.dataSavingsPref.getOnPreferenceChangeListener().onPreferenceChange(fragment.dataSavingsPref, "3"));
        assertEquals("3", features.getDataSavingsLevel());
    }

    /** Taps the list entry on the screen and picks the dialog's item at the index, as a user does. */
    private static void pick(PreferenceFragment fragment, String key, int index) {
        ListPreference entry = (ListPreference) fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == entry) {
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) entry.getDialog()).getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each cache debug mode picked on developer options is the mode the engine applies, and the
     * next start reads the stored value; a picked server region is stored under its name.
     */
    @Test
    public void debugModeAndRegionPickedOnDeveloperOptions() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(context).getComponent();
        SettingsStore2 settings = component.settingsStore2Provider.get();
        // developer options unlocked
        settings.setIntValue(SettingKey.DEVELOPER_MODE, 9);
        try {
            DevOptionsActivity options = Robolectric.buildActivity(DevOptionsActivity.class, new Intent(context, DevOptionsActivity.class)).setup().get();
            PreferenceFragment fragment = (PreferenceFragment) options.getFragmentManager().findFragmentById(ViewIds.container);
            for (CacheMode2 mode : CacheMode2.values()) {
                pick(fragment, SettingKey.DEBUG_MODE.getKey(), mode.ordinal());
                Preference entry = fragment.findPreference(SettingKey.DEBUG_MODE.getKey());
                for (int i = 0; i < 100 && !(DcpRequestRouter.debugMode == mode && mode.name().equals(entry.getSummary())); i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                assertEquals(mode, DcpRequestRouter.debugMode);
                assertEquals(mode.name(), entry.getSummary());
            }
            DcpRequestRouter.debugMode = CacheMode2.NORMAL;
            assertTrue(component.updateControllerProvider.get().tryUpdate(component.cacheStatusStoreProvider.get(), null, null, null));
            assertEquals(CacheMode2.READ_FROM_CACHE, DcpRequestRouter.debugMode);

            pick(fragment, SettingKey.DCP_SERVER_REGION.getKey(), 3);
            assertEquals(ServerRegion.EU, ServerRegion.fromApiName(settings.getStringValue(SettingKey.DCP_SERVER_REGION)));
        } finally {
            DcpRequestRouter.debugMode = CacheMode2.NORMAL;
        }
    }

    /** Opening developer options keeps the stored per-app stats choice. */
    @Test
    public void developerOptionsKeepThePerAppStatsChoice() {
        Application context = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(context).getComponent();
        SettingsStore2 settings = component.settingsStore2Provider.get();
        settings.setIntValue(SettingKey.DEVELOPER_MODE, 9);
        settings.setBooleanValue(SettingKey.STATS_BY_APP, false);

        DevOptionsActivity options = Robolectric.buildActivity(DevOptionsActivity.class, new Intent(context, DevOptionsActivity.class)).setup().get();
        assertTrue(options.getFragmentManager().findFragmentById(ViewIds.container) instanceof PreferenceFragment);
        assertFalse(settings.getBooleanValue(SettingKey.STATS_BY_APP));
    }

    @Test
    public void oldUiSettingsMenuOpensVpnSettings() {
        Application context = RuntimeEnvironment.getApplication();
        VpnSimpleWelviZaActivity front = Robolectric.buildActivity(VpnSimpleWelviZaActivity.class, new Intent(context, VpnSimpleWelviZaActivity.class)).setup().get();
        shadowOf(front).clickMenuItem(ViewIds.action_settings);
        Intent opened = shadowOf(front).getNextStartedActivity();
        assertEquals(VpnSettingsActivity.class.getName(), opened.getComponent().getClassName());

        VpnSettingsActivity screen = Robolectric.buildActivity(VpnSettingsActivity.class, opened).setup().get();
        assertTrue(screen.getFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof ChromeProxyCachePolicy);
    }
}
