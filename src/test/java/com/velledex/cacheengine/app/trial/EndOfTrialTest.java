package com.velledex.cacheengine.app.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import app.start.StartTest;

import com.velledex.cacheengine.vpn.VpnMainMoboActivity;
import com.velledex.common.config.MoboConfigInstance;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Once the configured trial is past its end date, the home
 * screen opens the end-of-trial screen with the configured text instead of going on.
 */
@RunWith(RobolectricTestRunner.class)
public class EndOfTrialTest {

    @Test
    public void anExpiredTrialShowsTheEndOfTrialScreen() throws Exception {
        String yml = "global:\n  trial:\n    enabled: true\n    endDate: \"2000-01-01\"\n"
                + "    endDisplayText: \"Your trial has ended\"\n    phases:\n      - name: first\n";
        assertTrue(MoboConfigInstance.applyYaml(yml.getBytes(StandardCharsets.UTF_8)));
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE
                .requireContext(RuntimeEnvironment.getApplication()).getComponent();
        TrialManager2 trial = component.trialManager2Provider.get();
        trial.applyConfig(MoboConfigInstance.get());
        SettingsStore2 settings = component.settingsStore2Provider.get();
        settings.setBooleanValue(SettingKey.IS_SUPPORTED_VERSION, true);
        settings.setBooleanValue(SettingKey.HAS_SHOWN_SPLASH_SCREEN, true);

        // the home screen up to onResume, where the trial is checked
        Activity home = Robolectric.buildActivity(VpnMainMoboActivity.class,
                StartTest.launcherIntent(RuntimeEnvironment.getApplication())).create().start().resume().get();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SimpleIconTextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Your trial has ended", next.getStringExtra("text"));
        assertTrue(home.isFinishing());
    }
}
