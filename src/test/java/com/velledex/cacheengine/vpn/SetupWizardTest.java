package com.velledex.cacheengine.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.billing.core.ProductManager;
import app.billing.core.ProductManagerJobsTest;

import app.billing2.SetupWizard;
import app.cache.vpn.AppComponent;
import app.cache.vpn.InputFieldView;
import app.inject.MelvinorContextHolder;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.SetupStepConfig;
import com.velledex.common.config.SetupWizardConfig;

import com.velledex.cacheengine.permissions.PermissionRequestActivity;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import standin.account.AccountServiceStandIn;
import standin.console.ManagementConsoleStandIn;

/**
 * The setup wizard of a first run goes through its configured steps (welcome, notifications,
 * VPN consent) and records each; the purchase step holds while nothing is paid (the console
 * stand-in refuses licences, Play has no store), and once a paid licence is on record the purchase
 * step completes and setup is done.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    private ManagementConsoleStandIn console;

    @After
    public void tearDown() {
        console.stop();
    }

    @Test
    public void stepsThroughItsStepsAndHoldsAtThePurchaseUntilPaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        console = new ManagementConsoleStandIn();
        String yml = "global:\n  useSSL: false\n  managementConsolePort: " + console.getPort() + "\n";
        assertTrue(MoboConfigInstance.applyYaml(yml.getBytes(StandardCharsets.UTF_8)));
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        SettingsStore2 settings = component.settingsStore2Provider.get();
        settings.setStringValue(SettingKey.MMC_ADDRESS, console.getHost());
        settings.setStringValue(SettingKey.MMC_AGENT_GUID, "agent-guid-1");
        ActivityController<VpnSetupWizardActivity> controller = Robolectric.buildActivity(VpnSetupWizardActivity.class,
                new Intent(app, VpnSetupWizardActivity.class)).setup();
        VpnSetupWizardActivity wizard = controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getBooleanValue(SettingKey.SETUP_WIZARD_SHOWN));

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
        assertTrue(settings.getBooleanValue(SettingKey.HASVPN));
        assertTrue(completed(settings).contains("vpn"));

        // Purchase: behind the licence check; unpaid, so the licence-not-found prompt shows, the
        // step is not recorded and setup is not done.
        AlertDialog noLicence = waitForDialog();
        assertFalse(settings.getBooleanValue(SettingKey.LICENSE_ACTIVE));
        assertFalse(completed(settings).contains("purchase"));
        assertFalse(SetupWizard.isWizardCompletedInStore(settings));

        // The shipped purchase step offers Restore purchases; with nothing paid the user is told so.
        assertEquals(View.VISIBLE, wizard.purchaseRestore.getVisibility());
        assertEquals("Restore purchases", wizard.purchaseRestore.getText().toString());
        wizard.purchaseRestore.performClick();
        String noPurchase = "No purchase was found for this account.";
        for (int i = 0; i < 300 && !noPurchase.equals(ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        android.app.AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(noPurchase, String.valueOf(shadowOf(notFound).getMessage()));
        assertFalse(settings.getBooleanValue(SettingKey.LICENSE_ACTIVE));
        notFound.dismiss();

        // Paid: the test's own call records a paid, unexpired licence the way a sync with the store
        // does; Retry reloads the licences, the program's check finds it and the step completes.
        ProductManager productManager = component.productManagerFactoryProvider.get()
                .getProductManager(MoboConfigInstance.get().getGlobal().getBillingConfig().getCategory(), true);
        ProductManagerJobsTest.storeLicence(productManager, System.currentTimeMillis() + 30L * 86_400_000L);
        noLicence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The step is drawn again with its own button once the reload is done.
        for (int i = 0; i < 300 && wizard.button.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(settings.getBooleanValue(SettingKey.LICENSE_ACTIVE));
        assertEquals(View.VISIBLE, wizard.button.getVisibility());
        wizard.button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(completed(settings).contains("purchase"));
        assertTrue(SetupWizard.isWizardCompletedInStore(settings));
        Intent home = shadowOf(wizard).getNextStartedActivity();
        assertTrue(home.getBooleanExtra(VpnSetupWizardActivity.EXTRA_SETUPWIZARD_DONE, false));
        assertTrue(wizard.isFinishing());
    }

    /**
     * A config with INPUT_FIELD steps (a phone number with the terms, the OTP code,
     * an activation invitation) shows each step's fields, takes what the user types and sends it:
     * the number and the code to the console stand-in, the address to the account stand-in.
     */
    @Test
    public void inputStepsShowTheirFieldsAndSendWhatTheUserTyped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        console = new ManagementConsoleStandIn();
        AccountServiceStandIn accounts = AccountServiceStandIn.start();
        try {
            String yml = "global:\n  useSSL: false\n  managementConsolePort: " + console.getPort() + "\n"
                    + "  authProviders:\n    dcp:\n      type: DCP\n      api:\n        url: " + accounts.url() + "\n"
                    + "  setupWizardConfig:\n    steps:\n"
                    + inputStep("number", "OTP_VERIFICATION_MSISDN", "SUBSCRIBER_MSISDN, OTP_TERMS_AND_CONDITIONS")
                    + inputStep("code", "OTP_VERIFICATION_CODE", "SUBSCRIBER_OTP_CODE")
                    + inputStep("invite", "REQUEST_ACTIVATION_INVITE", "ACTIVATION_INVITE_INPUT");
            assertTrue(MoboConfigInstance.applyYaml(yml.getBytes(StandardCharsets.UTF_8)));
            // these steps, then the shipped purchase step (the OTP steps count only before a purchase)
            SetupWizardConfig config = MoboConfigInstance.get().getGlobal().getSetupWizardConfig();
            Map<String, SetupStepConfig> steps = new LinkedHashMap<>();
            for (String key : new String[] {"number", "code", "invite", "purchase"}) {
                steps.put(key, config.getSteps().get(key));
            }
            config.setSteps(steps);
            AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
            SettingsStore2 settings = component.settingsStore2Provider.get();
            settings.setStringValue(SettingKey.MMC_ADDRESS, console.getHost());
            settings.setStringValue(SettingKey.MMC_AGENT_GUID, "agent-guid-1");
            VpnSetupWizardActivity wizard = Robolectric.buildActivity(VpnSetupWizardActivity.class,
                    new Intent(app, VpnSetupWizardActivity.class)).setup().get();
            ShadowLooper.idleMainLooper();

            assertEquals("number", wizard.title.getText().toString());
            type(wizard, "SUBSCRIBER_MSISDN", "5550100123");
            CheckBox terms = null;
            for (int i = 0; i < wizard.inputForm.getChildCount(); i++) {
                if (wizard.inputForm.getChildAt(i) instanceof CheckBox) {
                    terms = (CheckBox) wizard.inputForm.getChildAt(i);
                }
            }
            terms.performClick();
            wizard.button.performClick();
            awaitTitle(wizard, "code");
            assertTrue(console.posts("requestOtp").get(0).body.contains("5550100123"));
            assertTrue(settings.getBooleanValue(SettingKey.OTP_TERMS_AND_CONDITIONS_ACCEPTED));

            // the code the console sent (by SMS)
            String code = console.otpCode("agent-guid-1");
            type(wizard, "SUBSCRIBER_OTP_CODE", code);
            wizard.button.performClick();
            awaitTitle(wizard, "invite");
            assertTrue(console.posts("verifyOtp").get(0).body.contains(code));

            type(wizard, "activationInvite", "user@example.com");
            wizard.button.performClick();
            for (int i = 0; i < 200 && accounts.invitations().isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(accounts.invitations().get(0).startsWith("user@example.com "));
            assertFalse(settings.getBooleanValue(SettingKey.LICENSE_ACTIVE));
        } finally {
            accounts.close();
        }
    }

    private static String inputStep(String key, String action, String fields) {
        return "      " + key + ":\n        action: " + action + "\n        type: INPUT_FIELD\n        title: " + key
                + "\n        buttonText: Next\n        otpBillingMethod: DISH_APIGEE_MMC\n"
                + "        inputConfig:\n          requiredInputFields: [" + fields + "]\n";
    }

    /** Types into the step's field as the user does (its edit view). */
    private static void type(VpnSetupWizardActivity wizard, String field, String text) {
        ((InputFieldView) wizard.inputFields.get(field)).editView.setText(text);
    }

    private static void awaitTitle(VpnSetupWizardActivity wizard, String title) throws InterruptedException {
        for (int i = 0; i < 200 && !title.equals(wizard.title.getText().toString()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(title, wizard.title.getText().toString());
    }

    private static AlertDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Set<String> completed(SettingsStore2 settings) {
        return settings.getStringSetValue(SettingKey.SETUP_WIZARD_STEPS_COMPLETED);
    }
}
