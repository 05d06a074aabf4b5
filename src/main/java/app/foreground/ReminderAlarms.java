/*
 * Static helpers shared by the reminder schedulers for alarm-driven notifications.
 * buildReminderIntent prebuilds the notification and wraps it in a broadcast PendingIntent keyed
 * by the reminder id. scheduleAlarm sets that intent on AlarmManager and enables the receiver
 * component, and cancelAlarm rebuilds the same intent to cancel it and disables the receiver.
 * rescheduleOnBoot parses stored "id:time" entries and hands each one still in the future back to
 * the scheduler, which records its id.
 */
package app.foreground;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.velledex.common.config.notification.NotificationConfig;
import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.product.DeviceInfo;
import platform.compat.PendingIntents;
import app.settings.ReminderScheduler;
import app.settings.SettingKey;
import app.settings.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;

public class ReminderAlarms {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ReminderAlarms.class.getSimpleName());

    public static void cancelAlarm(int reminderId, NotificationConfig notif, Boolean showSurvey, String msgTrigger, String action, Class<?> receiverClass, DeviceInfo reminderSource, AlarmManager alarmManager, Context context) {
        // The PendingIntent is rebuilt with the same request code, action and receiver used when
        // scheduling; extras take no part in PendingIntent matching, so the cancel finds the alarm
        // even if the notification text changed. A null showSurvey is read as false.
        alarmManager.cancel(ReminderAlarms.buildReminderIntent(reminderId, notif, showSurvey != null && showSurvey, msgTrigger, action, receiverClass, reminderSource, context));
        disableComponent(receiverClass, context);
    }

    public static void disableComponent(Class receiverClass, Context context) {
        ComponentName cm = new ComponentName(context, receiverClass);
        PackageManager packageManager = context.getPackageManager();
        // Only an explicitly enabled component is disabled; one still in its default state is left
        // alone.
        if (packageManager.getComponentEnabledSetting(cm) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            packageManager.setComponentEnabledSetting(cm, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            LOG.warn("Trial: Disabling NotificationPublisher");
        }
    }

    public static PendingIntent buildReminderIntent(
        int reminderId,
        com.velledex.common.config.notification.NotificationConfig notif,
        boolean showSurvey,
        String msgTrigger,
        String action,
        @SuppressWarnings("rawtypes") Class receiver,
        DeviceInfo reminderSource,
        Context context) {

        Intent notificationIntent = UiHelper.getLauncherIntent(context);
        // msgTrigger serves both as a boolean extra key and as the intent action, and only when
        // showSurvey is true; for example the survey scheduler with showDialog true gives the
        // launcher intent action show_survey and extra show_survey=true.
        if (showSurvey && msgTrigger != null) {
            notificationIntent.putExtra(msgTrigger, true);
            notificationIntent.setAction(msgTrigger);
        }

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
        // The notification is built now, so title, body and icon are fixed when the alarm is set,
        // not when it fires.
        Notification notification = builder.build();

        Intent alarmIntent = new Intent(context, receiver);
        // The id and the prebuilt notification travel with the broadcast to the receiver.
        alarmIntent.putExtra("notification_id", reminderId);
        alarmIntent.putExtra("notification", notification);
        // reminderId is also the request code below, so each id gets its own PendingIntent for
        // this action and receiver.
        alarmIntent.setAction(action);
        // always update any pending intent with a fresh notification
        return PendingIntents.broadcastRequestWithFlags(
            context,
            reminderId,
            alarmIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    public static void scheduleAlarm(
        int reminderId,
        long futureInMillis,
        NotificationConfig notif,
        boolean showDialog,
        PendingIntent pendingAlarm,
        @SuppressWarnings("rawtypes") Class receiverClass,
        AlarmManager alarmManager,
        Context context) {

        LOG.warn("alarmManager id: {} at: {} notif: {}",
            futureInMillis,
            reminderId,
            notif.getTitle()
        );

        // note: alarm manager will already fires immediately if it has passed the target time
        alarmManager.set(AlarmManager.RTC, futureInMillis, pendingAlarm);
        // enable the publisher component
        {
            // The alarm above uses AlarmManager.RTC, wall-clock time that does not wake the
            // device; the receiver is then enabled on every call, so one disabled by an earlier
            // cancel receives alarms again.
            ComponentName cm = new ComponentName(context, receiverClass);
            PackageManager packageManager = context.getPackageManager();
            // DONT_KILL_APP keeps the app's process running through the component change.
            packageManager.setComponentEnabledSetting(cm, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            LOG.warn("Enabling NotificationPublisher");
        }

    }

    public static void rescheduleOnBoot(Set<String> pendingReminders, ReminderConfig reminderConfig, ReminderScheduler reminderScheduler, SettingKey reminderIdStoreKey) {
        // Read once, so every entry is compared against the same moment.
        long now = System.currentTimeMillis();
        // reschedule
        for (String pendingReminder : pendingReminders) {
            try {
                String[] notificationReminderIdAndTime = StringUtils.splitOrThrow(pendingReminder, ":");
                // Entries are "id:time" with time in epoch milliseconds; anything that does not
                // split into exactly two parts is skipped.
                if (notificationReminderIdAndTime.length != 2) {
                    continue;
                }

                Long sendTime = Long.valueOf(notificationReminderIdAndTime[1]);
                // Only future times are rescheduled: with now at 4000, "12:5000" is scheduled for
                // id 12 at 5000, while "12:4000" and "12:3000" are skipped.
                if (sendTime <= now) {
                    LOG.warn("onBoot skipping past notification id: {} time: {}", Integer.valueOf(notificationReminderIdAndTime[0]), Long.valueOf(notificationReminderIdAndTime[1]));
                    continue;
                }

                try {
                    // Every entry gets the same notification and dialog flag from reminderConfig;
                    // only id and time come from the entry.
                    reminderScheduler.scheduleAlarm(
                        Integer.valueOf(notificationReminderIdAndTime[0]),
                        Long.valueOf(notificationReminderIdAndTime[1]),
                        reminderConfig.getNotification(),
                        reminderConfig.isNotificationDriven()
                    );
                    LOG.warn("onBoot schedulling id: {}, time: {}, showSurvey: {} body: {}",
                        Integer.valueOf(notificationReminderIdAndTime[0]),
                        Long.valueOf(notificationReminderIdAndTime[1]),
                        reminderConfig.isNotificationDriven(),
                        reminderConfig.getNotification().getBody()
                    );
                    // Store a list holding the rescheduled reminder id.
                    reminderScheduler.storeReminderIds(reminderIdStoreKey, reminderConfig, new ArrayList<>(Collections.singletonList(Integer.valueOf(notificationReminderIdAndTime[0]))));
                } catch (NumberFormatException e) {
                    // A non-numeric id reaching this point skips just this entry.
                    continue;
                }

            } catch (IllegalStateException e) {
                // An IllegalStateException from parsing or scheduling skips this entry and the
                // loop goes on.
                LOG.debug("Failed to parse reminders: {}", e);
            }

        }
    }

}
