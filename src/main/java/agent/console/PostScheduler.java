package agent.console;

import app.identity.ActualPreferences;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TimeSource;
import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

/**
 * Decides when the agent should next post logs and how long to sleep, based on the connection
 * type, the dormancy state and the configured intervals.
 */
public class PostScheduler {

    /**
     * The last post attempt time.
     */
    public long lastPostAttempt = 0L;

    /**
     * Is the default upload interval/dormancy logic used (true),
     * or will the upload interval be fixed (false)?
     */
    public boolean connectionAware = true;

    /**
     * When the current mode was entered, set on a dormancy change or a state reset.
     */
    public long stateTime = 0L;

    /**
     * A dormant scheduler measures its current mode against the max delay; an active one measures
     * it against the upload interval.
     */
    public boolean dormant = false;

    /**
     * Any dormancy change restarts the mode timer, even when the flag keeps its value.
     */
    public void setDormant(boolean d) {
        dormant = d;
        stateTime = clock.getTimeMillis();
    }

    public void setConnectionAware(boolean b) {
        connectionAware = b;
        // since the upload interval is changing, claim the last post time is now
        lastPostAttempt = clock.getTimeMillis();
    }

    public final TimeSource clock;
    public final MmcIoIntervals intervals;

    public PostScheduler(TimeSource clock, MmcIoIntervals intervals,
                         SettingsStore2 settings) {

        this.clock = clock;
        this.intervals = intervals;
        this.settings = settings;
    }

    /**
     * A stateTime of 0 means no mode was ever entered, so the state counts as expired right away.
     */
    public boolean isStateExpired() {

        if (stateTime == 0L ) return true;

        boolean ret = false;

        long diff = clock.getTimeMillis() - stateTime;
        if (dormant) {
            ret = diff >= intervals.getMaxDelay();
        } else {
            ret = diff >= intervals.getUploadInterval();
        }

        return ret;
    }

    public final SettingsStore2 settings;

    public final static Logger logger = MoboLogger.INSTANCE.getLogger(PostScheduler.class.getSimpleName());

    /**
     * A null connection type is treated as NONE. When not on WiFi and no attempt has been recorded
     * yet, the stored last post time is used as the starting point.
     */
    public boolean shouldPostLogs(ConnectionType connectionType, ActualPreferences actualPreferences) {

        final ConnectionType type = (connectionType == null ? ConnectionType.NONE : connectionType);
        if (type != ConnectionType.WIFI && lastPostAttempt == 0L) {
            lastPostAttempt = actualPreferences.getLastPostTime();
        }

        logger.debug("doPostLogs - lastPostAttempt: " + lastPostAttempt +
                " Connection Type: " + type);

        if (ConnectionType.ROAMING.equals(type)) {
            if (!MoboConfigInstance.get().getGlobal().isCallMmcWhenRoaming()) {
                logger.debug("doPostLogs - skipping due to ROAMING ");

                return false;
            }
        }
        // only post log files if connected via WiFi when the config is set to WiFi only
        if (type != ConnectionType.WIFI &&
                MoboConfigInstance.get().getGlobal().isCallMmcOverWiFiOnly()) {
            logger.debug("doPostLogs - skipping isCallMmcOverWiFiOnly = true and not on WiFi ");
            return false;
        }

        // Once the roaming and WiFi-only checks pass, an unset attempt time means posting is due
        // at once.
        if (lastPostAttempt == 0L) {
            return true;
        }

        final long diff = clock.getTimeMillis() - lastPostAttempt;
        final long threshold = getIntervalFor(type, connectionAware);
        return diff >= threshold;
    }

    /**
     * Negative configured intervals are clamped to 0 so they never shorten a sleep below now.
     */
    public final long getLimit(boolean dormant) {

        long result = 0L;
        if (dormant) {
            result = Math.max(0L, intervals.getMaxDelay());
        } else {
            result = Math.max(0L, intervals.getUploadInterval());
        }

        return result;
    }

    public long getDefaultInterval() {
        return intervals.getUploadInterval();
    }

    /**
     * With autoSelect false, or with no connection type, the plain upload interval applies.
     * Otherwise WiFi uses the timeout interval and every other type uses the backoff interval.
     */
    public final long getIntervalFor(ConnectionType type, boolean autoSelect) {
        if (!autoSelect) {
            return intervals.getUploadInterval();
        }


        if (type == null) {
            return intervals.getUploadInterval();
        }

        switch (type) {
            case WIFI:
                return intervals.getTimeoutInterval();
            case CELLULAR:
            case ALL:
            case ROAMING:
            case NONE:
                return intervals.getBackoffInterval();
            default:
                return intervals.getBackoffInterval();
        }

    }


    /**
     * Calculate the next time to sleep.
     */
    public long getSleepTime(ConnectionType conn) {

        logger.debug("getSleepTime: {} lastPostAttempt: {}", conn, lastPostAttempt);

        final long interval = getIntervalFor(conn, connectionAware);

        // The first call treats now as the last attempt, so the first sleep is one full interval.
        if (lastPostAttempt == 0L) {
            lastPostAttempt = clock.getTimeMillis();
        }

        // The wake-up target is the earlier of lastPostAttempt + interval and stateTime + limit
        // (the latter only once stateTime is set), turned into a delay from now and capped at the
        // limit. For example, attempt=1000, interval=600000, stateTime=500, limit=900000, now=2000
        // gives min(900000, min(601000, 900500) - 2000) = 599000.
        long sleepTime = lastPostAttempt + interval;
        // never sleep past the dormancy limit
        final long dca = getLimit(dormant);
        sleepTime = Math.min(dca, Math.min(sleepTime, stateTime == 0L ? sleepTime : stateTime + dca) - clock.getTimeMillis());

        // The 5-minute floor is skipped only when the request interval is marked as overridden in
        // settings.
        if (!settings.getBooleanValue(SettingKey.MMC_REQUEST_INTERVAL_OVERRIDDEN)) {
            // clamp value to at least 5 minutes
            sleepTime = Math.max(300000L, sleepTime);
        }

        logger.info("getSleepTime: {} postlogs={} dca={}", sleepTime, interval, dca);
        return sleepTime;
    }

    /**
     * Records a post attempt; the next post is due one interval from now.
     */
    public void setLastPostSucceeded(boolean succeeded) {
        lastPostAttempt = clock.getTimeMillis();
        if (!succeeded) {
            logger.warn("setLastPostSucceeded - post failed, lastPostAttempt: " + lastPostAttempt);
        }
    }

    /**
     * How long to wait before retrying after a failed run on this connection type.
     */
    public long getRetryInterval(ConnectionType type) {
        return getIntervalFor(type, connectionAware);
    }

    public boolean isStale(long startTime) {
        return (clock.getTimeMillis() - startTime > intervals.getCheckInterval());
    }

    /**
     * This sets lastPostAttempt and stateTime to startTime, computed by way of the current clock.
     */
    public void resetState(long startTime) {
        final long diff = clock.getTimeMillis() - startTime;
        lastPostAttempt = clock.getTimeMillis() - diff;
        stateTime = lastPostAttempt;
        logger.warn("resetState - lastPostAttempt: " + startTime);
    }
}
