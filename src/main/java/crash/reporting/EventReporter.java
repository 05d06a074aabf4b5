/*
 * Gates and paces delivery of crash, alert, state-change and DNS-stats reports, retrying later
 * whatever cannot go out now. handleEvents checks the enable switch and the error backoff, sends
 * what it may through sendSafely, and hands the rest to scheduleSend, which posts a delayed call
 * back into handleEvents on TaskScheduler. A failed send records the error time in the settings
 * store and lengthens errorDelayMs through onReportError, and a successful one resets it through
 * onReportSuccess. The sendInProgress flag lets only one send run at a time per instance.
 */
package crash.reporting;

import com.velledex.common.config.ReportConfig;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.account.lookup.VpnController;
import app.settings.SettingsStore2;
import app.settings.SettingKey;
import app.settings.TaskScheduler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public class EventReporter implements EventHandler {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(EventReporter.class.getSimpleName());
    /**
     * Backoff window after the last failure: handleEvents sends nothing until this many
     * milliseconds have passed since the stored error time. It starts at one second and
     * clearErrorState sets it back to that.
     */
    public long errorDelayMs = 1000;
    /**
     * Counts failures up to three; onReportError stops incrementing it there and switches to the
     * fixed one-minute delay.
     */
    public long errorRetryAttempt = 0;
    public final SettingsStore2 preferences;
    /**
     * Set while handleEvents is sending, so a concurrent call reschedules its events instead of
     * sending alongside.
     */
    public final AtomicBoolean sendInProgress = new AtomicBoolean();
    public final VpnController settings;

    public EventReporter(ReportConfig reportConfig, SettingsStore2 preferences, VpnController settings) {
        this.preferences = preferences;
        this.settings = settings;
        // On Apple UI platforms, capture is switched on in the VPN controller as soon as the
        // reporter is built.
        if (Platform.isAppleUI()) {
            settings.setCaptureEnabled(true);
        }
    }

    /**
     * Every handleEvents call starts with this check; while it returns false, events are logged
     * and dropped, rescheduled ones included.
     */
    public boolean isReportingEnabled() {
        return false;
    }

    @Override // crash.reporting.EventHandler
    public void handleEvents(ReportSink.CrashReport crash, ReportSink.Alert alert, ReportSink.StateChange stateChange, ReportSink.DnsStats dnsStats) {
        ReportSink.DnsStats statsToReport;
        if (!isReportingEnabled()) {
            LOG.warn("RPT: skipping isReportingEnabled=false crash={} alert={} stateChange={} dnsStats={}", crash, alert, stateChange, dnsStats);
            return;
        }
        // Milliseconds left in the error backoff; any nonzero value holds back every part of this
        // call and becomes a lower bound for the retry delay.
        long remainingMS = getRemainingDelay();
        if (!this.sendInProgress.compareAndSet(false, true)) {
            // Another send is running: events are retried later, but stats are passed as null and
            // so dropped, and a call carrying no events schedules nothing.
            if (!(crash == null && alert == null && stateChange == null)) {
                scheduleSend(crash, alert, stateChange, null, false, false, remainingMS);
            }
            return;
        }
        try {
            boolean canReportStatsNow = true;
            // Events go now only if event reporting or this particular state change is allowed and
            // the backoff has run out; stats have their own switch, checked next.
            boolean canReportNow = ((!canReportEvents() && !isStateChangeReportable(stateChange)) || remainingMS != 0) ? false : true;
            if (!canReportStats() || remainingMS != 0) {
                canReportStatsNow = false;
            }
            LOG.info("RPT: canReportNow: {} canReportStatsNow: {}", Boolean.valueOf(canReportNow), Boolean.valueOf(canReportStatsNow));
            if (canReportNow) {
                // Stats go along with the events when allowed; otherwise they go alone in the next
                // branch, or wait.
                if (canReportStatsNow) {
                    statsToReport = dnsStats;
                } else {
                    statsToReport = null;
                }
                sendSafely(crash, alert, stateChange, statsToReport);
            } else if (canReportStatsNow) {
                sendSafely(null, null, null, dnsStats);
            }
            // Whatever did not go out is retried; the two flags tell scheduleSend which parts to
            // leave out of the retry so nothing is sent twice.
            if (!canReportNow || !canReportStatsNow) {
                scheduleSend(crash, alert, stateChange, dnsStats, canReportNow, canReportStatsNow, remainingMS);
            }
        } finally {
            // Cleared in finally so that an unchecked exception from a send cannot leave every
            // later call rescheduling forever.
            this.sendInProgress.set(false);
        }
    }

    /**
     * Restores the initial one-second backoff; the stored last-error time is left as is, so
     * getRemainingDelay measures the new window from it.
     */
    public void clearErrorState() {
        this.errorDelayMs = 1000;
        this.errorRetryAttempt = 0;
        LOG.debug("RPT: clearErrorState error state reset errorDelayMS={} errorRetryAttempt={}", Long.valueOf(this.errorDelayMs), Long.valueOf(this.errorRetryAttempt));
    }

    public void scheduleSend(ReportSink.CrashReport crash, ReportSink.Alert alert, ReportSink.StateChange stateChange, ReportSink.DnsStats dnsStats, boolean eventSent, boolean statsSent, long remainingDelayMs) {
        ReportSink.DnsStats pendingStats;
        ReportSink.StateChange pendingStateChange;
        ReportSink.Alert pendingAlert;
        ReportSink.CrashReport pendingCrash;
        // The retry delay is the largest of the remaining backoff, the next event or stats delay,
        // and a ten-second floor; with the default five-minute delays and 3000 ms of backoff left,
        // this gives 300000 ms.
        long delay = Math.max(Math.max(remainingDelayMs, getNextDelay()), 10000L);
        LOG.info("RPT: delaying {} crash={} alert={} stateChange={} dnsStats={} canReportNow={} errorDelayMS={}", Long.valueOf(delay), crash, alert, stateChange, dnsStats, Boolean.valueOf(eventSent), Long.valueOf(remainingDelayMs));
        // Parts already sent become null in the retry, so the later handleEvents call carries only
        // what is still pending.
        if (!eventSent) {
            pendingCrash = crash;
        } else {
            pendingCrash = null;
        }
        if (!eventSent) {
            pendingAlert = alert;
        } else {
            pendingAlert = null;
        }
        if (!eventSent) {
            pendingStateChange = stateChange;
        } else {
            pendingStateChange = null;
        }
        if (!statsSent) {
            pendingStats = dnsStats;
        } else {
            pendingStats = null;
        }
        TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
            @Override
            public void run() {
                // Re-enters handleEvents, which checks the enable switch, the busy flag and the
                // backoff again.
                EventReporter.this.handleEvents(pendingCrash, pendingAlert, pendingStateChange, pendingStats);
            }
        }, delay);
    }

    /**
     * Turns an IOException from sendEvents into an error backoff, so handleEvents carries on and
     * schedules any remaining parts.
     */
    public final void sendSafely(ReportSink.CrashReport crash, ReportSink.Alert alert, ReportSink.StateChange stateChange, ReportSink.DnsStats dnsStats) {
        try {
            sendEvents(crash, alert, stateChange, dnsStats);
        } catch (IOException e) {
            LOG.warn("Event: Error sending events", e);
            onReportError();
        }
    }

    public long getRemainingDelay() {
        // Time since the failure stored in the settings store: with errorDelayMs at 2000 and a
        // failure 500 ms ago, 1500 ms remain, and once 2000 ms have passed the result is 0.
        long delaySinceError = System.currentTimeMillis() - this.preferences.getLongValue(SettingKey.EVENTREPORTER_LAST_ERROR_TIME);
        return delaySinceError < this.errorDelayMs ? this.errorDelayMs - delaySinceError : 0;
    }

    /**
     * A zero delay means that kind imposes no wait, so the other kind's delay is used. When both
     * are nonzero the shorter wins, and when both are zero the result is 0, which leaves
     * scheduleSend's ten-second floor in force.
     */
    public long getNextDelay() {
        long delay;
        long eventDelay = getEventDelay();
        long statsDelay = getStatsDelay();
        LOG.info("RPT: eventDelay: {} statsDelay: {}", Long.valueOf(eventDelay), Long.valueOf(statsDelay));
        if (eventDelay == 0 && statsDelay == 0) {
            delay = 0;
        } else if (eventDelay == 0) {
            delay = statsDelay;
        } else if (statsDelay == 0) {
            delay = eventDelay;
        } else {
            return Math.min(eventDelay, statsDelay);
        }
        return delay;
    }

    public void onReportError() {
        LOG.warn("RPT: onReportError updating last error time pref.");
        // Stored in the settings store, so getRemainingDelay measures the backoff from this
        // moment.
        this.preferences.setLongIfChanged(SettingKey.EVENTREPORTER_LAST_ERROR_TIME, System.currentTimeMillis());
        // Delay grows by one second per attempt for the first retries, then stays at one minute
        long attempt = this.errorRetryAttempt;
        if (attempt < 3) {
            long nextAttempt = attempt + 1;
            this.errorRetryAttempt = nextAttempt;
            this.errorDelayMs = 1000 * nextAttempt;
        } else {
            // The attempt counter stays at 3 from here, so each further failure keeps the delay at
            // 10800000 / 180 = 60000 ms.
            this.errorDelayMs = 10800000 / 180;
        }
        LOG.warn("RPT: onReportError updating error state retryAttempt={} errorDelayMS={}", Long.valueOf(this.errorRetryAttempt), Long.valueOf(this.errorDelayMs));
    }

    /**
     * Pending work is flushed before the backoff resets; flushPending does nothing in this class.
     */
    public void onReportSuccess() {
        flushPending();
        clearErrorState();
    }

    public void flushPending() {
    }

    /**
     * In this class it only logs and then counts as a success, so every send resets the error
     * backoff and the declared IOException is never thrown.
     */
    public void sendEvents(ReportSink.CrashReport crash, ReportSink.Alert alert, ReportSink.StateChange stateChange, ReportSink.DnsStats dnsStats) throws IOException {
        LOG.info("Event: crash={}, alert={}, stateChange={} dnsStats={}", crash, alert, stateChange, dnsStats);
        onReportSuccess();
    }

    /**
     * Both permission checks return true here, so past the enable check only the backoff holds
     * events and stats back.
     */
    public boolean canReportEvents() {
        return true;
    }

    public boolean canReportStats() {
        return true;
    }

    /**
     * Five minutes each; getNextDelay combines the two into the normal retry spacing.
     */
    public long getEventDelay() {
        return 300000;
    }

    public long getStatsDelay() {
        return 300000;
    }

    /**
     * Consulted only when canReportEvents is false, to let a single state change through on its
     * own.
     */
    public boolean isStateChangeReportable(ReportSink.StateChange stateChange) {
        return false;
    }
}
