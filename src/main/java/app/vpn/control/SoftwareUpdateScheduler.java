/*
 * Decides when a software update check is due, keeping the next check time under
 * SOFTWAREUPDATECHECK_TIME in SettingsStore2. initializeSchedule seeds that time, and
 * isUpdateCheckTime compares the current time with it and reschedules through updateCheckTime when
 * the time has passed.
 */
package app.vpn.control;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;

import org.slf4j.Logger;

public enum SoftwareUpdateScheduler {
    INSTANCE;
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SoftwareUpdateScheduler.class.getSimpleName());
    public final Object lock = new Object();

    SoftwareUpdateScheduler() {
    }

    public void initializeSchedule(SettingsStore2 cfg) {
        long nextCheckTime = System.currentTimeMillis();
        // With an override set, -1 is stored; since the current time exceeds -1, the first
        // isUpdateCheckTime reports due either way.
        if (cfg.getIntValue(SettingKey.OVERRIDE_UPDATE_CHECK_INTERVAL) > 0) {
            nextCheckTime = -1;
        }
        cfg.setLongIfChanged(SettingKey.SOFTWAREUPDATECHECK_TIME, nextCheckTime);
        LOG.warn("SoftwareUpdate: SoftwareUpdateSchedule initialize, nextTime: {}", Long.valueOf(nextCheckTime));
    }

    public boolean isUpdateCheckTime(SettingsStore2 cfg) {
        long now = System.currentTimeMillis();
        // The check and the reschedule share one lock, so two concurrent callers cannot both see
        // the old time as passed.
        synchronized (lock) {
            boolean isTime = now > cfg.getLongValue(SettingKey.SOFTWAREUPDATECHECK_TIME);
            if (isTime) {
                updateCheckTime(cfg);
            }
            LOG.warn("SoftwareUpdate: isSoftwareUpdateCheckTime: {}", Boolean.valueOf(isTime));
            return isTime;
        }
    }

    public final void updateCheckTime(SettingsStore2 cfg) {
        long nextCheckTime = -1;
        int override = cfg.getIntValue(SettingKey.OVERRIDE_UPDATE_CHECK_INTERVAL);
        // With override 0, -1 is stored and each later check reports due while the override stays
        // 0; with override 30, the next check is now + 30*60*1000 = 1,800,000 ms later.
        if (override != 0) {
            nextCheckTime = System.currentTimeMillis() + override * 60 * 1000;
        }
        cfg.setLongIfChanged(SettingKey.SOFTWAREUPDATECHECK_TIME, nextCheckTime);
        LOG.warn("SoftwareUpdate: SoftwareUpdateSchedule updateSoftwareUpdateCheckTime, nextTime: {}", Long.valueOf(nextCheckTime));
    }
}
