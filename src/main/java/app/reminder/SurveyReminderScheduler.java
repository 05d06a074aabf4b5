/*
 * Schedules, checks and clears survey reminders on top of ReminderScheduler, whose lock,
 * preferences and scheduling calls it uses. Two string sets in settings record what is scheduled:
 * reminder entries split as reminderIdentifier:notificationIdentifier, and notification entries
 * split as notificationIdentifier:timeMillis. Scheduling for a trial phase starts at an offset
 * derived from the subclass's install time, a plain survey at offset 0. isSurveyScheduled joins
 * the two sets to find a notification due today, and onRemindersCancelled empties both.
 */
package app.reminder;

import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.common.config.trial.SurveyConfig;
import com.velledex.common.config.trial.TrialPhaseConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.ReminderScheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.settings.DateUtils;
import app.settings.TrialScheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

public abstract class SurveyReminderScheduler extends ReminderScheduler implements TrialScheduler {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(SurveyReminderScheduler.class.getName());

    public SurveyReminderScheduler(SettingsStore2 settingsStore2) {
        super(settingsStore2);
    }

    @Override
    public void scheduleSurvey(SurveyConfig surveyConfig) {
        // Held across the whole call so it does not interleave with other work guarded by the same
        // lock.
        synchronized (lock) {
            scheduleRepeating(
                200,
                surveyConfig.getRepeat(),
                SettingKey.SCHEDULED_SURVEY_REMINDERS_ID,
                SettingKey.SCHEDULED_SURVEY_REMINDERS_NOTIFICATION_ID,
                surveyConfig.getReminder(), 0L
            );
        }
    }

    public abstract long getInstallTime();

    /**
     * Cancels through the notification key, passing the given reminder config along.
     */
    public void cancelSurveyReminders(ReminderConfig notification) {
        cancelReminders(SettingKey.SCHEDULED_SURVEY_REMINDERS_NOTIFICATION_ID, notification);
    }

    @Override
    public void scheduleTrialPhase(TrialPhaseConfig trialPhase) {
        synchronized (lock) {
            SurveyConfig survey = trialPhase.getSurvey();
            survey.getReminder();

            // The start offset comes from the survey config applied to the install time that
            // getInstallTime reports.
            long installOffset = survey.getInstallOffset(getInstallTime());

            logger.warn("Survey: detected offset for install/upgrade to start at: {}", installOffset);
            scheduleRepeating(200, survey.getRepeat(), SettingKey.SCHEDULED_SURVEY_REMINDERS_ID, SettingKey.SCHEDULED_SURVEY_REMINDERS_NOTIFICATION_ID, survey.getReminder(), installOffset);
        }
    }

    public boolean isReminderScheduled(ReminderConfig reminderConfig) {
        return super.hasExistingReminders(SettingKey.SCHEDULED_SURVEY_REMINDERS_ID, reminderConfig);
    }

    //Check for a scheduled notification on the current day;
    //if there is no match the schedule is not in place and needs to be scheduled.
    @Override
    public boolean isSurveyScheduled(SurveyConfig surveyConfig) {
        //No delay from install counts as scheduled
        if (surveyConfig.getDelayFromInstall() == 0)
            return true;

        boolean matched = false;
        Set<String> notifications = preferences.getStringSetValue(SettingKey.SCHEDULED_SURVEY_REMINDERS_NOTIFICATION_ID);
        Set<String> reminders = preferences.getStringSetValue(SettingKey.SCHEDULED_SURVEY_REMINDERS_ID);
        List<String> identifers = new ArrayList<>();
        String reminderIdentifier = surveyConfig.getReminder().getIdentifier();

        // First pass: collect the notification identifiers of entries whose first part is this
        // survey's reminder identifier; an entry that splitOrThrow rejects with
        // IllegalStateException is logged and skipped.
        for (String s : reminders) {
            try {
                if (StringUtils.splitOrThrow(s, ":")[0].equals(reminderIdentifier)) {
                    identifers.add(StringUtils.splitOrThrow(s, ":")[1]);
                    logger.debug("Notification : adding {} to notification list", (StringUtils.splitOrThrow(s, ":")[1]));
                }
            } catch (IllegalStateException ex) {
                logger.debug("failed to parse reminder: {}", ex);
            }
        }

        // Today's start of day; a notification matches when its own start of day is the same, so
        // one at any hour today counts.
        long currentDateTime = DateUtils.startOfDayMillis(System.currentTimeMillis());
        // The pattern includes literal quotes, so logged times appear quoted; this formatter
        // serves only the log lines.
        SimpleDateFormat dateFormat = new SimpleDateFormat("\"yyyy-MM-dd HH:mm:ss Z\"");
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        logger.warn("Notification: current time: {}", dateFormat.format(date));
        date.setTime(currentDateTime);
        logger.warn("Notification: current normalized time: {}", dateFormat.format(date));
        // Second pass: for each collected identifier, parse the time part and stop at the first
        // one that falls on today.
        for (String notificationId : notifications) {
            try {
                if (identifers.contains(StringUtils.splitOrThrow(notificationId, ":")[0])) {
                    long notificationTime = Long.parseLong(StringUtils.splitOrThrow(notificationId, ":")[1]);
                    date.setTime(notificationTime);
                    logger.debug("TrialReminder: notificationTime time: {}", dateFormat.format(date));
                    date.setTime(DateUtils.startOfDayMillis(notificationTime));
                    logger.warn("TrialReminder: notificationTime normalized time: {}", dateFormat.format(date));
                    if (DateUtils.startOfDayMillis(notificationTime) == currentDateTime) {
                        logger.warn("TrialReminder: in alertWindow");
                        matched = true;
                        break;
                    }
                }
            } catch (IllegalStateException ex) {
                logger.warn("Failed to parse notification", ex);
            }
        }
        return matched;
    }


    @Override
    public void onOverrideApplied() {
        // Clearing the flag makes later isOverrideAllowed calls return false until it is set
        // again.
        preferences.setBooleanValue(SettingKey.OVERRIDE_SURVEY_REMINDER_SCHEDULES, false);
    }

    @Override
    public void onRemindersCancelled() {
        logger.warn("Notificationxx: clearSchedule");
        // Emptying both sets makes isSurveyScheduled return false afterwards, unless the survey
        // has no install delay.
        preferences.setStringSetValue(SettingKey.SCHEDULED_SURVEY_REMINDERS_NOTIFICATION_ID, new HashSet<String>());
        preferences.setStringSetValue(SettingKey.SCHEDULED_SURVEY_REMINDERS_ID, new HashSet<String>());
    }

    @Override
    public boolean isOverrideAllowed() {
        return preferences.getBooleanValue(SettingKey.OVERRIDE_SURVEY_REMINDER_SCHEDULES);
    }

}
