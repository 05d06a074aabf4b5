/*
 * Schedules and cancels reminders for newly introduced features, using the reminder config inside
 * the global new-feature config held from the constructor. onFeaturesIntroduced schedules when
 * shouldNotify agrees or the override setting is on, provided the config is complete;
 * onNewFeaturesShown cancels what was scheduled; onRemindersCancelled empties both stored key
 * sets.
 */
package app.reminder;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.NewFeatureConfig;
import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.ReminderScheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StateHandler;

import java.util.HashSet;

import org.slf4j.Logger;

public abstract class UpgradeReminderScheduler extends ReminderScheduler implements StateHandler {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(UpgradeReminderScheduler.class.getName());
    public NewFeatureConfig newFeatureConfig;

    public UpgradeReminderScheduler(SettingsStore2 settingsStore2) {
        super(settingsStore2);
        // Can be null, which shouldNotify and isConfigured both check.
        newFeatureConfig = MoboConfigInstance.get().getGlobal().getNewFeatureConfig();
    }


    /**
     * True only when the config and its reminder config exist and the INTRO_NEW_FEATURES setting
     * is on; a null config returns false before any setting is read.
     */
    public boolean shouldNotify() {
        logger.warn("UpgradeNotification: shouldNotify");
        if (newFeatureConfig == null) {
            logger.warn("UpgradeNotification: newFeatureConfig is null");
            return false;
        }

        boolean onActiveLicense = newFeatureConfig.isNotifyOnActiveLicense();
        String appVersion = preferences.getStringValue(SettingKey.APP_VERSION);

        logger.warn("UpgradeNotification: shouldNotify: onActiveLicense: {} appVersion: {} licenseActive: {}",  onActiveLicense,  appVersion);
        boolean result;
        if ((!isConfigured())) {
            logger.warn("UpgradeNotification: !shouldNotify: newFeatureConfig || reminderConfig is null");
            result = false;
        } else if (!preferences.getBooleanValue(SettingKey.INTRO_NEW_FEATURES)) {
            logger.warn("UpgradeNotification: !shouldNotify: INTRO_NEW_FEATURES is false");
            result = false;
        } else {
            result = true;
        }

        logger.warn("UpgradeNotification: shouldNotify: {}", result);
        return result;
    }


    @Override
    public boolean isConfigured() {
        return newFeatureConfig != null && newFeatureConfig.getReminderConfig() != null;
    }

    @Override
    public void onFeaturesIntroduced() {
        logger.warn("setUpgradeReminderNotifications ");
        boolean isShouldNotify = shouldNotify();
        boolean override = isOverrideAllowed();

        // isConfigured is checked again because the override can let this branch run even when
        // shouldNotify returned false.
        if ((isShouldNotify || override) && isConfigured()) {
            logger.warn("shouldNotify:  {} override:  {}", isShouldNotify, override);
            // Reminders start at offset 0 under the upgrade keys.
            scheduleReminders(
                300,
                SettingKey.SCHEDULED_UPGRADE_REMINDERS_ID,
                SettingKey.SCHEDULED_UPGRADE_REMINDERS_NOTIFICATION_ID,
                newFeatureConfig.getReminderConfig(), 0L
            );
        }
    }

    @Override
    public void onNewFeaturesShown() {
        if (isConfigured()) {
            // Cancels only if some upgrade notification is recorded, so nothing is cancelled when
            // none were scheduled.
            if (this.preferences.getStringSetValue(SettingKey.SCHEDULED_UPGRADE_REMINDERS_NOTIFICATION_ID).size() > 0) {
                ReminderConfig reminderConfig = newFeatureConfig.getReminderConfig();
                logger.warn("cancelling Reminders: upgrade_reminder_notif present");
                cancelReminders(SettingKey.SCHEDULED_UPGRADE_REMINDERS_NOTIFICATION_ID, reminderConfig);
            }
        }
    }

    @Override
    public void onRemindersCancelled() {
        logger.warn("Upgrade Notification: clearSchedule");
        // With both sets cleared, a later onNewFeaturesShown finds nothing to cancel.
        preferences.setStringSetValue(SettingKey.SCHEDULED_UPGRADE_REMINDERS_NOTIFICATION_ID, new HashSet<>());
        preferences.setStringSetValue(SettingKey.SCHEDULED_UPGRADE_REMINDERS_ID, new HashSet<>());
    }

    @Override
    public boolean isOverrideAllowed() {
        return preferences.getBooleanValue(SettingKey.OVERRIDE_UPGRADE_REMINDER_SCHEDULES);
    }

}
