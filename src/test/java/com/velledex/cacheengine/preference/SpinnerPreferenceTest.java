package com.velledex.cacheengine.preference;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Fragment;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;

import app.resources.LayoutRes;
import app.settings.Feature;

import com.velledex.cacheengine.app.main.settings.feature.FeatureSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The number picker preference: its dialog opens at the saved value. */
@RunWith(RobolectricTestRunner.class)
public class SpinnerPreferenceTest {

    @Test
    public void okWithoutChangeKeepsTheSavedValue() {
        Application app = RuntimeEnvironment.getApplication();
        FeatureSettingsActivity activity = Robolectric.buildActivity(FeatureSettingsActivity.class,
                FeatureSettingsActivity.createIntent(app, Feature.BLOCK)).setup().get();
        ShadowLooper.idleMainLooper();
        SpinnerPreference pref = new SpinnerPreference(activity, null);
        pref.setKey("spinner_preference_test");
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                ((PreferenceFragment) fragment).getPreferenceScreen().addPreference(pref);
            }
        }
        pref.getSharedPreferences().edit().putInt("spinner_preference_test", 42).commit();

        // the dialog is shown and OK pressed without touching the picker
        View dialogView = LayoutInflater.from(activity).inflate(LayoutRes.spinner_preference, null);
        pref.onBindDialogView(dialogView);
        pref.onDialogClosed(true);

        assertEquals(42, pref.getSharedPreferences().getInt("spinner_preference_test", 0));
    }
}
