/*
 * Persists shutdown timestamps under SHUTDOWN_TIMES and decides whether shutdowns have become too
 * frequent. Both static helpers reload the history from settings on each call; recordShutdown adds
 * the current time, trims to a limit and saves, and the frequency check counts saved times within
 * a recent window.
 */
package app.history;

import com.velledex.common.config.GlobalConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.TreeSet;

import org.slf4j.Logger;

public class ShutdownTimes extends InitTimeHistory {

    public static final Logger shutdownLog = MoboLogger.INSTANCE.getLogger(ShutdownTimes.class.getSimpleName());

    public ShutdownTimes(SettingsStore2 settings) {
        super(settings);
        this.times = loadShutdownTimes();
    }

    public final TreeSet<Long> loadShutdownTimes() {
        return loadTimes(SettingKey.SHUTDOWN_TIMES);
    }

    public void saveShutdownTimes() {
        settings.setStringSetValue(SettingKey.SHUTDOWN_TIMES, toStringSet());
    }

    public static boolean isExceedMaxShutdownFrequency(SettingsStore2 settingsStore, GlobalConfig globalConfig) {
        ShutdownTimes shutdownTimes  = new ShutdownTimes(settingsStore);
        int threshhold = globalConfig.getShutdownFrequencyDisableThreshold();
        long maxFrequencyPeriod = globalConfig.getShutdownFrequencyDisablePeriodMillis();
        // Counts shutdowns strictly after now minus the period: with a period of 60000 and
        // threshold 3, three shutdowns in the last minute return true.
        int actualShutdownCount = shutdownTimes.getTimesAfter(System.currentTimeMillis() - maxFrequencyPeriod).size();
        shutdownLog.debug("isExceedMaxShutdownFrequency count: {}", actualShutdownCount);
        return actualShutdownCount >= threshhold;
    }

    public static void recordShutdown(SettingsStore2 settingsStore, int maxStoredEntries) {
        shutdownLog.warn("onShutdown: {}", System.currentTimeMillis());
        ShutdownTimes shutdownTimes  = new ShutdownTimes(settingsStore);
        // Uses its own clock reading, so the stored time can differ slightly from the one logged
        // above.
        shutdownTimes.addTime(System.currentTimeMillis());
        shutdownTimes.trimTo(maxStoredEntries);
        // Saving writes the trimmed set, so at most maxStoredEntries times persist.
        shutdownTimes.saveShutdownTimes();
    }

}
