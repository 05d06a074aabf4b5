package com.velledex.cacheengine.app.wifisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velledex.cacheengine.wifisecurity.BaseValroVoHeadsUpNotificationBroadcastReceiver.Action;
import com.velledex.common.config.BillingConfig;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Constants.ServiceEvent;

import app.activation.LicenseUtils;
import app.agent.request.MmcCommunications;
import app.billing.core.ProductManager;
import app.billing.core.ProductManagerJobsTest;
import app.dns.resolver.TunCaptureTest;
import app.core.res.Ids;
import app.resources.ViewIds;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.console.ManagementConsoleStandIn;

/**
 * The unsecured Wi-Fi warning. The heads-up notification as the Secure Wi-Fi
 * service posts it, the warning screen its full-screen intent opens, "add security" leading to
 * the subscription screen, and the do-not-warn list (the SSID added from the warning, removed
 * from the list screen).
 */
@RunWith(RobolectricTestRunner.class)
public class UnsecuredWifiWarningTest {

    @Test
    public void headsUpWarningScreenAddSecurityAndDoNotWarnList() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ValroVoIntentService service = Robolectric.buildService(ValroVoIntentService.class).create().get();
        // The do-not-warn list is kept per SSID when secure networks are not whitelisted wholesale.
        service.moboSharedPrefs.setBooleanValue(SettingKey.AUTO_WHITELIST_SECURE_WIFIS, false);

