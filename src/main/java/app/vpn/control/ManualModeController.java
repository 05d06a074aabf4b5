package app.vpn.control;

import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

import app.api.AgentSettings;
import app.settings.Converter2;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.settings.TaskScheduler;

/**
 * Handles manual protection mode, where one user-chosen SSID stays secured until a disconnect
 * outlasts the session period.
 */
public class ManualModeController {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ManualModeController.class.getName());

    public SettingsStore2 prefs;
    public AgentSettings ssidPrefs;
    public Converter2<Void, NetworkTrafficRedirectingState> callback;

    public ManualModeController(SettingsStore2 prefs, AgentSettings agentSettings) {
        this.prefs = prefs;
        this.ssidPrefs = agentSettings;
    }

    public void onDisconnect() {
        LOG.warn("ManualMode: disconnect");

        // Only the first disconnect is stamped; a disconnect time other than zero is kept so the
        // elapsed time runs from the earliest drop.
        if (isManualModeEnabled() && ssidPrefs.getManuallySecuredSsidDisconnectTime() == 0) {
            LOG.debug("ManualMode: disconnect set disconnect time to : {}", System.currentTimeMillis());
            /* manual mode only - store the disconnect time in preferences;
             * it is used to stop protection once the wifi disconnection exceeds the session period
             */
            ssidPrefs.setManuallySecuredSsidDisconnectTime(System.currentTimeMillis());
        }
    }

    public void setCallback(Converter2<Void, NetworkTrafficRedirectingState> callback) {
        this.callback = callback;
    }

    public boolean isManuallySecuredSsid(String ssid) {
        if (isManualModeEnabled()) {

            String securedSsid = StringUtils.nullToEmpty(ssidPrefs.getManuallySecuredSsid());

            // secured ssid is blank
            if (securedSsid.length() == 0) { return false; }

            // not same ssid
            if (!StringUtils.nullToEmpty(ssid).equalsIgnoreCase(securedSsid)) { return false; }

            // disconnected less than a minute ago?
            return (ssidPrefs.getManuallySecuredSsidDisconnectTime() <= 0 ) || (((System.currentTimeMillis() - ssidPrefs.getManuallySecuredSsidDisconnectTime()) <= 60000));

        }
        return false;
    }

    public boolean isManualModeEnabled() {
        // Manual mode is on whenever auto-secure is off.
        return !prefs.getBooleanValue(SettingKey.AUTO_SECURE_WIFIS);
    }

    /**
     * Updates/clears SSID added in manual mode
     *
     * @param no_circuits if true then add the current SSID, otherwise clear the SSID and disconnect time.
     */
    public void updateSsid(boolean no_circuits) {
        if (isManualModeEnabled()) {
            if (no_circuits) {
                addCurrentSsid();
            } else {
                clearSsid();
            }
        }
    }


    /**
     * Adding the current APs SSID in manual mode.
     */
    public void addCurrentSsid() {

        String ssid = ssidPrefs.getCurrentSsid();
        LOG.warn("ManualMode: adding {}", ssid);
        ssidPrefs.setManuallySecuredSsid(ssid);
        // Zero clears the disconnect time, starting a fresh session for the added SSID.
        ssidPrefs.setManuallySecuredSsidDisconnectTime(0);
    }

    public void clearSsid() {
        ssidPrefs.setManuallySecuredSsid("");
        ssidPrefs.setManuallySecuredSsidDisconnectTime(0);
    }


    public void setAutoProtection(boolean autoProtection) {
        if(autoProtection) {   //true for auto-secure
            LOG.warn("ManualMode: activate autoProtection");
            prefs.setBooleanValue(SettingKey.AUTO_SECURE_WIFIS, true);
            clearSsid();
        } else {
            LOG.warn("ManualMode: switching to manualProtection");

            prefs.setBooleanValue(SettingKey.AUTO_SECURE_WIFIS, false);
            TaskScheduler.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the caller's thread; callback must be set beforehand or this throws
                    // NullPointerException.
                    NetworkTrafficRedirectingState state = callback.func(null);
                    LOG.warn("ManualMode: switching to manualProtection current state: {}", state.name());

                    if (state != NetworkTrafficRedirectingState.STOPPED) {
                        addCurrentSsid();//Adds the SSID we're currently connected as "secured"
                    }
                }
            });


        }

    }

    public void setCanGetSsids(boolean canGetSSIDs) {
        prefs.setBooleanValue(SettingKey.MANUAL_MODE_CAN_GET_SSIDS, canGetSSIDs);
    }


    public boolean shouldPause(boolean shouldPause, String ssid) {
        if (!isManualModeEnabled()) {
            return shouldPause;
        }

        String prev = ssidPrefs.getManuallySecuredSsid();

        // With no manually secured SSID stored, always pause.
        if (prev.length() == 0) {
            return true;
        }
        // same SSID as the manually secured one
        if (StringUtils.nullToEmpty(ssid).equalsIgnoreCase(StringUtils.nullToEmpty(prev))) {
            // Compares elapsed disconnect time with the session timeout returned by
            // getSessionTimeoutMs.
            if ((ssidPrefs.getManuallySecuredSsidDisconnectTime() > 0) && (System.currentTimeMillis() - ssidPrefs.getManuallySecuredSsidDisconnectTime()) > ssidPrefs.getSessionTimeoutMs()) {
                LOG.warn("ManualMode: pausing due to exceeding threshold, reset SSID");
                clearSsid();
                return true;
            }
            LOG.warn("ManualMode: do not pause due to logical session period not exceeded");
            return shouldPause;
        }

        LOG.warn("ManualMode: pausing due to different SSID previous: {}, new: {}", ssidPrefs.getManuallySecuredSsid(), ssid);
        // A null ssid still pauses but keeps the stored SSID.
        if (ssid != null) {
            LOG.warn("ManualMode: clearing ssid");
            clearSsid();
        }
        return true;
    }
}
