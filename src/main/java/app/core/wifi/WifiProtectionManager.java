package app.core.wifi;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import javax.inject.Inject;

import org.slf4j.Logger;

import app.api.AgentSettings;
import app.settings.Scheduler;
import app.settings.SecurityState;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.settings.TaskScheduler;

/**
 * Secure-Wi-Fi protection per SSID: whether a secured network is protected is kept as that SSID's
 * auto-secure choice in the SSID preferences; switching it off disables protection for the SSID
 * until the Wi-Fi session would end (the temporary-disable flag), or until reset.
 */
public class WifiProtectionManager {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(WifiProtectionManager.class.getSimpleName());

    public final SettingsStore2 prefs;
    public final AgentSettings ssidPreferences;

    public final Object lock = new Object();
    public String disabledSsid;
    public Scheduler.ScheduledTask reenableTask;

    @Inject
    public WifiProtectionManager(SettingsStore2 prefs, AgentSettings ssidPreferences) {
        this.prefs = prefs;
        this.ssidPreferences = ssidPreferences;
    }

    public AgentSettings getSettings() {
        return ssidPreferences;
    }

    public void setSsidProtection(AgentSettings settings, String ssid, boolean protect) {
        LOG.warn("setSsidProtection: ssid={} protect={}", ssid, protect);
        settings.setAutoSecure(ssid, SecurityState.SECURED.toString(), protect);
    }

    /**
     * As long as a Wi-Fi session lasts: the configured seconds before a new session, in ms.
     */
    public long getDisableDuration() {
        return MoboConfigInstance.get().getGlobal().getSecondsBeforeNewWifiSession() * 1000L;
    }

    /**
     * Sets the temporary-disable flag for the SSID and clears it again once durationMs has passed,
     * unless another SSID was disabled or the disable was reset meanwhile.
     */
    public void disableForSsid(AgentSettings settings, final String ssid, long durationMs) {
        synchronized (lock) {
            cancelReenable();
            disabledSsid = ssid;
            prefs.setBooleanValue(SettingKey.SWF_TEMPORARILY_DISABLED_FOR_SSID, true);
            LOG.warn("disableForSsid: ssid={} for {} ms", ssid, durationMs);
            reenableTask = TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (StringUtils.equals(ssid, disabledSsid)) {
                            LOG.warn("disableForSsid: expired for ssid={}", ssid);
                            disabledSsid = null;
                            reenableTask = null;
                            prefs.setBooleanValue(SettingKey.SWF_TEMPORARILY_DISABLED_FOR_SSID, false);
                        }
                    }
                }
            }, durationMs);
        }
    }

    public void resetTemporaryDisable(AgentSettings settings) {
        synchronized (lock) {
            cancelReenable();
            disabledSsid = null;
            prefs.setBooleanValue(SettingKey.SWF_TEMPORARILY_DISABLED_FOR_SSID, false);
        }
    }

    public final void cancelReenable() {
        if (reenableTask != null) {
            reenableTask.cancel();
            reenableTask = null;
        }
    }
}
