/*
 * Decides when three recurring checks are due (client enabled, problem report and status) and
 * starts each one as a NamedRunnableTask. Each is...Due method compares the current time with a
 * stored next-due timestamp. When that time has passed, it writes the following timestamp while
 * holding that check's own lock. Status times live in the default SharedPreferences and the other
 * two in SettingsStore2. The class also sets the auto-reenable alarm, reports the app version and
 * screen state, and forwards service start and the enabled flag to DeviceInfo.
 */
package app.vpn.control;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.CacheUsageInfo;
import app.api.ProblemReportHost;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.codec.JsonParser;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import agent.console.SerializerProvider;
import platform.compat.PendingIntents;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Schedules and runs the periodic checks.
 */
public class PeriodicCheckManagerImpl implements PeriodicCheckManager {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(PeriodicCheckManagerImpl.class.getSimpleName());

    public final Context context;
    public final SettingsStore2 sharedPrefs;
    public final StoreManager preferencesSource;
    public final AbstractConnectionManager connectionDetailsManager;
    public final CacheUsageInfo deviceSettings;
    public final DeviceInfo serviceState;
    public final SettingsControllerApi listenerRegistry;
    public final JsonParser eventBus;
    public final SerializerProvider featureSource;
    public final ProblemReportHost mmcCommunications;
    public final ProblemReporterSubmitter uploadPlatform;

    /**
     * One lock per check, so evaluating one schedule never waits on another. Each lock guards only
     * the read, compare and reschedule of its own timestamp.
     */
    public final Object problemReportCheckLock = new Object();
    public final Object clientEnabledCheckLock = new Object();
    public final Object statusCheckLock = new Object();

    @Inject
    public PeriodicCheckManagerImpl(final Context context,
                                    final SettingsStore2 sharedPrefs,
                                    final StoreManager preferencesSource,
                                    final AbstractConnectionManager connectionDetailsManager,
                                    final CacheUsageInfo deviceSettings,
                                    final DeviceInfo serviceState,
                                    final SettingsControllerApi listenerRegistry,
                                    final JsonParser eventBus,
                                    final SerializerProvider featureSource,
                                    final ProblemReportHost mmcCommunications,
                                    final ProblemReporterSubmitter uploadPlatform) {
        this.context = context;
        this.sharedPrefs = sharedPrefs;
        this.preferencesSource = preferencesSource;
        this.connectionDetailsManager = connectionDetailsManager;
        this.deviceSettings = deviceSettings;
        this.serviceState = serviceState;
        this.listenerRegistry = listenerRegistry;
        this.eventBus = eventBus;
        this.featureSource = featureSource;
        this.mmcCommunications = mmcCommunications;
        this.uploadPlatform = uploadPlatform;
    }

    @Override
    public void startCacheService() {
        serviceState.startCacheService();
    }

    @Override
    public void scheduleAutoReenable() {
        // The delay is read from the global config on every call. For example, 90500 ms sets an
        // alarm 90.5 s ahead and logs "90 seconds", because the integer division truncates.
        final long autoReenableDelayMillis = MoboConfigInstance.get().getGlobal().getAutoReenableDelayMillis();
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent("com.velledex.cacheengine.AUTOREENABLE")
                .setPackage(context.getPackageName());
        final PendingIntent reenablePendingIntent =
                PendingIntents.broadcastIntentWithFlags(context, intent, 0);
        // RTC uses wall-clock time and does not wake the device. The alarm fires the AUTOREENABLE
        // broadcast, restricted to this app's own package.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + autoReenableDelayMillis, reenablePendingIntent);

        logger.warn("Auto-reenable scheduled in " + autoReenableDelayMillis / 1000L + " seconds");
    }

    @Override
    public void reenableIfAllowed() {
        // Builds a fresh AutoReenableHandler on every call and passes it this manager, the
        // settings store and the listener registry.
        new AutoReenableHandler(this, sharedPrefs, listenerRegistry).reenableIfAllowed();
    }

