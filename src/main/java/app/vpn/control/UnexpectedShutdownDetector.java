/*
 * Checks at startup whether the last run ended without recording its shutdown. If so, it reports a
 * crash, optionally records this start time, and counts how many such starts fall within the
 * configured disable period. It returns true when that count reaches the configured threshold, or
 * when a simulate setting forces it. The stored start times are trimmed and saved on each
 * unexpected start.
 */
package app.vpn.control;

import com.velledex.common.config.GlobalConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import crash.reporting.ReportSink;
import app.history.UnexpectedInitTimes;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import org.slf4j.Logger;

/**
 * Detects starts after not stopping correctly and reports whether there were too many recently.
 */
public class UnexpectedShutdownDetector {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(UnexpectedShutdownDetector.class.getSimpleName());

    public final SettingsStore2 settings;
    public final GlobalConfig config;
    public final boolean recordShutdown;
    public long lastShutdownTime;
    public final ReportSink eventLogger;

    public UnexpectedShutdownDetector(SettingsStore2 settings, GlobalConfig config, boolean recordShutdown, ReportSink eventLogger) {
        this.settings = settings;
        this.config = config;
        this.recordShutdown = recordShutdown;
        this.eventLogger = eventLogger;
    }

    /**
     * True when the stored shutdown timestamp equals -1, the value that sends shouldDisable down
     * its unexpected-start path.
     */
    public boolean wasNeverStarted() {
        return lastShutdownTime == -1;
    }

    public boolean shouldDisable(SimpleCallbackAPI<Void> callback) {
        UnexpectedInitTimes initTimes = new UnexpectedInitTimes(settings);
        // Loaded on each call and cached in the field, so wasNeverStarted reflects the most recent
        // shouldDisable call.
        lastShutdownTime = settings.getLongValue(SettingKey.LAST_SHUTDOWN_TIMESTAMP);
        logger.debug("lastShutdownTime: " + lastShutdownTime);

        // Stays 0 on a normal start, so only the simulate setting can make the result true then
        // (given a positive threshold).
        int recentInitializations = 0;

        if (wasNeverStarted()) {
            logger.warn("Starting after unexpected shutdown");

            eventLogger.reportCrash(System.currentTimeMillis(), "Unexpected shutdown");

            // The callback fires only while developer mode is unlocked.
            if (callback != null && settings.isDeveloperModeUnlocked()) {
                callback.callback(null);
            }

            if (recordShutdown) {
                // When recording is off, this start is not stored, so the count below includes
                // only earlier unexpected starts.
                initTimes.addTime(System.currentTimeMillis());
            }

            //Load recent times before trimming.
            final long cutoff = System.currentTimeMillis() - config.getUnexpectedInitializationDisablePeriodMillis();
            recentInitializations = initTimes.getTimesAfter(cutoff).size();

            initTimes.trimTo(config.getUnexpectedInitializationDisableThreshold());
            initTimes.saveUnexpectedTimes();
        }

        // Example: threshold 3 and a one-hour period, with stored starts now, 10 and 30 minutes
        // ago, gives 3, which is at least 3, so the method returns true.
        boolean tooMany = recentInitializations >= config.getUnexpectedInitializationDisableThreshold();
        // Forces a true result regardless of history, letting the disable path be exercised on
        // demand.
        boolean simulate = settings.getBooleanValue(SettingKey.SIMULATE_TOO_MANY_UNEXPECTEDINITS);
        return tooMany || simulate;
    }
}
