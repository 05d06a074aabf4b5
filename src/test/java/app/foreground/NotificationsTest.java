package app.foreground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velledex.common.config.notification.NotificationConfig;
import com.velledex.util.GenericNotificationPublisher;
import com.velledex.util.NotificationPublisher;
import com.velledex.util.UpgradeNotificationPublisher;

import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.settings.ReminderScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Issue 11 job 5: the foreground VPN notification and the reminder and update notices, each on
 * its channel and opening its target (the launcher screen). The reminders go through the alarm
 * their scheduler sets and the receiver the alarm fires.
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
}
