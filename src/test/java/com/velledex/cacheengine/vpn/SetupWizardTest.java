package com.velledex.cacheengine.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.billing2.SetupWizard;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import com.velledex.cacheengine.permissions.PermissionRequestActivity;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Job 2: the setup wizard of a first run goes through its configured steps (welcome, notifications,
 * VPN consent) and records each; the purchase step is not recorded, since nothing is paid here.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

    @Test
    public void stepsThroughItsStepsUpToThePurchase() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore2 settings = ((AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent()).settingsStore2Provider.get();
        ActivityController<VpnSetupWizardActivity> controller = Robolectric.buildActivity(VpnSetupWizardActivity.class,
                new Intent(app, VpnSetupWizardActivity.class)).setup();
        VpnSetupWizardActivity wizard = controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.hasKey(SettingKey.SETUP_WIZARD_SHOWN));

        // Welcome.
        assertEquals("Welcome", wizard.title.getText().toString());
        wizard.button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Notifications", wizard.title.getText().toString());
        assertTrue(completed(settings).contains("welcome"));

        // Notifications: the permission screen asks; the user declines (not required to proceed).
        wizard.button.performClick();
        ShadowLooper.idleMainLooper();
        Intent ask = shadowOf(wizard).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        controller.pause();
        PermissionRequestActivity permissions = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertTrue(permissions.isFinishing());
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Turn on protection", wizard.title.getText().toString());
        assertTrue(completed(settings).contains("permissions"));

        // VPN consent: the prompt screen shows Android's VPN dialog, which the user allows.
        wizard.button.performClick();
        ShadowLooper.idleMainLooper();
        Intent toPrompt = shadowOf(wizard).getNextStartedActivity();
        assertEquals(VpnPromptActivity.class.getName(), toPrompt.getComponent().getClassName());
        controller.pause();
        VpnPromptActivity prompt = Robolectric.buildActivity(VpnPromptActivity.class, toPrompt).setup().get();
        ShadowActivity.IntentForResult systemPrompt = shadowOf(prompt).getNextStartedActivityForResult();
        ShadowVpnService.setPrepareResult(null);
        shadowOf(prompt).receiveResult(systemPrompt.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(prompt.isFinishing());
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.hasKey(SettingKey.HASVPN));
        assertTrue(completed(settings).contains("vpn"));

        // Purchase: behind the licence check; unpaid, so it is not recorded and setup is not done.
        assertFalse(settings.hasKey(SettingKey.LICENSE_ACTIVE));
        assertFalse(completed(settings).contains("purchase"));
        assertFalse(SetupWizard.isWizardCompletedInStore(settings));
    }

    private static Set<String> completed(SettingsStore2 settings) {
        return settings.getStringSetValue(SettingKey.SETUP_WIZARD_STEPS_COMPLETED);
    }
}
