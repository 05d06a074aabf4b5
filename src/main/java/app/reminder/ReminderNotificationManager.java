/*
 * Schedules and cancels generic reminder notifications on top of ReminderScheduler, driven by the
 * reminder settings in the global user messaging config. The constructor caches that config and
 * rejects notification id ranges outside 400..650. start cancels whatever is recorded in
 * preferences and then schedules afresh. The scheduler hooks keep preference state in step:
 * onRemindersCancelled empties both stored id sets, and onOverrideApplied clears the override flag
 * that isOverrideAllowed reads.
 */
package app.reminder;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.UserMessagingConfig;
import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Controller;
import app.settings.ReminderScheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.HashSet;

import org.slf4j.Logger;

public abstract class ReminderNotificationManager extends ReminderScheduler implements Controller {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ReminderNotificationManager.class.getName());
    public UserMessagingConfig userMessagingConfig;

    public ReminderNotificationManager(SettingsStore2 preferences) {
        super(preferences);

        // Cached once here. isRunning, start and cancelGenericReminders read this copy, while
        // shouldPostGenericNotifications looks the config up again; a null user messaging config
        // fails on the next line.
        userMessagingConfig = MoboConfigInstance.get().getGlobal().getUserMessagingConfig();
        ReminderConfig reminderConfig = userMessagingConfig.getReminderConfig();
        // generic reminder notification ids must stay within 400..650
        if (reminderConfig != null
                && (reminderConfig.getNotificationBase() < 400
                || reminderConfig.getNotificationBase() + reminderConfig.getMaxReminders() > 650)) {
            // Example: base 400 with 250 reminders ends at 650 and passes, while base 450 with 250
            // reaches 700 and lands here, as does any base below 400. A null reminder config skips
            // the check.
            throw new IllegalStateException("GENERIC NOTIFICATION IDS outside of allowable range" + ": notificationBase: " +
                    reminderConfig.getNotificationBase() + "maxReminder: " + reminderConfig
                    .getMaxReminders() +
                    "NOTIFICATION_BASE: 400NOTIFICATION_MAX: 650");
        }
    }

    public boolean shouldPostGenericNotifications(SettingsStore2 preferences) {
        UserMessagingConfig userMessagingConfig = MoboConfigInstance.get().getGlobal().getUserMessagingConfig();
        // True only with a reminder config, no recorded generic reminder ids, and either no
        // active-license requirement or LICENSE_ACTIVE set. The preferences argument is read here,
        // not the inherited field.
        boolean result = userMessagingConfig.getReminderConfig() != null
                && preferences.getStringSetValue(SettingKey.SCHEDULED_GENERIC_REMINDERS_ID).isEmpty()
                && (!userMessagingConfig.getReminderConfig().isOnlyNotifyForActiveLicense()
                || preferences.getBooleanValue(SettingKey.LICENSE_ACTIVE));

        if (result) {
            LOG.warn("should post generic notifications true");
        } else {
            LOG.warn("should post generic notifications false");
        }
        return result;

    }

    public boolean isRunning() {
        return userMessagingConfig != null && userMessagingConfig.getReminderConfig() != null;
    }

    /**
     * Cancels the existing generic reminders and then schedules them again when config is present,
     * whether or not an override is set.
     */
    @Override
    public void start() {
        cancelGenericReminders();
        LOG.warn("setGenericReminderNotifications ");

        final boolean hasReminder = isRunning();
        final boolean override = isOverrideAllowed();
        // Dereferences the cached config, so that config must be non-null even when only the
        // override is set.
        final long startMs = userMessagingConfig.getNotificationStartDateMillis();

        // isRunning already implies a non-null reminder config, so scheduling happens exactly when
        // that config exists; the override value shows up only in the log.
        if((isRunning() || override) && userMessagingConfig.getReminderConfig() != null){
            LOG.warn("hasReminder:  {} override:  {}", hasReminder, override);
            // The reminder config is checked above, so it is not null here.
            scheduleReminders(userMessagingConfig.getReminderConfig().getNotificationBase(),
                    SettingKey.SCHEDULED_GENERIC_REMINDERS_ID,
                    SettingKey.SCHEDULED_GENERIC_REMINDERS_NOTIFICATION_IDS,
                    userMessagingConfig.getReminderConfig(),
                    startMs);
        }
    }

    public void cancelGenericReminders() {
        // Skips the superclass cancel when the recorded id set is empty, since then there is
        // nothing to cancel.
        if (isRunning() &&
                preferences.getStringSetValue(SettingKey.SCHEDULED_GENERIC_REMINDERS_NOTIFICATION_IDS).size() > 0) {
            ReminderConfig reminderConfig = userMessagingConfig.getReminderConfig();
            LOG.warn("cancelling Reminders: generic_reminder_notif present");
            cancelReminders(SettingKey.SCHEDULED_GENERIC_REMINDERS_NOTIFICATION_IDS, reminderConfig);
        }
    }

    @Override
    public void onOverrideApplied() {
        // isOverrideAllowed reads this boolean (getBooleanValue returns the stored value), so it is false
        // afterwards.
        preferences.setBooleanValue(SettingKey.OVERRIDE_GENERIC_REMINDER_SCHEDULES, false);
    }

    @Override
    public void onRemindersCancelled() {
        LOG.warn("Notification: clearSchedule");

        // Writing empty sets lets shouldPostGenericNotifications pass its empty-ids check again.
        preferences.setStringSetValue(SettingKey.SCHEDULED_GENERIC_REMINDERS_NOTIFICATION_IDS, new HashSet<String>());
        preferences.setStringSetValue(SettingKey.SCHEDULED_GENERIC_REMINDERS_ID, new HashSet<String>());
    }

    @Override
    public boolean isOverrideAllowed() {
        return  preferences.getBooleanValue(SettingKey.OVERRIDE_GENERIC_REMINDER_SCHEDULES);
    }
}
