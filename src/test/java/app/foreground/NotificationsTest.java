package app.foreground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.vpn.VpnCacheService;
import com.velledex.cacheengine.vpn.VpnServiceManager;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.NewFeatureConfig;
import com.velledex.common.config.notification.NotificationConfig;
import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.util.GenericNotificationPublisher;
import com.velledex.util.NotificationPublisher;
import com.velledex.util.UpgradeNotificationPublisher;

import app.cache.vpn.AppComponent;
import app.cache.vpn.OpenLanriLixHandler;
import app.core.res.Drawables;
import app.core.text.Strings;
import app.inject.MelvinorContextHolder;
import app.settings.ReminderScheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The foreground VPN notification and the reminder and update notices, each on
 * its channel and opening its target (the launcher screen). The reminders go through the alarm
 * their scheduler sets and the receiver the alarm fires. The re-enable notification, the Wi-Fi
 * privacy notification and the open Wi-Fi prompt go on the service and attention channels.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static String launcher(Application app) {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
    }

    /** Schedules one reminder, fires its alarm into the receiver, and returns what it posted. */
    private static Notification fire(Application app, ReminderScheduler scheduler, NotificationPublisher receiver, int id, String title) {
        NotificationConfig notif = new NotificationConfig();
        notif.setTitle(title);
        notif.setBody(title + " body");
        scheduler.scheduleAlarm(id, System.currentTimeMillis() + 60_000, notif, false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        PendingIntent operation = alarms.getNextScheduledAlarm().operation;
        Intent broadcast = shadowOf(operation).getSavedIntent();
        assertEquals(receiver.getClass().getName(), broadcast.getComponent().getClassName());
        receiver.onReceive(app, broadcast);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void foregroundAndReminderNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The VPN service's foreground notification: quiet "Services" channel, opens the app.
        Notification foreground = NotificationHelper.buildNotification(app, android.R.drawable.stat_sys_warning,
                component.settingsStore2Provider.get(), component.vpnBaseProvider.get()).build();
        assertEquals("2233", foreground.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("2233").getImportance());
        assertEquals(launcher(app), shadowOf(foreground.contentIntent).getSavedIntent().getComponent().getClassName());

        // An update notice and a generic reminder, each on the attention channel.
        Notification upgrade = fire(app, new UpgradeReminderScheduler(app, component.deviceInfoProvider.get(), component.settingsStore2Provider.get()),
                new UpgradeNotificationPublisher(), 301, "New version");
        assertNotNull(upgrade);
        assertEquals("New version", upgrade.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(UiHelper.NOTIFICATION_ATTENTION_CHANNEL_ID, upgrade.getChannelId());
        assertEquals(launcher(app), shadowOf(upgrade.contentIntent).getSavedIntent().getComponent().getClassName());

        Notification reminder = fire(app, new GenericReminderScheduler(app, component.deviceInfoProvider.get(), component.settingsStore2Provider.get()),
                new GenericNotificationPublisher(), 401, "Reminder");
        assertNotNull(reminder);
        assertEquals("Reminder", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(UiHelper.NOTIFICATION_ATTENTION_CHANNEL_ID, reminder.getChannelId());
        assertNotNull(reminder.contentIntent);
    }

    /**
     * An upgrade reminder still due at a reboot is set again and kept on record, so the app's
     * next scheduling of the upgrade reminders adds no second series.
     */
    @Test
    public void upgradeReminderDueAtRebootIsSetAgainAndNotScheduledTwice() {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        SettingsStore2 prefs = component.settingsStore2Provider.get();
        NotificationConfig notif = new NotificationConfig();
        notif.setTitle("New version");
        ReminderConfig reminder = new ReminderConfig();
        reminder.setIdentifier("upgrade");
        reminder.setNotification(notif);
        reminder.setMaxReminders(1);
        reminder.setIntervalMillis(3_600_000);
        NewFeatureConfig features = new NewFeatureConfig();
        features.setReminderConfig(reminder);
        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        NewFeatureConfig shipped = global.getNewFeatureConfig();
        global.setNewFeatureConfig(features);
        try {
            prefs.setStringSetValue(SettingKey.SCHEDULED_UPGRADE_REMINDERS_NOTIFICATION_ID,
                    Collections.singleton("301:" + (System.currentTimeMillis() + 3_600_000)));
            prefs.setStringSetValue(SettingKey.SCHEDULED_UPGRADE_REMINDERS_ID, Collections.singleton("upgrade:301"));
            UpgradeReminderScheduler scheduler = new UpgradeReminderScheduler(app, component.deviceInfoProvider.get(), prefs);
            scheduler.handle();
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            assertEquals(1, alarms.getScheduledAlarms().size());

            prefs.setBooleanValue(SettingKey.INTRO_NEW_FEATURES, true);
            scheduler.onFeaturesIntroduced();
            assertEquals(1, alarms.getScheduledAlarms().size());
        } finally {
            global.setNewFeatureConfig(shipped);
        }
    }

    /** A plain boot broadcast (no extras) reaches the generic reminders, which drop one already past. */
    @Test
    public void bootBroadcastWithoutExtrasReachesGenericReminders() {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        SettingsStore2 prefs = component.settingsStore2Provider.get();
        prefs.setStringSetValue(SettingKey.SCHEDULED_GENERIC_REMINDERS_NOTIFICATION_IDS,
                Collections.singleton("401:" + (System.currentTimeMillis() - 60_000)));
        prefs.setStringSetValue(SettingKey.SCHEDULED_GENERIC_REMINDERS_ID, Collections.singleton("generic:401"));

        new GenericNotificationPublisher().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertTrue(prefs.getStringSetValue(SettingKey.SCHEDULED_GENERIC_REMINDERS_NOTIFICATION_IDS).isEmpty());
        assertTrue(prefs.getStringSetValue(SettingKey.SCHEDULED_GENERIC_REMINDERS_ID).isEmpty());
    }

    @Test
    public void remindersInRandomTimeFramesGetAnAlarmEach() {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        GenericReminderScheduler scheduler = new GenericReminderScheduler(app, component.deviceInfoProvider.get(), component.settingsStore2Provider.get());

        // Two reminders at random times within two frames; no time-of-day triggers are configured.
        NotificationConfig notif = new NotificationConfig();
        notif.setTitle("Reminder");
        ReminderConfig config = new ReminderConfig();
        config.setIdentifier("random-frames");
        config.setNotification(notif);
        config.setMaxReminders(2);
        config.setTimeframeRandom(new long[] {9 * 3_600_000L, 10 * 3_600_000L, 18 * 3_600_000L, 19 * 3_600_000L});
        scheduler.scheduleReminders(400, SettingKey.SCHEDULED_GENERIC_REMINDERS_ID,
                SettingKey.SCHEDULED_GENERIC_REMINDERS_NOTIFICATION_IDS, config, 0L);

        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void upgradeReminderOverrideWithoutReminderConfigSchedulesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        SettingsStore2 settings = component.settingsStore2Provider.get();
        UpgradeReminderScheduler scheduler = new UpgradeReminderScheduler(app, component.deviceInfoProvider.get(), settings);
        assertFalse(scheduler.isConfigured());

        // The developer override is on while the config has no upgrade reminders to schedule.
        settings.setBooleanValue(SettingKey.OVERRIDE_UPGRADE_REMINDER_SCHEDULES, true);
        try {
            scheduler.onFeaturesIntroduced();
        } finally {
            settings.setBooleanValue(SettingKey.OVERRIDE_UPGRADE_REMINDER_SCHEDULES, false);
        }

        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void reenableWifiPrivacyAndOpenWifiNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        VpnCacheService service = Robolectric.buildService(VpnCacheService.class).create().get();

        // Stopping the VPN shows the re-enable notification; tapping it broadcasts to VpnServiceManager.
        service.controller.stop();
        Notification reenable = shadowOf(manager).getNotification(1);
        assertNotNull(reenable);
        assertEquals(ServiceManager.NOTIFICATION_CHANNEL_ID, reenable.getChannelId());
        Intent tap = shadowOf(reenable.contentIntent).getSavedIntent();
        assertEquals("com.velledex.cacheengine.START_DISABLED_MELVINOR_NOTIFICATION", tap.getAction());
        assertEquals(VpnServiceManager.class.getName(), app.getPackageManager().queryBroadcastReceivers(tap, 0).get(0).activityInfo.name);

        // Wi-Fi privacy needs the paid ENCRYPT feature, so unpaid it is posted the way
        // VpnCacheService.doDcpAccessibleNotification posts it; the proxy-reachable command the
        // service hears then takes it off again (privacy does not apply).
        ServiceManager.showNotificationWithPendingIntent(app, 2, app.getString(Strings.wifi_privacy_notification_header),
                app.getString(Strings.wifi_privacy_notification_content_dcp_not_accessible), Drawables.icon_wifi_privacy_silhouette,
                new Intent(app, service.clientContext.getBroadcastClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                false, service.moboSharedPrefs, true);
        Notification privacy = shadowOf(manager).getNotification(2);
        assertEquals(ServiceManager.NOTIFICATION_CHANNEL_ID, privacy.getChannelId());
        assertEquals(service.clientContext.getBroadcastClass().getName(),
                shadowOf(privacy.contentIntent).getSavedIntent().getComponent().getClassName());
        app.sendBroadcast(new Intent(ServiceManager.ACTION_COMMAND).putExtra(ServiceManager.EXTRA_COMMAND, 400).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(2));

        // The open Wi-Fi prompt (free bonding feature): a Wi-Fi scan finds one open network and the
        // app prompts to connect to it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        ScanResult cafe = new ScanResult();
        cafe.SSID = "CafeWifi";
        cafe.capabilities = "[ESS]";
        cafe.level = -40;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(cafe));
        // The system's scan-results broadcast starts the open Wi-Fi check of the app's handler.
        assertEquals(OpenLanriLixHandler.class, component.protectionServiceProvider.get().getClass());
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && shadowOf(manager).getNotification(1988) == null; i++) {
            Thread.sleep(50); // the scan runs on the task scheduler, after the captive-portal check
        }
        Notification open = shadowOf(manager).getNotification(1988);
        assertNotNull(open);
        assertEquals(UiHelper.NOTIFICATION_ATTENTION_CHANNEL_ID, open.getChannelId());
        Intent connect = shadowOf(open.contentIntent).getSavedIntent();
        assertEquals(VpnServiceManager.class.getName(), connect.getComponent().getClassName());
        assertEquals("CafeWifi", connect.getStringExtra("com.velledex.cacheengine.EXTRA_OPEN_SSID"));

        // Its ignore button, as the prompt built it, reaches the handler through VpnServiceManager:
        // the network goes on the ignore list and the prompt is taken off.
        assertFalse(component.agentSettingsProvider.get().isOpenSsidIgnored("CafeWifi"));
        open.actions[0].actionIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(component.agentSettingsProvider.get().isOpenSsidIgnored("CafeWifi"));
        assertNull(shadowOf(manager).getNotification(1988));
    }
}
