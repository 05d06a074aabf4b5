/*
 * Decides whether to turn the service back on automatically. It does nothing when
 * canLoadPreferences is true, re-enables at once when the screen is off, and otherwise schedules
 * another attempt through serviceState.
 */
package app.vpn.control;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;

import org.slf4j.Logger;

public class AutoReenableHandler {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(AutoReenableHandler.class.getName());
    public final SettingsControllerApi idleHandler;
    public final PeriodicCheckManager serviceState;
    public final SettingsStore2 settings;

    public AutoReenableHandler(PeriodicCheckManager serviceState, SettingsStore2 settings, SettingsControllerApi idleHandler) {
        this.serviceState = serviceState;
        this.settings = settings;
        this.idleHandler = idleHandler;
    }

    public void reenableIfAllowed() {
        if (this.serviceState.canLoadPreferences()) {
            LOGGER.warn("Skipping auto-reenable (enabled=true)");
        } else if (this.serviceState.isScreenOff()) {
            LOGGER.warn("Auto-reenabling service");
            // Persists ENABLED first, then applies the enabled state and starts the cache service,
            // in that order.
            this.settings.setBooleanValue(SettingKey.ENABLED, true);
            this.idleHandler.applyEnabledState();
            this.serviceState.startCacheService();
        } else {
            LOGGER.warn("Device not idle, delaying reenable");
            this.serviceState.scheduleAutoReenable();
        }
    }
}
