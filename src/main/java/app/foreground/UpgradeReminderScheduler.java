/*
 * Upgrade reminder scheduler that posts notifications through UpgradeNotificationPublisher alarms.
 * handle restores stored "id:time" entries after clearing both stored sets, as long as the
 * superclass reports a configured reminder. It uses the new-feature reminder config for every
 * entry. scheduleAlarm builds its own broadcast PendingIntent with buildNotificationIntent and
 * sets it through ReminderAlarms, and cancelNotification rebuilds a matching one to cancel it.
 */
package app.foreground;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.velledex.common.config.notification.NotificationConfig;
import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.util.UpgradeNotificationPublisher;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.product.DeviceInfo;
import platform.compat.PendingIntents;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class UpgradeReminderScheduler extends app.reminder.UpgradeReminderScheduler {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(UpgradeReminderScheduler.class.getSimpleName());

    public final Context context;
    public final AlarmManager alarmManager;
    public final DeviceInfo reminderSource;

    public UpgradeReminderScheduler(Context context, DeviceInfo reminderSource, SettingsStore2 settingsStore) {
        super(settingsStore);
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.reminderSource = reminderSource;
    }

    /**
     * Builds the same shape of PendingIntent as ReminderAlarms.buildReminderIntent, except the tap
     * intent never gets a trigger extra or action and the receiver and action are fixed to the
     * upgrade ones; reminderId is the request code, so cancelNotification's rebuilt intent matches
     * this one.
     */
    public final PendingIntent buildNotificationIntent(int reminderId, NotificationConfig notif) {

        // Plain launcher intent, so tapping the notification just opens the app.
        Intent notificationIntent = UiHelper.getLauncherIntent(context);

        NotificationCompat.Builder builder = UiHelper.createNotificationBuilder(context);
        builder.setContentTitle(notif.getTitle());
        builder.setContentText(notif.getBody());
        builder.setSmallIcon(reminderSource.getNotificationIconRes());
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        // Set the intent that will fire when the user taps the notification
        builder.setContentIntent(
            PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            )
        );
        // Built at scheduling time, so later config changes don't alter an alarm already set.
        Notification notification = builder.build();

        Intent alarmIntent = new Intent(context, UpgradeNotificationPublisher.class);
        alarmIntent.putExtra("notification_id", reminderId);
        alarmIntent.putExtra("notification", notification);
        alarmIntent.setAction("com.velledex.upgradeNotificationAction");
        // always update any pending intent with a fresh notification
        return PendingIntents.broadcastRequestWithFlags(
            context,
            reminderId,
            alarmIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    @Override
    public void handle() {
        LOG.warn("UpgradeReminderScheduler: received onBoot");

        // check for pending upgrade reminders
        Set<String> pendingReminders = preferences.getStringSetValue(SettingKey.SCHEDULED_UPGRADE_REMINDERS_NOTIFICATION_ID);
        // No stored "id:time" entries means nothing to restore.
        if (pendingReminders.isEmpty()) {
            LOG.warn("onBoot: no pending");
        } else if (!preferences.getStringSetValue(SettingKey.SCHEDULED_UPGRADE_REMINDERS_ID).isEmpty()) {
            // clear pending
            preferences.setStringSetValue(SettingKey.SCHEDULED_UPGRADE_REMINDERS_ID, new HashSet<>());
            // Both stored sets are cleared first; rescheduleOnBoot records again only the ids it
            // schedules.
            preferences.setStringSetValue(SettingKey.SCHEDULED_UPGRADE_REMINDERS_NOTIFICATION_ID, new HashSet<>());

            // make sure reminders are configured
            if (!isConfigured()) {
                LOG.debug("onBoot: no new feature config or reminder configs available");
                // Returning after the clear drops the pending reminders for good.
                return;
            }

            ReminderConfig reminderConfig = newFeatureConfig.getReminderConfig();
            // Past entries are skipped there; each future one comes back through scheduleAlarm
            // below.
            ReminderAlarms.rescheduleOnBoot(pendingReminders, reminderConfig, this, SettingKey.SCHEDULED_UPGRADE_REMINDERS_ID);
        }
    }

    /** Drops the scheduled upgrade reminders and schedules them again under the current settings. */
    @Override
    public void reset() {
        onNewFeaturesShown();
        onFeaturesIntroduced();
    }

    @Override
    public void cancelNotification(int id, NotificationConfig notif, boolean showSurvey) {
        LOG.warn("Upgrade: cancelled reminder id: {}", id);
        // Cancels by rebuilding the broadcast with the same id, action and receiver; the receiver
        // component is then disabled if it was enabled.
        ReminderAlarms.cancelAlarm(
            id,
            notif,
            null,
            null,
            "com.velledex.upgradeNotificationAction",
            UpgradeNotificationPublisher.class,
            reminderSource,
            alarmManager,
            context
        );
    }

    @Override
    public void scheduleAlarm(int id, long futureInMillis, NotificationConfig notif, boolean showDialog) {
        // showDialog does not shape the intent here; it is only passed on to
        // ReminderAlarms.scheduleAlarm.
        PendingIntent alarmIntent = buildNotificationIntent(id, notif);

        LOG.warn("Upgrade: schedule alarmManager id: {} at: {} notif: {}",
            futureInMillis,
            id,
            notif.getTitle()
        );
        // Sets an RTC alarm, which does not wake the device, and enables
        // UpgradeNotificationPublisher.
        ReminderAlarms.scheduleAlarm(
            id,
            futureInMillis,
            notif,
            showDialog,
            alarmIntent,
            UpgradeNotificationPublisher.class,
            alarmManager,
            context
        );

    }

}
