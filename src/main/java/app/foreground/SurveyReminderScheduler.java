/*
 * Survey reminder scheduler that sets and cancels alarms through ReminderAlarms, with
 * SurveyNotificationPublisher as receiver and show_survey as the tap trigger. clearReminders reads
 * the stored "id:time" entries, picks a reminder config from the trial phases in the global
 * config, clears the stored set and reschedules the entries through scheduleAlarm. getInstallTime
 * reports the app's first install time from the package manager.
 */
package app.foreground;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.notification.NotificationConfig;
import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.common.config.trial.TrialPhaseConfig;
import com.velledex.util.SurveyNotificationPublisher;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.product.DeviceInfo;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.Set;

import org.slf4j.Logger;

public class SurveyReminderScheduler extends app.reminder.SurveyReminderScheduler {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SurveyReminderScheduler.class.getName());

    public final Context context;
    public final AlarmManager alarmManager;
    public final DeviceInfo reminderSource;

    public SurveyReminderScheduler(Context context, DeviceInfo reminderSource, SettingsStore2 settingsStore) {
        super(settingsStore);
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.reminderSource = reminderSource;
    }

    @Override
    public void clearReminders() {
        LOG.warn("Survey: Scheduler received onBoot");
        Set<String> pendingReminders = preferences.getStringSetValue(SettingKey.SCHEDULED_SURVEY_REMINDERS_NOTIFICATION_ID);
        // Null and empty are both treated as nothing to restore.
        if (pendingReminders != null && !pendingReminders.isEmpty()) {
            TrialPhaseConfig[] phases = MoboConfigInstance.get().getGlobal().getTrial().getPhases();
            ReminderConfig reminderConfig = null;
            // The loop does not stop at a match, so the last phase with an enabled survey reminder
            // wins: with phases enabled, disabled, enabled, the third one's config is used.
            for (TrialPhaseConfig phase : phases) {
                if (phase.getSurvey().getReminder().isEnabled())
                    reminderConfig = phase.getSurvey().getReminder();
            }

            // clear pending
            preferences.setStringSetValue(SettingKey.SCHEDULED_SURVEY_REMINDERS_NOTIFICATION_ID, null);

            // reschedule reminder
            if (reminderConfig != null) {
                // Entries go back through this class's scheduleAlarm, and their ids are stored
                // under SCHEDULED_SURVEY_REMINDERS_ID.
                ReminderAlarms.rescheduleOnBoot(pendingReminders, reminderConfig, this, SettingKey.SCHEDULED_SURVEY_REMINDERS_ID);
            } else {
                // With no enabled survey reminder in any phase, the pending entries are dropped
                // rather than rescheduled.
                LOG.warn("Survey: onBoot not active reminder config, clearing scheduled items");
                preferences.setStringSetValue(SettingKey.SCHEDULED_SURVEY_REMINDERS_NOTIFICATION_ID, null);
            }
        } else {
            LOG.warn("Survey: no pending reminders on boot");
        }
    }

    @Override
    public long getInstallTime() {
        long installTimeMillis;
        try {
            // First install time in epoch milliseconds, which stays the same across app updates.
            installTimeMillis = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.error("Failed to trigger reminders from upgrade: {}", e);
            // Falling back to the current time still returns a usable timestamp when the package
            // lookup fails.
            installTimeMillis = System.currentTimeMillis();
        }
        return installTimeMillis;
    }

    @Override
    public void cancelNotification(int id, NotificationConfig notif, boolean showSurvey) {
        LOG.warn("Trial: cancelled reminder id: {}", id);
        // Cancels with the same request code, action and receiver that scheduleAlarm uses; null
        // showSurvey becomes false, which only leaves the show_survey extra off the tap intent and
        // does not affect matching.
        ReminderAlarms.cancelAlarm(
            id,
            notif,
            null,
            "show_survey",
            "com.velledex.surveyNotificationAction",
            SurveyNotificationPublisher.class,
            reminderSource,
            alarmManager,
            context
        );
    }

    @Override
    public void scheduleAlarm(int id, long futureInMillis, NotificationConfig notif, boolean showDialog) {
        // With showDialog true, tapping the notification opens the launcher intent with action and
        // extra show_survey.
        PendingIntent alarmIntent = ReminderAlarms.buildReminderIntent(
            id,
            notif,
            showDialog,
            "show_survey",
            "com.velledex.surveyNotificationAction",
            SurveyNotificationPublisher.class,
            reminderSource,
            context
        );

        LOG.warn("Survey Reminder: schedule alarmManager id: {} at: {} notif: {}",
            futureInMillis,
            id,
            notif.getTitle()
        );
        // Sets the alarm and enables SurveyNotificationPublisher so the broadcast can be
        // delivered.
        ReminderAlarms.scheduleAlarm(
            id,
            futureInMillis,
            notif,
            showDialog,
            alarmIntent,
            SurveyNotificationPublisher.class,
            alarmManager,
            context
        );
    }

}