    @Override
    public boolean canLoadPreferences() {
        try {
            // Any exception while getting the stored preferences counts as false.
            preferencesSource.getPreferencesManager().get();
        } catch (final Exception exception) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isProblemReportCheckDue() {
        long time = System.currentTimeMillis();
        boolean due = false;
        // The compare and the reschedule share one lock, so no other caller of this method can run
        // between them. For example, with -1 stored, any current time is greater, so the check is
        // due and scheduleProblemReportCheck writes now plus the configured interval.
        synchronized (problemReportCheckLock) {
            if (time > sharedPrefs.getLongValue(SettingKey.PROBLEMREPORTCHECK_TIME)) {
                due = true;
            }
            if (due) {
                scheduleProblemReportCheck();
            }
        }
        return due;
    }

    @Override
    public void startStatusCheck() {
        final StatusCheckTask runnable = new StatusCheckTask(this, sharedPrefs, connectionDetailsManager);
        // StatusCheckTask receives this manager, the settings store and the connection details
        // manager. The task is started with an empty Void array.
        new NamedRunnableTask(runnable).execute(new Void[0]);
    }

    @Override
    public String getVersion() {
        String version;
        try {
            final PackageManager manager = context.getPackageManager();
            final PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            // versionName can be null when the package sets none. "unknown" only replaces a failed
            // package lookup.
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Getting the WelviZa version", e);
            version = "unknown";
        }
        return version;
    }

    @Override
    public boolean isStatusCheckDue() {
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        final long time = System.currentTimeMillis();
        boolean due = false;
        synchronized (statusCheckLock) {
            // A missing key defaults to the current time, and time > time is false. So a status
            // check is not due until some value has been stored; a stored -1 makes it due at once.
            due = time > preferences.getLong(SettingKey.STATUSCHECK_TIME.getKey(), time);
            if (due) {
                scheduleStatusCheck();
            }
        }

        return due;
    }

    @Override
    public boolean isVpnEnabled() {
        return serviceState.isEnabled();
    }

    @Override
    public void startClientEnabledCheck() {
        final ClientEnabledCheck runnable = new ClientEnabledCheck(this, connectionDetailsManager, sharedPrefs, deviceSettings);
        new NamedRunnableTask(runnable).execute(new Void[0]);
    }

    @Override
    public void updateCheckTimes() {
        // Stores the current time, or -1, as the next due time for all three checks. Either value
        // is below any later clock reading, so each check comes due on its next is...Due call.
        updateClientEnabledCheckTime();
        updateProblemReportCheckTime();
        updateStatusCheckTime();
    }

    @Override
    public boolean isClientEnabledCheckDue() {
        boolean due = false;
        long time = System.currentTimeMillis();
        // Same lock pattern as the problem report check. With OVERRIDE_UPDATE_CHECK_INTERVAL at 0
        // or below, scheduleClientEnabledCheck stores -1, which every later comparison treats as
        // passed, so this check is due on every call.
        synchronized (clientEnabledCheckLock) {
            if (time > sharedPrefs.getLongValue(SettingKey.CLIENTENABLEDCHECK_TIME)) {
                due = true;
            }
            if (due) {
                scheduleClientEnabledCheck();
            }
        }

        return due;
    }

    @Override
    public boolean isScreenOff() {
        // Returns the negation of PowerManager.isScreenOn.
        return !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    @Override
    public void startProblemReportCheck() {
        final UsageUploadTask uploadTask = new UsageUploadTask(this, preferencesSource, this.connectionDetailsManager, this.sharedPrefs, this.eventBus, featureSource.getSerializer(), this.mmcCommunications, null, uploadPlatform);
        // Started the same way as the other two tasks, through NamedRunnableTask with an empty
        // Void array.
        new NamedRunnableTask(uploadTask).execute(new Void[0]);
    }

    public final void updateClientEnabledCheckTime() {
        long time = System.currentTimeMillis();
        // For example, an override interval of 0 stores -1 instead of the current time.
        if (sharedPrefs.getIntValue(SettingKey.OVERRIDE_UPDATE_CHECK_INTERVAL) <= 0) {
            time = -1L;
        }
        sharedPrefs.setLongIfChanged(SettingKey.CLIENTENABLEDCHECK_TIME, time);
    }

    public final void updateProblemReportCheckTime() {
        long time = System.currentTimeMillis();
        try {
            final long timeDiff = MoboConfigInstance.get().getGlobal()
                    .getCheckForProblemReportMillis();
        } catch (final NotFoundException exception) {
            // When the config lookup throws NotFoundException the stored value is -1; otherwise it
            // is the current time.
            time = -1L;
        }
        sharedPrefs.setLongIfChanged(SettingKey.PROBLEMREPORTCHECK_TIME, time);
    }

    public final void updateStatusCheckTime() {
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        long time = System.currentTimeMillis();
        try {
            final long statusCheckMillis = MoboConfigInstance.get().getGlobal()
                    .getStatusCheckMillis();
        } catch (final NotFoundException exception) {
            time = -1L;
        }

        // commit writes synchronously, so the value is persisted before the method returns.
        preferences.edit().putLong(SettingKey.STATUSCHECK_TIME.getKey(), time).commit();
    }

    public final void scheduleClientEnabledCheck() {
        final int interval = sharedPrefs.getIntValue(SettingKey.OVERRIDE_UPDATE_CHECK_INTERVAL);

        long newValue = -1L;
        if (interval > 0) {
            // The interval is in minutes. For example, 30 gives now + 30 × 60 × 1000 = now +
            // 1,800,000 ms; an interval of 0 or below stores -1.
            newValue = System.currentTimeMillis() + interval * 60 * 1000L;
        }
        sharedPrefs.setLongIfChanged(SettingKey.CLIENTENABLEDCHECK_TIME, newValue);
    }

    public final void scheduleProblemReportCheck() {
        long time = -1L;
        try {
            time = System.currentTimeMillis()
                    + MoboConfigInstance.get().getGlobal()
                    .getCheckForProblemReportMillis();
        } catch (final NotFoundException exception) {}
        // After a NotFoundException, time stays -1, so the check is due again on the next call.
        sharedPrefs.setLongIfChanged(SettingKey.PROBLEMREPORTCHECK_TIME, time);
    }

    public final void scheduleStatusCheck() {
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        long time = -1L;
        try {
            time = System.currentTimeMillis()
                    + MoboConfigInstance.get().getGlobal()
                    .getStatusCheckMillis();
        } catch (final NotFoundException exception) {}
        // Same steps as scheduleProblemReportCheck, but writes the default SharedPreferences,
        // which is the store isStatusCheckDue reads.
        preferences.edit().putLong(SettingKey.STATUSCHECK_TIME.getKey(), time).commit();
    }
}
