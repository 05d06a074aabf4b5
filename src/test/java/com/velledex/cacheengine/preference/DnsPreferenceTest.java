package com.velledex.cacheengine.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.preference.PreferenceFragment;

import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import com.velledex.cacheengine.app.main.settings.feature.FeatureSettingsActivity;
import com.velledex.common.config.MoboConfigInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Block feature settings: the user turns safe DNS on and picks a level in the DNS dialog; the
 * level is saved under its config key, the one the DNS engine looks the servers up by.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsPreferenceTest {

    @Test
    public void pickedDnsLevelIsSavedByItsConfigKey() {
        Application app = RuntimeEnvironment.getApplication();
        FeatureSettingsActivity activity = Robolectric.buildActivity(FeatureSettingsActivity.class,
                FeatureSettingsActivity.createIntent(app, Feature.BLOCK)).setup().get();
        ShadowLooper.idleMainLooper();
        DnsPreference pref = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                pref = (DnsPreference) ((PreferenceFragment) fragment).findPreference(SettingKey.DNS_SAFE_DNS_LEVEL.getKey());
            }
        }

        pref.showDialog(null);
        AlertDialog dialog = (AlertDialog) pref.getDialog();
        pref.enableCheckBox.setChecked(true);
        pref.levelSpinner.setSelection(1);
        // the spinner shows the display name, the preset's servers are filled in
        assertEquals("Family", pref.levelSpinner.getSelectedItem());
        assertEquals("127.0.0.1", pref.primaryIpField.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        SettingsStore2 settings = ((AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app)
                .getComponent()).settingsStore2Provider.get();
        assertTrue(settings.getBooleanValue(SettingKey.DNS_USE_SAFE_DNS));
        assertEquals("family", settings.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL));
        assertTrue(MoboConfigInstance.get().getGlobal().getDns().isValidConfig(
                settings.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL)));
        assertEquals("Family", pref.getSummary());
    }
}
