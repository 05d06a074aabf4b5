/*
 * Reminder scheduler for generic user-messaging notifications, using ReminderAlarms with
 * GenericNotificationPublisher as receiver and its own action string. start restores reminders
 * stored in settings as "id:time" entries. It clears both stored sets, then reschedules the future
 * ones if reminders are running and shouldPostGenericNotifications allows it. scheduleAlarm and
 * cancelNotification build PendingIntents keyed by the reminder id, so an alarm set by one can be
 * cancelled by the other, and stop cancels through cancelGenericReminders.
 */
package app.foreground;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.velledex.common.config.notification.NotificationConfig;
import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.util.GenericNotificationPublisher;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.ReminderNotificationManager;
import app.billing.product.DeviceInfo;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class GenericReminderScheduler extends ReminderNotificationManager {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(GenericReminderScheduler.class.getSimpleName());

    public final Context context;
    public final DeviceInfo reminderSource;
    public final AlarmManager alarmManager;

    public GenericReminderScheduler(Context context, DeviceInfo reminderSource, SettingsStore2 settings) {
        super(settings);
        this.context = context;
        this.reminderSource = reminderSource;
        // Looked up once here and reused for every schedule and cancel call.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void start() {
        LOG.warn("GenericReminderScheduler: received onBoot");

        // check for pending generic reminders
        Set<String> pendingReminders = preferences.getStringSetValue(SettingKey.SCHEDULED_GENERIC_REMINDERS_NOTIFICATION_IDS);
        // Entries here are the "id:time" strings that ReminderAlarms.rescheduleOnBoot parses; with
        // none, boot does nothing.
        if (pendingReminders.isEmpty()) {
            LOG.debug("onBoot: no pending");
        } else if (!preferences.getStringSetValue(SettingKey.SCHEDULED_GENERIC_REMINDERS_ID).isEmpty()) {
            // clear pending
            preferences.setStringSetValue(SettingKey.SCHEDULED_GENERIC_REMINDERS_ID, new HashSet<>());
            // Both stored sets are emptied before rescheduling, so only the reminders rescheduled
            // below get recorded again through storeReminderIds.
            preferences.setStringSetValue(SettingKey.SCHEDULED_GENERIC_REMINDERS_NOTIFICATION_IDS, new HashSet<>());

            // make sure reminders are configured
            if (!isRunning()) {
                LOG.debug("onBoot: no generic reminders configured ");
                // Returning here, after the clear, drops the pending reminders for good.
                return;
            }

            // reschedule reminder
            if (shouldPostGenericNotifications(preferences)) {
                ReminderConfig reminderConfig = userMessagingConfig.getReminderConfig();
                LOG.warn("GenericReminderScheduler: on boot should notify");
                // Entries whose time has passed are skipped there, and each future one comes back
                // through scheduleAlarm below.
                ReminderAlarms.rescheduleOnBoot(pendingReminders, reminderConfig, this, SettingKey.SCHEDULED_GENERIC_REMINDERS_ID);
            }
        }
    }


    @Override
    public void stop() {
        cancelGenericReminders();
    }

    @Override
    public void cancelNotification(int reminderId, NotificationConfig notif, boolean showSurvey) {
        LOG.warn("GenericReminderScheduler: cancelled reminder id: {}", reminderId);
        // Rebuilds a PendingIntent with the same request code, action and receiver as
        // scheduleAlarm, which is what AlarmManager.cancel matches on; the null showSurvey is read
        // as false, and the receiver component is then disabled if it was enabled.
        ReminderAlarms.cancelAlarm(
            reminderId,
            notif,
            null,
            null,
            "com.velledex.genericNotificationAction",
            GenericNotificationPublisher.class,
            reminderSource,
            alarmManager,
            context
        );
    }

    @Override
    public void scheduleAlarm(int reminderId, long futureInMillis, NotificationConfig notif, boolean showDialog) {
        // The launcher intent gets the show_user_messaging_dialog extra and action only when
        // showDialog is true and the config says notifications trigger the dialog.
        PendingIntent alarmIntent = ReminderAlarms.buildReminderIntent(
            reminderId,
            notif,
            showDialog,
            userMessagingConfig.isNotificationTriggersDialog() ? "show_user_messaging_dialog" : null,
            "com.velledex.genericNotificationAction",
            GenericNotificationPublisher.class,
            reminderSource,
            context
        );
        LOG.warn("GenericSchedule: schedule alarmManager id: {} at: {} notif: {}",
            reminderId,
            futureInMillis,
            notif.getTitle()
        );
        // Sets the alarm and enables GenericNotificationPublisher, since a disabled component
        // receives no broadcasts.
        ReminderAlarms.scheduleAlarm(
            reminderId,
            futureInMillis,
            notif,
            showDialog,
            alarmIntent,
            GenericNotificationPublisher.class,
            alarmManager,
            context
        );
    }

}
