package app.settings;

import com.velledex.common.config.RepeatConfig;
import com.velledex.common.config.notification.NotificationConfig;
import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.utilities.logging.MoboLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Class for abstracting the Reminder Scheduling
 */
public abstract class ReminderScheduler {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ReminderScheduler.class.getName());

    /**
     * Only cancelReminders and hasExistingReminders synchronize on this lock.
     */
    public final Object lock = new Object();

    public final SettingsStore2 preferences;

    /**
     * Public constructor for the ReminderScheduler.
     * @param preferences SettingsStore used to store Reminder information
     */
    public ReminderScheduler(SettingsStore2 preferences) {
        this.preferences = preferences;
    }

    /**
     * Schedule a given set of alarms using the provided Reminder Config,
     * the pre-defined set of notification IDs and the provided start time.
     * @param config The ReminderConfig to create Reminders for
     * @param prefKey The Setting Key to store existing Reminders in
     * @param idPrefKey The Setting Key to store existing Reminder IDs in
     * @param notificationIds The IDs to pass to each Alarm
     * @param offset The requested time to set the Alarm off at
     */
    public void scheduleAlarms(ReminderConfig config, SettingKey prefKey, SettingKey idPrefKey, List<Integer> notificationIds, long offset) {

        // Exactly one notification id is required per reminder allowed by the config.
        Asserts.assertCondition(notificationIds.size() == config.getMaxReminders());

        long baseTime;
        // A positive offset wins; otherwise the start time is used if it lies in the future;
        // otherwise now.
        if (offset > 0) {
            baseTime = offset;
        }
        else if (config.getStartAtMillis() > 0) {
            if (config.getStartAtMillis() > System.currentTimeMillis()) {
                baseTime = config.getStartAtMillis();
            } else {
                baseTime = System.currentTimeMillis();
            }
        } else {
            baseTime = System.currentTimeMillis();
        }

        Map<Integer, Long> schedule = new HashMap<>();

        // Concrete classes decide whether the override schedule applies.
        if (isOverrideAllowed()) {
            schedule = overrideSchedule(notificationIds);
            onOverrideApplied();
        } else if (config.getIntervalMillis() > 0) {
            for (int i = 0; i < notificationIds.size(); i++) {
                Integer id = notificationIds.get(i);
                // the first reminder occurs (intervalMillis * 1)
                int intervalOffset = i + 1;
                // With an interval of 3,600,000 and three ids, the alarms land at baseTime plus 1,
                // 2 and 3 hours.
                schedule.put(id, (config.getIntervalMillis() * intervalOffset) + baseTime);
            }
        }
        else if ((config.getTimeOfDayTriggersMillis() != null) && (config.getTimeOfDayTriggersMillis().length > 0)) {
            schedule = buildTriggerTimes(config, notificationIds, baseTime);
        }
        else if (config.getTimeframeRandom().length > 0) {
            // This branch passes the raw offset instead of baseTime, so a zero offset anchors the
            // schedule at the epoch day.
            schedule = buildTriggerTimes(config, notificationIds, offset);
        }

        // If no branch matched, the schedule is empty: no alarms are set, yet the reminder ids are
        // still stored.
        for (Map.Entry<Integer, Long> entry : schedule.entrySet()) {
            scheduleAlarm(entry.getKey(), entry.getValue(), config.getNotification(), config.isNotificationDriven());
            LOGGER.warn("ReminderScheduler: alarm scheduled for id: {}/{} when: {}, notificationDriven: {}", config.getIdentifier(), entry.getKey(), new Date(entry.getValue()), config.isNotificationDriven());
        }
        storeScheduledTimes(idPrefKey, schedule);
        storeReminderIds(prefKey, config, notificationIds);
    }

    public final Map<Integer, Long> buildTriggerTimes(ReminderConfig config, List<Integer> notificationIds, Long offset) {
        // The time-of-day triggers take precedence over the random timeframes when both are
        // present.
        int triggerSize = 0;
        if ((config.getTimeOfDayTriggersMillis() != null) && (config.getTimeOfDayTriggersMillis().length > 0)) {
            triggerSize = config.getTimeOfDayTriggersMillis().length;
        }
        else {
            triggerSize = config.getTimeframeRandom().length;
        }

        Map<Integer, Long> schedule = new HashMap<>();

        for (int i=0; i<notificationIds.size(); i++) {
            // Spreads the ids over a day; with 4 triggers, id i is shifted by i * 21,600,000 ms (6
            // h). If both arrays are empty, triggerSize is 0 and the division throws.
            long scheduledOffset = offset + i * DateUtils.DAY_IN_MILLIS / triggerSize;
            long triggerTime = 0;
            if ((config.getTimeOfDayTriggersMillis() != null) && (config.getTimeOfDayTriggersMillis().length > 0)) {
                // Triggers repeat cyclically when there are more ids than triggers.
                triggerTime = config.getTimeOfDayTriggersMillis()[i % triggerSize];
            }
            else  if (config.getTimeframeRandom().length > 0){
                triggerTime = config.getRandomTime(i % triggerSize);
                LOGGER.debug("Notification: random trigger time: {} scheduledOffset: {}",  triggerTime, scheduledOffset);
            }
            long targetTime = computeTargetTime(scheduledOffset, triggerTime);
            schedule.put(notificationIds.get(i), targetTime);
        }

        LOGGER.warn("number of schedule: {} ", schedule.size());
        return schedule;
    }

    /**
     * Cancel a set of Alarms with the given Setting Key
     * and Reminder Config.
     * @param prefKey The Setting Key to store existing Reminders in
     * @param config The Reminder Config to remove Reminders for
     */
    public void cancelReminders(SettingKey prefKey, ReminderConfig config) {
        synchronized (lock) {
            List<Integer> notificationIds = getNotificationIds(prefKey);
            if (notificationIds != null) {
                for (Integer id : notificationIds) {
                    cancelNotification(id, config.getNotification(), config.isNotificationDriven());
                }
            }
            onRemindersCancelled();
        }
    }

    /**
     * A helper for calculating the requested time to create
     * a Reminder for. Ensures that the calculated time is possible.
     * @param baseTime The earliest time to create the Reminder at
     * @param offset The trigger time (time of day) to initially
     *  alarm the Reminder for
     * @return A computed target time for the Reminder
     */
    public final long computeTargetTime(long baseTime, long offset) {
        // targetTime = offset + floor(baseTime)
        // set targetTime (today or tomorrow)
        long targetTime = DateUtils.startOfDayMillis(baseTime) + offset;
        // A time of day that is earlier than baseTime is pushed to the same time on the next day.
        if (targetTime < baseTime) {
            targetTime = targetTime + DateUtils.DAY_IN_MILLIS; // tomorrow
        }
        // The pattern includes literal double quotes, so the logged text is quoted.
        SimpleDateFormat dateFormat = new SimpleDateFormat("\"yyyy-MM-dd HH:mm:ss Z\"");
        Date date = new Date();
        date.setTime(targetTime);
        LOGGER.debug("Notification: targetTime: {}", dateFormat.format(date));
        return targetTime;
    }

    public void onOverrideApplied() {
    }

    public abstract void onRemindersCancelled();

    public boolean isOverrideAllowed() {
        return true;
    }

    public abstract void cancelNotification(int notificationId, NotificationConfig notification, boolean isNotificationDriven);

    public abstract void scheduleAlarm(int id, long i, NotificationConfig notification, boolean isNotificationDriven);


    /**
     * Returns the currently registered Notification / Alarm IDs for a given
     * Setting Key.
     * @param prefKey The Setting Key to retrieve IDs from
     */
    public List<Integer> getNotificationIds(SettingKey prefKey) {
        List<Integer> activeNotificationIds = new ArrayList<>();

        Set<String> reminderIds = preferences.getStringSetValue(prefKey);
        if (reminderIds != null) {
            for (String reminderId : reminderIds) {
                try {
                    // Stored entries are expected to take the form id:time; entries that do not
                    // split into two parts are skipped silently.
                    String[] tokens = StringUtils.splitOrThrow(reminderId, ":");
                    if (tokens.length == 2) {
                        try {
                            activeNotificationIds.add(Integer.valueOf(tokens[0]));         // notificationId:scheduledTime
                        } catch (NumberFormatException ignored) {
                            // Turned into an IllegalStateException so the catch below logs it and
                            // the loop continues with the next entry.
                            throw new IllegalStateException();
                        }
                    }
                }catch (IllegalStateException e){
                    LOGGER.error("Failed to parse existing notification id: {}",e);
                }
            }
        }
        return activeNotificationIds;
    }

    /**
     * Builds an override schedule that fires the given notifications
     * one minute apart, starting two minutes from now.
     * @param notificationIds to be scheduled
     * @return Notification ID to schedule times
     */
    public final Map<Integer, Long> overrideSchedule(List<Integer> notificationIds) {

        LOGGER.warn("overriding reminder schedule");

        Map<Integer, Long> newNotificationTimeEntries = new HashMap<>();

        Long offset = System.currentTimeMillis();
        for (int i = 0; i < notificationIds.size(); i++) {
            // start the reminders 2 minutes from now, one minute apart
            long triggerTime = DateUtils.millisSinceMidnight() + (2 + i) * 60000L;

            LOGGER.warn("override trigger time: {}, offset: {}", triggerTime, offset);

            // compute app trigger time
            long targetTime = computeTargetTime(offset, triggerTime);

            newNotificationTimeEntries.put(notificationIds.get(i), targetTime);
        }

        LOGGER.warn("number of override reminders scheduled: {} ", newNotificationTimeEntries.size());

        return newNotificationTimeEntries;
    }

    /**
     * Allocates a set of IDs for use with Alarm / Notification creation.
     * @param prefKey The Setting Key to store existing Reminders in
     * @param baseId The base ID to check existing Reminders against
     * @param numNotifications The number of IDs to allocate
     * @return A List of IDs that can safely be used with regards to existing Reminders
     */
    public List<Integer> allocateIds(SettingKey prefKey, int baseId, int numNotifications) {
        List<Integer> ids = new ArrayList<>();
        List<Integer> existingNotificationIds = getNotificationIds(prefKey);

        if (existingNotificationIds != null) {
            for (Integer existingId : existingNotificationIds) {
                // An existing id at or above the start moves the start past it, so the result
                // lies above every such id whatever the order of the set.
                if (existingId >= baseId) {
                    baseId = existingId + 1;
                }
            }
        }

        // New ids run consecutively from baseId; for example, base 10 and count 3 give 10, 11 and
        // 12.
        for (int i = 0; i < numNotifications; i++) {
            ids.add(baseId + i);
        }

        return ids;
    }

    /**
     * Returns whether or not a set of Reminders have the same identifier as the provided ReminderConfig.
     * @param prefKey The Setting Key to retrieve Reminders from
     * @param config The ReminderConfig to check Reminders against
     */
    public boolean hasExistingReminders(SettingKey prefKey, ReminderConfig config) {
        synchronized (lock) {
            String identifier = config.getIdentifier();
            Set<String> reminders = preferences.getStringSetValue(prefKey);
            if (reminders != null) {
                // reminder:id
                for (String reminder : reminders) {
                    try {
                        String[] tokens = StringUtils.splitOrThrow(reminder, ":");
                        // The identifier is matched against the first token of identifier:id
                        // entries.
                        if (identifier.equals(tokens[0])) {
                            return true;
                        }
                    } catch (IllegalStateException e) {
                        LOGGER.error("Failed to parse existing reminder preference");
                    }
                }
            }
            return false;
        }
    }

    /**
     * Store the provided IDs against the provided Setting Key.
     * Stored sets will maintain the format:
     * id:notificationId
     *
     * @param prefKey The Setting Key to store Reminders in
     * @param config The ReminderConfig used for Reminder creation
     * @param notificationIds A List of IDs to store in the SettingKey
     */
    public void storeReminderIds(SettingKey prefKey, ReminderConfig config, List<Integer> notificationIds) {
        for (Integer id : notificationIds) {
            String identifier = config.getIdentifier();
            // The concatenated text is used as the format string, so a '%' inside the identifier
            // will make String.format throw.
            String prefValue = String.format(identifier + ":" + id);
            // Each call reads and rewrites the whole set, once per id.
            preferences.setStringIfChanged(prefKey, prefValue);
        }
    }

    /**
     * Store the a set of ID to time mappings in a provided settings key.
     * @param prefKey The SettingKey to create mappings for
     * @param notificationTimeEntries A Map of IDs to times
     */
    public final void storeScheduledTimes(SettingKey prefKey, Map<Integer, Long> notificationTimeEntries) {
        Set<String> existingTimeEntries = preferences.getStringSetValue(prefKey);
        // Existing entries are kept; new id:time entries are added to them, never replacing
        // earlier ones.
        Set<String> timeEntries = new HashSet<>(existingTimeEntries.size() + notificationTimeEntries.size());
        timeEntries.addAll(existingTimeEntries);
        for (Map.Entry<Integer, Long> entry : notificationTimeEntries.entrySet()) {
            Integer id = entry.getKey();
            Long triggerTime = entry.getValue();
            timeEntries.add(String.format(id + ":" + triggerTime));
        }
        preferences.setStringSetValue(prefKey, timeEntries);
    }

    public void scheduleRepeating(int id, RepeatConfig repeatConfig, SettingKey prefKey, SettingKey idPrefKey, ReminderConfig config, long offset) {
        LOGGER.warn("scheduleReminders: reminderId: {} notificationIdPref: {} offset: {}", config.getIdentifier(), idPrefKey.getKey(), offset);
        List<Integer> ids = allocateIds(idPrefKey, id, config.getMaxReminders());
        // Ids are allocated before this check, but nothing is stored if the method returns early.
        if (hasExistingReminders(prefKey, config) && !isOverrideAllowed()) {
            LOGGER.warn("reminders for {} exist.  Do not schedule", config.getIdentifier());
            return;
        }

        long baseTime;
        if (offset > 0) {
            baseTime = offset;
        }
        else if (config.getStartAtMillis() > 0) {
            if (config.getStartAtMillis() > System.currentTimeMillis()) {
                baseTime = config.getStartAtMillis();
            } else {
                baseTime = System.currentTimeMillis();
            }
        } else {
            baseTime = System.currentTimeMillis();
        }

        //Regular Schedule
        scheduleAlarms(config, prefKey, idPrefKey, ids, baseTime);

        //Repeating scheduling...
        if (repeatConfig != null) {
            int repeatCount = repeatConfig.getRepeatCount();
            if (repeatCount > 0) {
                // Interval is counted in days; for example, 2 gives 172,800,000 ms between repeat
                // rounds.
                long repeatInterval = repeatConfig.getInterval() * DateUtils.DAY_IN_MILLIS;
                for (int rc = 1; rc <= repeatCount; rc++) {     //begin at 1
                    LOGGER.debug("Notification: repeat reminder count: {}", rc);
                    // Each round allocates new ids past those stored by the previous round.
                    List<Integer> repeatIds = allocateIds(idPrefKey, id, config.getMaxReminders());
                    // baseTime moves forward by one interval before each round, so round rc starts
                    // rc intervals after the first.
                    scheduleAlarms(config, prefKey, idPrefKey, repeatIds, baseTime += repeatInterval);
                }
            }
        }
    }

    /**
     * Schedules a set of reminders for the given config, with a max
     * possible ID and start time.
     * @param id The ID to start numbering Reminders at
     * @param prefStoreKey The SettingKey to store Reminders at
     * @param idPrefKey The SettingKey to store IDs at
     * @param config The ReminderConfig to create Reminders for
     * @param offset The start time of the first alarm
     */
    public void scheduleReminders(int id, SettingKey prefStoreKey, SettingKey idPrefKey,
                                  ReminderConfig config, long offset) {
        LOGGER.debug("scheduleReminders: {}", id);
        scheduleRepeating(id, null, prefStoreKey, idPrefKey, config, offset);
    }

}
