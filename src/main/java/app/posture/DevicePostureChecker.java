/*
 * Evaluates device posture as a set of signals, instrumentation and root, and pushes non-empty
 * sets to registered listeners. Listener lists and instrumentation flags are static, so every
 * instance shares them, and copies taken under each list's lock are iterated so callbacks run
 * without the lock held. Subclasses supply the detection loop through
 * startInstrumentationDetectionImpl and updateInterval, hits are reported through
 * instrumentationDetectedImpl, and the config's posture section decides whether the root and
 * instrumentation checks run.
 */
package app.posture;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public abstract class DevicePostureChecker implements PostureMonitor {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(DevicePostureChecker.class.getSimpleName());
    /**
     * Static, so listeners added through any instance are notified by runCheck on any instance.
     */
    private static final ArrayList<SimpleCallbackAPI<Set<PostureSignal>>> signalListeners = new ArrayList<>();
    private static final ArrayList<SimpleCallbackAPI<String>> instrumentationListeners = new ArrayList<>();
    /**
     * Set when detection starts, so startInstrumentationDetectionImpl is invoked only from the
     * first qualifying call.
     */
    public static boolean isInstrumentationDetectionRunning = false;
    public static boolean isInstrumentationDetected = false;
    public final RootSignals deviceSignals;
    public final SettingsStore2 moboSharedPrefs;

    public DevicePostureChecker(RootSignals deviceSignals, SettingsStore2 moboSharedPrefs) {
        this.deviceSignals = deviceSignals;
        this.moboSharedPrefs = moboSharedPrefs;
    }

    /**
     * The flag is set before listeners are notified, so later posture queries also report
     * INSTRUMENTATION.
     */
    public static void instrumentationDetectedImpl(String msg) {
        isInstrumentationDetected = true;
        ArrayList<SimpleCallbackAPI<String>> allInstrumentationListeners = instrumentationListeners;
        ArrayList<SimpleCallbackAPI<String>> listeners;
        synchronized (allInstrumentationListeners) {
            listeners = new ArrayList<>(allInstrumentationListeners);
        }
        for (SimpleCallbackAPI<String> callback : listeners) {
            callback.callback(msg);
        }
    }

    /**
     * The root signal source is consulted only when root detection is configured or SIMULATE_ROOT
     * is set; the setting alone does not force a rooted result, which comes from the RootSignals
     * implementation.
     */
    private static boolean isDeviceRooted(RootSignals deviceSignals, SettingsStore2 moboSharedPrefs) {
        GlobalConfig.DevicePostureConfig evasionConfig = MoboConfigInstance.get().getGlobal().getDevicePosture();
        boolean isDetectRoot = evasionConfig.isDetectRoot();
        boolean isSimulateDeviceRoot = moboSharedPrefs.getBooleanValue(SettingKey.SIMULATE_ROOT);
        if (!isDetectRoot && !isSimulateDeviceRoot)
            return false;
        return deviceSignals.isRooted();
    }

    /**
     * Each call consumes the one-shot SIMULATE_INSTRUMENTATION_ONCE setting, so a simulated
     * detection is reported by only the first query after it is set; real detections stay reported
     * through the static flag.
     */
    public static boolean isIsInstrumentationDetected(SettingsStore2 moboSharedPrefs) {
        SettingKey settingKey = SettingKey.SIMULATE_INSTRUMENTATION_ONCE;
        boolean isSimulateInstrumentation = moboSharedPrefs.getBooleanValue(settingKey);
        if (isSimulateInstrumentation) {
            // The simulation flag only applies once, so it is reset after being read
            LOGGER.warn("POSTURE: isSimulateInstrumentation=TRUE. Clearing simulate dev setting");
            moboSharedPrefs.setBooleanValue(settingKey, false);
        }
        return isSimulateInstrumentation || isInstrumentationDetected;
    }

    private void notifyListener(SimpleCallbackAPI<Set<PostureSignal>> api) {
        Set<PostureSignal> currentSignals = this.getDeviceSignals();
        notifyListener(api, currentSignals);
    }

    @Override
    public void addListener(SimpleCallbackAPI<Set<PostureSignal>> signalListener) {
        ArrayList<SimpleCallbackAPI<Set<PostureSignal>>> allSignalListeners = signalListeners;
        synchronized (allSignalListeners) {
            signalListeners.add(signalListener);
        }

        // A new listener gets signals immediately only if an issue is already detected; otherwise
        // it waits for runCheck.
        if (this.isPostureIssueDetected()) {
            this.notifyListener(signalListener);
        }

    }

    public Set<PostureSignal> getDeviceSignals() {
        boolean isIsInstrumentationDetected = isIsInstrumentationDetected(moboSharedPrefs);
        boolean isDeviceRooted = isDeviceRooted(deviceSignals, moboSharedPrefs);
        return getDeviceSignals(isIsInstrumentationDetected, isDeviceRooted);
    }

    public boolean isPostureIssueDetected() {
        boolean isDeviceRooted = isDeviceRooted(deviceSignals, moboSharedPrefs);
        boolean isIsInstrumentationDetected = isIsInstrumentationDetected(moboSharedPrefs);
        boolean result = isIsInstrumentationDetected || isDeviceRooted;
        if (result) {
            LOGGER.error("POSTURE: Issue detected, isInstrumentationDetected={}, isDeviceRooted={}", isIsInstrumentationDetected,
                    isDeviceRooted);
        }
        return result;
    }

    @Override
    public void onSleepStateChange(boolean isSleeping) {
        GlobalConfig.DevicePostureConfig config = MoboConfigInstance.get().getGlobal().getDevicePosture();
        boolean isDetectInstrumentation = config.isDetectInstrumentation();
        if (isDetectInstrumentation) {
            // Sleeping switches to the config's sleep interval and waking back to the normal
            // detection interval; nothing changes when instrumentation detection is disabled.
            int newInterval = isSleeping ? config.getDetectionSleepInterval() : config.getDetectionInterval();
            LOGGER.debug("POSTURE: onSleepStateChange: asleep={}, newInterval={}", isSleeping, newInterval);
            this.updateInterval(newInterval);
        }
    }

    @Override
    public void runCheck() {
        // Signals are computed once and the same set goes to every listener; an empty set is
        // logged and, through notifyListener, delivered to no one.
        Set<PostureSignal> currentSignals = this.getDeviceSignals();
        if (currentSignals.isEmpty()) {
            LOGGER.debug("POSTURE: No issues detected");
        }

        ArrayList<SimpleCallbackAPI<Set<PostureSignal>>> allSignalListeners = signalListeners;
        ArrayList<SimpleCallbackAPI<Set<PostureSignal>>> listeners;
        synchronized (allSignalListeners) {
            listeners = new ArrayList<>(allSignalListeners);
        }

        for (SimpleCallbackAPI<Set<PostureSignal>> callback : listeners) {
            this.notifyListener(callback, currentSignals);
        }

    }

    /**
     * Does nothing, not even registering the callback, when instrumentation detection is disabled.
     * Otherwise the callback is registered, told "Already detected" at once if detection, real or
     * simulated, has happened, and the subclass loop is started with the normal detection interval
     * unless it already runs.
     */
    public synchronized void startInstrumentationDetection(SimpleCallbackAPI<String> callback) {
        GlobalConfig.DevicePostureConfig evasionConfig = MoboConfigInstance.get().getGlobal().getDevicePosture();
        boolean isDetectInstrumentation = evasionConfig.isDetectInstrumentation();
        if (isDetectInstrumentation) {
            ArrayList<SimpleCallbackAPI<String>> allInstrumentationListeners = instrumentationListeners;
            synchronized (allInstrumentationListeners) {
                instrumentationListeners.add(callback);
            }
            boolean isInstrumentationDetected = isIsInstrumentationDetected(moboSharedPrefs);
            if (isInstrumentationDetected) {
                callback.callback("Already detected");
            }

            if (!isInstrumentationDetectionRunning) {
                isInstrumentationDetectionRunning = true;
                this.startInstrumentationDetectionImpl(evasionConfig.getDetectionInterval());
            }
        }
    }

    /**
     * Empty signal sets are not delivered, so listeners are called only when an issue exists.
     */
    public void notifyListener(SimpleCallbackAPI<Set<PostureSignal>> signalListener, Set<PostureSignal> signals) {
        if (!signals.isEmpty()) {
            signalListener.callback(signals);
        }

    }

    /**
     * Builds a new set on each call; runCheck shares one such set across all its listeners.
     */
    private Set<PostureSignal> getDeviceSignals(boolean isIsInstrumentationDetected, boolean isDeviceRooted) {
        Set<PostureSignal> signals = new HashSet<>();
        if (isIsInstrumentationDetected) {
            signals.add(PostureSignal.INSTRUMENTATION);
        }

        if (isDeviceRooted) {
            signals.add(PostureSignal.ROOT);
        }

        return signals;
    }

    /**
     * Subclass hook to change the running detection's period; onSleepStateChange calls it.
     */
    public abstract void updateInterval(int interval);

    /**
     * Subclass hook that starts the detection loop with the given interval.
     */
    public abstract void startInstrumentationDetectionImpl(int interval);
}
