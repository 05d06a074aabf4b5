package com.velledex.cacheengine.app.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.cache.vpn.AppComponent;
import app.feature.more.MoreFragment;
import app.inject.MelvinorContextHolder;
import app.resources.ViewIds;
import app.settings.SettingKey;

import com.velledex.cacheengine.app.license.ThirdPartyLicenseDisplayActivity;
import com.velledex.cacheengine.app.misc.SendSupportRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The More menu: tapping an entry opens its screen, and eight taps on the hidden developer entry
 * unlock developer options and open them, with their unlock entry gone.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    /** Taps the entry in the fragment's list, as a user does. */
    private static Intent tap(MoreActivity screen, MoreFragment menu, String key) {
        Preference entry = menu.findPreference(key);
        ListView list = menu.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == entry) {
                list.performItemClick(null, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError("no entry " + key);
    }

    @Test
    public void entriesOpenTheirScreensAndDeveloperOptionsUnlock() {
        Application context = RuntimeEnvironment.getApplication();
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class, new Intent(context, MoreActivity.class)).setup().get();
        MoreFragment menu = (MoreFragment) screen.getFragmentManager().findFragmentById(ViewIds.container);
        // The entries' list fills the screen under the title.
        assertTrue(menu.getView().findViewById(android.R.id.list).getHeight() > 0);

        assertEquals(ThirdPartyLicenseDisplayActivity.class.getName(), tap(screen, menu, "pref_licenses").getComponent().getClassName());
        assertEquals(SendSupportRequestActivity.class.getName(), tap(screen, menu, "pref_problem_report").getComponent().getClassName());

        for (int i = 0; i < 7; i++) {
            assertNull(tap(screen, menu, SettingKey.DEVELOPER_MODE.getKey()));
        }
        Intent devOptions = tap(screen, menu, SettingKey.DEVELOPER_MODE.getKey());
        assertEquals(DevOptionsActivity.class.getName(), devOptions.getComponent().getClassName());
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(context).getComponent();
        assertEquals(9, component.settingsStore2Provider.get().getIntValue(SettingKey.DEVELOPER_MODE));

        DevOptionsActivity options = Robolectric.buildActivity(DevOptionsActivity.class, devOptions).setup().get();
        PreferenceFragment devFragment = (PreferenceFragment) options.getFragmentManager().findFragmentById(ViewIds.container);
        // unlocked: the unlock entry is gone
        assertNull(devFragment.findPreference(SettingKey.DEVELOPER_MODE.getKey()));
    }

    @Test
    public void aboutVersionShowsTheVersionDialog() {
        Application context = RuntimeEnvironment.getApplication();
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class, new Intent(context, MoreActivity.class)).setup().get();
        MoreFragment menu = (MoreFragment) screen.getFragmentManager().findFragmentById(ViewIds.container);

        assertNull(tap(screen, menu, "pref_version"));
        Dialog dialog = ((DialogPreference) menu.findPreference("pref_version")).getDialog();
        assertTrue(dialog.isShowing());
        TextView version = dialog.findViewById(ViewIds.txtVersion);
        // the manifest's versionName
        assertTrue(version.getText().toString().startsWith("Version: 1.0"));
    }
}
