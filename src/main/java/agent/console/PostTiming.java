package agent.console;

import com.velledex.agent.messaging.model.ConnectionType;

/**
 * This class is intended to calculate interval times, either from a fixed value
 * or by asking the post scheduler.
 */
public class PostTiming {

    /**
     * Plain holder for interval bounds; computeInterval does not read minInterval or maxInterval.
     */
    public long minInterval;
    public long maxInterval;

    public ConnectionType connectionType;

    public long fixedInterval;

    /**
     * If true, the scheduler's default interval is not applied as a lower bound.
     */
    public boolean ignoreMinimum;

    /**
     * If true, then use {@code fixedInterval} as the preset value.  Otherwise,
     * ask the postscheduler to determine the correct interval.
     */
    public boolean hasFixedInterval;

    /**
     * When the caller last went to sleep, 0 while not sleeping.
     */
    public long sleepStart;

    /**
     * When the run first had to wait for the phone state permission, 0 if it never had to.
     */
    public long permissionWaitStart;

    public boolean retryPending;

    /**
     * True until the caller sleeps for the first time.
     */
    public boolean firstRun = true;


    /**
     * Unless ignoreMinimum is set, the result is at least the scheduler's upload interval.
     */
    public final long applyMinimum(PostScheduler postScheduler, long interval) {

        if (!ignoreMinimum) {
            interval = Math.max(postScheduler.getDefaultInterval(), interval);
        }

        return interval;
    }


    /**
     * Uses the fixed interval if one is set, otherwise the scheduler's sleep time. The minimum is
     * applied either way. Calling getSleepTime may set the scheduler's lastPostAttempt as a side
     * effect.
     */
    public long computeInterval(PostScheduler postScheduler) {

        long interval = hasFixedInterval
                ? fixedInterval
                : postScheduler.getSleepTime(connectionType);

        interval = applyMinimum(postScheduler, interval);

        return interval;
    }


    /**
     * The time to sleep before the next run; see computeInterval.
     */
    public long getSleepTime(PostScheduler postScheduler) {
        return computeInterval(postScheduler);
    }

    /**
     * Presets the time to sleep before the next run; used when hasFixedInterval is set.
     */
    public void setSleepTime(long sleepTime) {
        this.fixedInterval = sleepTime;
    }

    public long getSleepStart() {
        return sleepStart;
    }

    public void setSleepStart(long sleepStart) {
        this.sleepStart = sleepStart;
        if (sleepStart > 0) {
            firstRun = false;
        }
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public long getPermissionWaitStart() {
        return permissionWaitStart;
    }

    public void setPermissionWaitStart(long permissionWaitStart) {
        this.permissionWaitStart = permissionWaitStart;
    }

    public boolean isRetryPending() {
        return retryPending;
    }

    public void setRetryPending(boolean retryPending) {
        this.retryPending = retryPending;
    }

    public long getMinInterval() {
        return minInterval;
    }

    public long getMaxInterval() {
        return maxInterval;
    }

    public boolean isIgnoreMinimum() {
        return ignoreMinimum;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public void setFixedInterval(long fixedInterval) {
        this.fixedInterval = fixedInterval;
    }

    public void setIgnoreMinimum(boolean ignoreMinimum) {
        this.ignoreMinimum = ignoreMinimum;
    }

    public void setHasFixedInterval(boolean hasFixedInterval) {
        this.hasFixedInterval = hasFixedInterval;
    }

    public void setMinInterval(long minInterval) {
        this.minInterval = minInterval;
    }

    public void setMaxInterval(long maxInterval) {
        this.maxInterval = maxInterval;
    }
}