        // The service's alert on Android 10+: a heads-up whose full-screen intent is the warning.
        Intent showIntent = new Intent(service, service.getUnsecuredActivity())
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(MmcCommunications.ssidKey, "CafeWifi");
        ValroVoHeadsUpNotificationBroadcastReceiver.showHeadsUpNotification(service.getApplicationContext(),
                new ArrayList<>(Arrays.asList(Action.LAUNCH_SECURE_WIFI_ACTIVITY)), new ArrayList<>(Arrays.asList(Action.ADD_DO_NOT_WARN)),
                service.wifiSecurityChecker, "NON_SECURED", false, service.headsUpHelper,
                service.unlicensedPromptPolicy.createValroVoReceiver(), service.notificationPoster,
                service.clientContext, service.valroVoHelper, showIntent);
        Notification headsUp = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2231);
        assertNotNull(headsUp);
        assertEquals(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.unsecuredWifi.name()),
                headsUp.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.addSecurity.name()), headsUp.actions[1].title.toString());
        assertEquals(NotificationHandlerActivity.class.getName(),
                shadowOf(headsUp.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
        Intent warning = shadowOf(headsUp.fullScreenIntent).getSavedIntent();
        assertEquals(UnsecuredWifiNetworkActivity.class.getName(), warning.getComponent().getClassName());

        // Adding security opens the subscription screen.
        UnsecuredWifiNetworkActivity screen = Robolectric.buildActivity(UnsecuredWifiNetworkActivity.class, warning).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ViewIds.add_security_dialog_add_button).performClick();
        Intent subscribe = shadowOf(screen).getNextStartedActivity();
        assertEquals("subscribe", subscribe.getStringExtra("action"));
        assertNotNull(subscribe.getComponent());
        assertTrue(screen.isFinishing());

        // "Don't warn me" and proceeding puts the network on the do-not-warn list.
        screen = Robolectric.buildActivity(UnsecuredWifiNetworkActivity.class, warning).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(ViewIds.add_security_dialog_checkbox)).setChecked(true);
        dialog.findViewById(ViewIds.add_security_dialog_decline_button).performClick();
        assertTrue(service.wifiSecurityChecker.getSsidsAtIgnoreLimit().contains("CafeWifi"));

        // The list screen shows it; forgetting it takes it off.
        ActivityController<DoNotWarnListActivity> list = Robolectric.buildActivity(DoNotWarnListActivity.class,
                new Intent(app, DoNotWarnListActivity.class)).setup();
        ListView listView = list.get().findViewById(Ids.do_not_warn_list_listview);
        assertEquals("CafeWifi", listView.getAdapter().getItem(0));
        shadowOf(listView).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(Ids.remove_from_do_not_warn_dialog_forget_button).performClick();
        assertEquals(0, listView.getAdapter().getCount());
        assertFalse(service.wifiSecurityChecker.getSsidsAtIgnoreLimit().contains("CafeWifi"));
    }

    /**
     * Joining an open Wi-Fi network while protection runs, as the system reports it (the Wi-Fi
     * connection and its connectivity broadcast), with a subscription stored that lapsed 30 days
     * ago: the join starts the Secure Wi-Fi check for the connection change, whose licence refresh
     * finds the licence lapsed and clears the licence flag. The app's forced licence refresh asked
     * the licensing server (the console stand-in, which refuses) just before: it answered, so the
     * check keeps the flag clear, a paid feature stays off and Secure Wi-Fi is not asked for. Once
     * the server stops answering the app's next refresh, the check takes the local feature state:
     * Secure Wi-Fi is one of the config's free features, so with Secure Wi-Fi off it asks for it
     * (command 301). Neither check raises a warning.
     */
    @Test
    public void joiningAnOpenNetworkWithALapsedLicenceKeepsItOffWhileTheLicensingServerAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        TunCaptureTest vpn = new TunCaptureTest();
        TunCaptureTest.deviceNetwork();
        SettingsStore2 settings = TunCaptureTest.component().settingsStore2Provider.get();
        // the licensing server: the console stand-in, which refuses every licence
        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        ManagementConsoleStandIn console = new ManagementConsoleStandIn();
        global.setManagementConsolePort(console.getPort());
        global.setUseSSL(false);
        settings.setStringValue(SettingKey.MMC_ADDRESS, console.getHost());
        settings.setStringValue(SettingKey.MMC_AGENT_GUID, "agent-guid-1");
        settings.setBooleanValue(SettingKey.ENABLED, true);
        settings.setBooleanValue(SettingKey.AUTO_WHITELIST_SECURE_WIFIS, false);
        vpn.startVpn();
        TunCaptureTest.component().featureManagerProvider.get().setSecureEnabled(false);
        // a subscription paid until 30 days ago, saved by the store's last check a moment ago;
        // the deployment asks the store daily (there is no store here to ask)
        ProductManager productManager = TunCaptureTest.component().productManagerFactoryProvider.get()
                .getProductManager(WifiSecureType.SECURE_WIFI, true);
        ProductManagerJobsTest.storeLicence(productManager, System.currentTimeMillis() - 30L * 86_400_000L);
        settings.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);
        settings.setLongIfChanged(SettingKey.LAST_LICENSE_CHECK_TIME, System.currentTimeMillis());
        BillingConfig billing = global.getBillingConfig();
        billing.setMinProviderQueryInterval(86_400_000L);
        // Secure Wi-Fi is free, content blocking is paid
        Set<String> freeFeatures = billing.getFreeFeatures();
        billing.setFreeFeatures(Arrays.asList(Feature.ENCRYPT.toString()));
        // a deployment that secures open Wi-Fi networks: the Wi-Fi privacy forwarding on
        DataCompressionProxyForwardingConfig privacy = global.getProxyForwardingConfig();
        privacy.setEnableForwarding(true);
        try {
            // the app's forced licence refresh: the licensing server answers (refusing)
            productManager.fetchProductHolder(true, null);
            assertEquals(1, console.posts("getActiveLicense").size());

            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).setActiveNetworkInfo(info);
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setSSID("CafeWifi");
            shadowOf(wifi).setBSSID("00:11:22:33:44:55");
            shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
            // only what the join starts counts
            while (shadowOf(app).getNextStartedService() != null) { }
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            do {
                started = shadowOf(app).getNextStartedService();
            } while (started != null && !ValroVoIntentService.class.getName().equals(started.getComponent().getClassName()));
            assertNotNull("the Secure Wi-Fi check service started", started);
            assertEquals(ServiceEvent.CONNECTION_CHANGE, ServiceEvent.fromOrdinal(started.getIntExtra("extraInfo", -1)));

            List<Integer> commands = check(app, started);
            assertFalse(commands.toString(), commands.contains(301));
            assertFalse(settings.getBooleanValue(SettingKey.LICENSE_ACTIVE));
            assertFalse(LicenseUtils.isFeatureEnabled(settings, Feature.BLOCK));

            // the next forced refresh gets no answer; the check runs again for the connection
            console.stop();
            productManager.fetchProductHolder(true, null);
            commands = check(app, started);
            assertTrue(commands.toString(), commands.contains(301));
            assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2231));
        } finally {
            console.stop();
            billing.setMinProviderQueryInterval(0);
            billing.setFreeFeatures(new ArrayList<>(freeFeatures));
            privacy.setEnableForwarding(false);
            vpn.stop();
        }
    }

    /** Runs the Secure Wi-Fi check the intent starts; gives the commands it broadcast. */
    private static List<Integer> check(Application app, Intent started) {
        List<Integer> commands = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent.getIntExtra("com.velledex.cacheengine.command", 0));
            }
        };
        app.registerReceiver(receiver, new IntentFilter("com.velledex.cacheengine.ACTION_COMMAND"), Context.RECEIVER_NOT_EXPORTED);
        Robolectric.buildService(ValroVoIntentService.class, started).create().get().onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        app.unregisterReceiver(receiver);
        return commands;
    }
}
