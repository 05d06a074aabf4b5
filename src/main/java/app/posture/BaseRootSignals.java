/*
 * Base for root-signal sources that keeps the settings store and reports the SIMULATE_ROOT
 * developer setting, logging at error level whenever it is on; its logger is named after
 * DevicePostureChecker.
 */
package app.posture;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;

import org.slf4j.Logger;

public abstract class BaseRootSignals implements RootSignals {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(DevicePostureChecker.class.getSimpleName());
    public final SettingsStore2 prefs;

    public BaseRootSignals(SettingsStore2 store2) {
        this.prefs = store2;
    }

    public boolean isSimulatedRoot() {
        boolean isSimulateDeviceRoot = prefs.getBooleanValue(SettingKey.SIMULATE_ROOT);
        if (isSimulateDeviceRoot) {
            LOGGER.error("POSTURE: isSimulateDeviceRoot=TRUE");
        }
        return isSimulateDeviceRoot;
    }
}
