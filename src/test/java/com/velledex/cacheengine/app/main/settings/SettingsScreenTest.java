package com.velledex.cacheengine.app.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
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
        assertFalse(settings.hasKey(SettingKey.ENABLED));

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

    /** DEBUG_MODE "1" is the same cache mode at start as on the developer options screen. */
    @Test
    public void debugModeMeansTheSameModeAtStartAndOnTheScreen() {
        Application context = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(context).getComponent();
        SettingsStore2 settings = component.settingsStore2Provider.get();
        settings.isStringValueSet(SettingKey.DEBUG_MODE, "1");
        // developer options unlocked (seven taps on the version entry)
        settings.setIntValue(SettingKey.DEVELOPER_MODE, 9);
        try {
            assertTrue(component.updateControllerProvider.get().tryUpdate(component.cacheStatusStoreProvider.get(), null, null, null));
            assertEquals(CacheMode2.PASSTHROUGH_ONLY, DcpRequestRouter.debugMode);

            DevOptionsActivity options = Robolectric.buildActivity(DevOptionsActivity.class, new Intent(context, DevOptionsActivity.class)).setup().get();
            PreferenceFragment fragment = (PreferenceFragment) options.getFragmentManager().findFragmentById(ViewIds.container);
            assertEquals(CacheMode2.PASSTHROUGH_ONLY.name(), fragment.findPreference(SettingKey.DEBUG_MODE.getKey()).getSummary());
        } finally {
            DcpRequestRouter.debugMode = CacheMode2.NORMAL;
        }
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
