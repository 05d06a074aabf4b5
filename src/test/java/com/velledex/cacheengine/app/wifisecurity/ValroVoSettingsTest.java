package com.velledex.cacheengine.app.wifisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.proxyserver.CaptivePortalHandler;

import app.billing.core.ProductManager;
import app.billing.core.ProductManagerJobsTest;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.net.connection.UrlSocketConnector;
import app.reminder.License;
import app.settings.CcpaRequests;
import app.settings.SettingKey;
import app.settings.WifiSecureType;
import app.net.tls.SecureSocketConnector;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.vpn.outside.ProtectingSocketFactory;

import net.melroro.SocketManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Secure Wi-Fi settings screen as the front screen opens it. No licence is
 * held (unpaid), so the list is empty; the auto-secure, warnings and bond switches change their
 * settings once their dialogs are confirmed; the captive-portal check runs against a portal
 * (a local server answering with a login page) and tells the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ValroVoSettingsTest {

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensListsNoLicencesSwitchesChangeSettingsAndChecksCaptivePortal() throws Exception {
        // the warnings switch stores its setting when secure networks are not whitelisted wholesale
        ((AppComponent) MelvinorContextHolder.INSTANCE.requireContext(RuntimeEnvironment.getApplication()).getComponent())
                .settingsStore2Provider.get().setBooleanValue(SettingKey.AUTO_WHITELIST_SECURE_WIFIS, false);
        // As WelviZaView.openValroVoSettings starts it.
        ValroVoSettings screen = Robolectric.buildActivity(ValroVoSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ValroVoSettings.class)).setup().get();
        // its stats task runs to the end (get rethrows what it threw)
        screen.licenseLoadTask.get(10, TimeUnit.SECONDS);
        assertEquals(0, ((LinearLayout) screen.findViewById(ViewIds.license_list)).getChildCount());
        // the three option switches carry their words
        for (android.widget.Switch labelled : new android.widget.Switch[] {screen.warningOptionsSwitch,
                screen.autoSecureOptionsSwitch, screen.autoUpdateOptionsSwitch}) {
            assertFalse(labelled.getText().toString().trim().isEmpty());
        }

        assertTrue(screen.autoSecureOptionsSwitch.isChecked() == !screen.autoSecurePrefs.isManualModeEnabled());
        screen.autoSecureOptionsSwitch.setChecked(true);
        assertFalse(screen.autoSecurePrefs.isManualModeEnabled());
        screen.autoSecureOptionsSwitch.setChecked(false);
        confirm();
        assertTrue(screen.autoSecurePrefs.isManualModeEnabled());

        assertTrue(screen.ssidPrefs.isWarnUnsecuredEnabled());
        screen.warningOptionsSwitch.setChecked(false);
        confirm();
        assertFalse(screen.ssidPrefs.isWarnUnsecuredEnabled());
        // turned on again, warnings are back
        screen.warningOptionsSwitch.setChecked(true);
        assertTrue(screen.ssidPrefs.isWarnUnsecuredEnabled());

        screen.bondSwitch.setChecked(true);
        assertTrue(screen.bondOptimizePrefs.isBondActive());
        screen.bondSwitch.setChecked(false);
        confirm();
        assertFalse(screen.bondOptimizePrefs.isBondActive());

        // Restore purchases with nothing paid: the user is told that no purchase was found.
        String noPurchase = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.noPurchaseFound);
        screen.restorePurchasesButton.performClick();
        for (int wait = 0; wait < 100 && !noPurchase.equals(ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(noPurchase, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/check", exchange -> {
            byte[] page = "<html>Sign in to the hotspot</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        try {
            CaptivePortalHandler.init(new UrlSocketConnector() {
                @Override
                public SecureSocketConnector.SocketHooks createSocketFactory() {
                    return new ProtectingSocketFactory((SocketManager) null);
                }
            });
            MoboConfigInstance.get().getGlobal().setCaptivePortalChecks(new GlobalConfig.CaptivePortalCheckConfig[] {
                new GlobalConfig.CaptivePortalCheckConfig("http://127.0.0.1:" + portal.getAddress().getPort() + "/check", null, 204, null)});
            Dialog before = ShadowDialog.getLatestDialog();
            screen.checkCaptivePortal();
            for (int wait = 0; wait < 100 && (screen.captivePortalTestStarted.get() || ShadowDialog.getLatestDialog() == before); wait++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog captive = ShadowDialog.getLatestDialog();
            assertTrue(captive != before && captive.isShowing());
            assertEquals(screen.getString(StringResources.behind_captive_portal),
                    ((TextView) captive.findViewById(ViewIds.dialog_title_text)).getText().toString());
        } finally {
            portal.stop(0);
        }
    }

    /**
     * With two licences stored (a test's own call, as a store sync saves them) the
     * screen lists a row for each, with its description and button; the held subscription's
     * button leads to the unsubscribe dialog. The CCPA Delete choice opens the
     * support request.
     */
    @Test
    public void listsTwoStoredLicencesUnsubscribesAndCcpaDeleteOpensSupportRequest() throws Exception {
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE
                .requireContext(RuntimeEnvironment.getApplication()).getComponent();
        ProductManager productManager = component.productManagerFactoryProvider.get()
                .getProductManager(WifiSecureType.SECURE_WIFI, true);
        ProductManagerJobsTest.storeLicence(productManager, System.currentTimeMillis() + 30L * 86_400_000L);
        License second = ProductManagerJobsTest.license("lic-2", System.currentTimeMillis() - 86_400_000L);
        second.setOid(3L);
        assertTrue(productManager.updateLicenseInDatabase(second));

        ValroVoSettings screen = Robolectric.buildActivity(ValroVoSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ValroVoSettings.class)).setup().get();
        LinearLayout list = screen.findViewById(ViewIds.license_list);
        for (int wait = 0; wait < 100 && list.getChildCount() < 4; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a row and a divider per licence
        assertEquals(4, list.getChildCount());
        // the held subscription's section is drawn: its header has height and, tapped
        // open, shows the description and unsubscribe button below it on screen
        screen.footerLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int[] header = new int[2];
        int[] button = new int[2];
        screen.footerLayout.getLocationOnScreen(header);
        screen.actionButton.getLocationOnScreen(button);
        assertTrue(screen.footerLayout.getHeight() > 0 && screen.manageSubscriptionExpandedView.getHeight() > 0
                && button[1] >= header[1] + screen.footerLayout.getHeight()
                && screen.actionButton.getGlobalVisibleRect(new android.graphics.Rect()));
        View row = list.getChildAt(0);
        assertFalse(((TextView) row.findViewById(ViewIds.license_description)).getText().toString().isEmpty());
        Button buy = row.findViewById(ViewIds.license_buy_button);
        assertEquals(Boolean.FALSE, buy.getTag(StringResources.purchase_boolean));
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog unsubscribe = ShadowDialog.getLatestDialog();
        assertTrue(unsubscribe.isShowing());
        assertTrue(unsubscribe.findViewById(ViewIds.add_security_dialog_decline_button) != null);

        screen.showCcpaDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent support = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.activityRouter.getActivityClass().getName(), support.getComponent().getClassName());
        assertEquals(CcpaRequests.CcpaRequestType.CCPA_DELETE.getLabel(), support.getStringExtra("action"));
    }

    /**
     * The screen's injection gives it the manager that the Secure Wi-Fi switch turns the current
     * network's protection on and off through.
     */
    @Test
    public void injectionSetsWifiProtectionOnTheSsidSettings() {
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE
                .requireContext(RuntimeEnvironment.getApplication()).getComponent();
        ValroVoSettings screen = new ValroVoSettings();
        component.injectValroVoSettings(screen);
        assertSame(component.agentSettingsProvider.get(), screen.wifiProtection.getSettings());
    }
}
