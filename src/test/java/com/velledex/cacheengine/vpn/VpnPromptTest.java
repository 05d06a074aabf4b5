package com.velledex.cacheengine.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.VpnService;

import app.billing2.SetupWizard;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import com.velledex.cacheengine.manager.ServiceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Home asks for the VPN permission through VpnPromptActivity; once the user grants it the
 * permission is recorded and command 111 reaches the service manager, which starts the VPN service.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnPromptTest {

    @Test
    public void grantingThePromptTurnsProtectionOn() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore2 settings = ((AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent()).settingsStore2Provider.get();
        SetupWizard.markAllStepsCompleted(settings);
        settings.setBooleanValue(SettingKey.HAS_SHOWN_SPLASH_SCREEN, true);

        Activity home = Robolectric.buildActivity(VpnMainMoboActivity.class, new Intent(app, VpnMainMoboActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        Intent toPrompt = shadowOf(home).getNextStartedActivity();
        assertNotNull(toPrompt);
        assertEquals(VpnPromptActivity.class.getName(), toPrompt.getComponent().getClassName());
        while (shadowOf(app).getNextStartedService() != null) {
            // the services home itself started
        }

        // The prompt screen opens the system's VPN permission dialog.
        VpnPromptActivity prompt = Robolectric.buildActivity(VpnPromptActivity.class, toPrompt).setup().get();
        Intent systemPrompt = shadowOf(prompt).getNextStartedActivityForResult().intent;
        assertEquals(VpnService.prepare(app).getComponent(), systemPrompt.getComponent());
        assertFalse(settings.getBooleanValue(SettingKey.HASVPN));

        // The user allows it: command 111 goes out and the service manager starts the VPN service.
        shadowOf(prompt).receiveResult(systemPrompt, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getBooleanValue(SettingKey.HASVPN));
        assertFalse(settings.getBooleanValue(SettingKey.VPN_USER_CANCELLED));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // among the commands (settings changes, which reach the engine, send commands too)
        assertTrue(broadcasts.stream().anyMatch(sent -> ServiceManager.ACTION_COMMAND.equals(sent.getAction())
                && sent.getIntExtra(ServiceManager.EXTRA_COMMAND, 0) == ServiceManager.CMD_START));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(VpnCacheService.class.getName(), started.getComponent().getClassName());
        assertTrue(prompt.isFinishing());
    }
}
