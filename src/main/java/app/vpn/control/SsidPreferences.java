/*
 * Stores per-SSID Wi-Fi preferences and decides when to warn about a network or auto-secure it.
 * Four named MetricHolder stores hold ignore counts with fixed keys, the network type last counted
 * per SSID, auto-secure choices and open-network ignore counts. The SettingsStore2 holds the last
 * connected SSID and time plus remote switches. joinWifi and leaveWifi track the current SSID and
 * stamp last-connected data, which isNewWifiSession and shouldWarn read against the session
 * timeout. With AUTO_WHITELIST_SECURE_WIFIS on, counting and warnings are bypassed and the user
 * blacklist decides auto-securing.
 */
package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

import app.api.AgentSettings;
import app.settings.Asserts;
import app.settings.MetricHolder;
import app.settings.SecurityState;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.settings.ValueFactory;

public abstract class SsidPreferences implements AgentSettings {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SsidPreferences.class.getSimpleName());
    /**
     * Serves both as the monitor for getCurrentSsid and as its one-slot holder for the last fetch
     * time in milliseconds; being static, it and cachedSsid are shared by every instance.
     */
    public static final long[] LOCK = { 0 };

    public static String cachedSsid = "";
    public ConnectionType connectionType = null;
    /**
     * Set by joinWifi and cleared by leaveWifi, both synchronized on this instance; null means no
     * Wi-Fi session is being tracked.
     */
    public String lastSsid = null;



    public final WifiSecurityLevel callbacks;
    public final SettingsStore2 prefs;
    /**
     * Besides per-SSID ignore counts keyed by the SSID itself, this store holds fixed keys: the
     * warn flag, the manually secured SSID and its disconnect time, and user_blacklist.
     * getSsidsAtIgnoreLimit must skip each such key.
     */
    public final MetricHolder ssidPrefs;
    public final MetricHolder networkTypePrefs;
    public final MetricHolder autoSecurePrefs;
    public final MetricHolder openSsidIgnoredPrefs;
    public final long sessionTimeoutMs;

    public SsidPreferences(WifiSecurityLevel callbacks, SettingsStore2 prefs, ValueFactory factory) {
        this.callbacks = callbacks;
        this.prefs = prefs;
        ssidPrefs = factory.create("ssid_preferences");
        networkTypePrefs = factory.create("ssid_network_type_preferences");
        autoSecurePrefs = factory.create("autosecure_preferences");
        openSsidIgnoredPrefs = factory.create("open_ssid_ignored_preferences");
        // Read once here, so later config changes do not reach this instance; the long multiplier
        // keeps the product in long range, e.g. 300 seconds becomes 300000 ms.
        sessionTimeoutMs = MoboConfigInstance.get().getGlobal().getSecondsBeforeNewWifiSession() * 1000L;
    }

    public abstract String fetchCurrentSsid();

    public void addToBlacklist(String ssid){
        // Reads the whole set, changes it and writes it back under one key; adding an SSID already
        // present leaves the set unchanged.
        Set<String> blackList = ssidPrefs.getStringSet("user_blacklist", new HashSet<>());
        blackList.add(ssid);
        ssidPrefs.putStringSet("user_blacklist", blackList);
    }

    public Map<String, ?> getAllPreferences(){
        return ssidPrefs.getAll();
    }

    public int getInsecureIgnoreCount() {
        return MoboConfigInstance.get().getGlobal().getNotifications().getAddSecurityInsecureNetworkProceedWithoutTimes();
    }

    public String getLastConnectedSsid() throws NotFoundException {
        // A null value means no SSID was ever stored; isNewWifiSession turns the resulting
        // exception into a new session.
        String str = prefs.getStringValue(SettingKey.LAST_CONNECTED_WIFI_SSID);
        if (str == null) {
            throw new NotFoundException("last ssid not set");
        }
        return str;
    }
    public long getLastConnectedTime() {
        return prefs.getLongValue(SettingKey.LAST_CONNECTED_WIFI_TIME);
    }

    /**
     * Determines the max ignore count depending on if the SSID is secured or not.
     *
     * @param type security string type (secured/unsecured)
     * @return max number ignore warning to secure an SSID.
     */
    public final int getMaxIgnoreCount(String type) {
        // An unrecognised type yields 0, which any counter of 0 or more meets in getSsidsAtIgnoreLimit.
        int maxCount = 0;
        // type must not be null; the match ignores case against the enum's string form.
        if (type.equalsIgnoreCase(SecurityState.SECURED.toString())) {

            maxCount = getSecureIgnoreCount();
        } else if (type.equalsIgnoreCase(SecurityState.NON_SECURED.toString())) {

            maxCount = getInsecureIgnoreCount();
        } else {
            LOG.error("Trying to get max SSID ignore count for an unknown network type");
        }
        return maxCount;
    }

    public int getIgnoreCount(String ssid) {
        int rv;
        // While the remote auto-whitelist setting is on, per-SSID counts are ignored and the highest
        // configured limit is reported instead.
        if (ssid != null && !prefs.getBooleanValue(SettingKey.AUTO_WHITELIST_SECURE_WIFIS)) {
            rv = ssidPrefs.getInt(ssid, 0);
        } else {
            rv = getMaxIgnoreCount();
        }
        return rv;
    }

    public int getSecureIgnoreCount() {
        return MoboConfigInstance.get().getGlobal().getNotifications().getAddSecuritySecureNetworkProceedWithoutTimes();
    }

    public boolean isBlacklisted(String ssid) {
        Set<String> blackList = ssidPrefs.getStringSet("user_blacklist", new HashSet<>());
        return blackList.contains(ssid);
    }

    public void recordLastConnected() {
        // Nothing is recorded when no Wi-Fi SSID is tracked; otherwise the SSID and the current
        // time are stored together.
        if (lastSsid != null) {
            setLastConnectedSsid(lastSsid);
            setLastConnectedTime(System.currentTimeMillis());
        }
    }

    public void removeAutoSecure(String ssid) {
        autoSecurePrefs.remove(ssid);
    }

    public void removeFromBlacklist(String ssid) {
        Set<String> blackList = ssidPrefs.getStringSet("user_blacklist", new HashSet<>());
        blackList.remove(ssid);
        ssidPrefs.putStringSet("user_blacklist", blackList);
    }

    public void putAutoSecure(String ssid, String securityInfo) {
        autoSecurePrefs.putString(ssid, securityInfo);

    }

    public void setLastConnectedSsid(String ssid) {
        prefs.setStringValue(SettingKey.LAST_CONNECTED_WIFI_SSID, ssid);
    }

    public void setLastConnectedTime(long time) {
        prefs.setLongIfChanged(SettingKey.LAST_CONNECTED_WIFI_TIME, time);
    }

    public void incrementCount(String ssid, String networkType, int step) {
        // Adds step to the stored count, starting from 0, and records networkType so
        // getSsidsAtIgnoreLimit can pick the matching limit; e.g. a count of 2 with step 1 becomes
        // 3.
        int curCount = ssidPrefs.getInt(ssid, 0);
        curCount += step;
        ssidPrefs.putInt(ssid, curCount);
        networkTypePrefs.putString(ssid, networkType);

    }

    public void setWarnUnsecured(boolean warn) {
        ssidPrefs.putBoolean("warn_unsecured_network", warn);
    }

    @Override
    public long getSessionTimeoutMs() {
        return sessionTimeoutMs;
    }

    @Override
    public boolean isWarnUnsecuredEnabled() {
        boolean wlListingManagedRemote = prefs.getBooleanValue(SettingKey.AUTO_WHITELIST_SECURE_WIFIS);
        // Defaults to true when the flag was never set, and is false whenever the remote
        // auto-whitelist switch is on, whatever is stored.
        return !wlListingManagedRemote &&  ssidPrefs.getBoolean("warn_unsecured_network", true);
    }

    @Override
    public String getManuallySecuredSsid() {
        return ssidPrefs.getString("manually_secured_ssid", "");
    }

    @Override
    public synchronized void leaveWifi(ConnectionType connectionType) {
        // With no SSID tracked there is nothing to close, and the connection type is left
        // unchanged as well.
        if (lastSsid == null) {
            return;
        }
        LOG.warn("SSIDPref Callback: leaving wifi last={} > {}", lastSsid, connectionType);
        // The last-connected stamp is written only when the session being left was Wi-Fi.
        if( this.connectionType != null && this.connectionType.equals(ConnectionType.WIFI)) {
            Asserts.assertCondition(lastSsid != null);
            recordLastConnected();
        }
        // Clearing lastSsid lets a later joinWifi start a fresh session instead of treating the
        // next SSID as a reconnect.
        lastSsid = null;
        this.connectionType = connectionType;
    }

    @Override
    public void reportUnsecuredSession(String ssid) {
        callbacks.countUnsecuredSession(ssid);
    }

    @Override
    public void reportSecuredSession(String ssid) {
        callbacks.countSecuredSession(ssid);
    }

    @Override
    public SimpleCallbackAPI<String> getSecuredSessionCallback() {
        return new SimpleCallbackAPI<String>() {
            @Override
            public void callback(String ssid) {
                reportSecuredSession(ssid);
            }
        };
    }

    @Override
    public void setManuallySecuredSsid(String ssid) {
        ssidPrefs.putString("manually_secured_ssid", ssid);
    }

    @Override
    public int getMaxIgnoreCount() {
        return Math.max(getInsecureIgnoreCount(), getSecureIgnoreCount());
    }

    @Override
    public void setAutoSecure(String ssid, String networkType, boolean shouldAutoSecure) {
        LOG.warn("setAutoSecure, ssid: {}, autoSecure: {}, connectionSubType: {}", ssid, shouldAutoSecure, networkType);
        // With the remote switch off, choices are kept per SSID in autoSecurePrefs, and
        // networkType must then be non-null. With it on, only the user blacklist changes: the SSID
        // is removed to auto-secure it and added to stop.
        if(!prefs.getBooleanValue(SettingKey.AUTO_WHITELIST_SECURE_WIFIS)) {
            // Open networks are not stored as auto-secure here; shouldAutoSecure() already auto-secures
            // NON_SECURED networks.
            if (networkType.equalsIgnoreCase(SecurityState.SECURED.toString()) || networkType.equalsIgnoreCase(SecurityState.UNKNOWN.toString())) {
                if (shouldAutoSecure) { putAutoSecure(ssid, networkType);} else {  removeAutoSecure(ssid); }
            }
        } else {
            if(shouldAutoSecure) {
                removeFromBlacklist(ssid);
            } else {
                addToBlacklist(ssid);
            }
        }
    }

    @Override
    public synchronized void joinWifi() {
        String ssid = getCurrentSsid();
        LOG.warn("SSIDPref Callback: joining wifi={}", ssid);
        if (lastSsid != null) {
            // A reconnect to the same non-empty SSID refreshes the last-connected time. A
            // different SSID first closes the old session through leaveWifi, which works inside
            // this synchronized method because Java monitors are reentrant. E.g. last A, now B: A
            // is stamped with the current time, then B becomes lastSsid.
            if( lastSsid.equals(ssid)) {
                if(ssid != null && ssid.length() > 0) {
                    recordLastConnected();
                }
            } else {
                leaveWifi(ConnectionType.WIFI);
            }
        }
        // Stored even when null or empty, so connectionType becomes WIFI while lastSsid may still
        // be null.
        lastSsid = ssid;
        this.connectionType = ConnectionType.WIFI;
    }

    @Override
    public void setManuallySecuredSsidDisconnectTime(long time) {
        ssidPrefs.putLong("manually_secured_ssid_disconnect_time", time);
    }

    @Override
    public void setWarnUnsecuredEnabled(boolean warn) {
        if(!prefs.getBooleanValue(SettingKey.AUTO_WHITELIST_SECURE_WIFIS)) {
            this.setWarnUnsecured(warn);
        }
    }

    @Override
    public void incrementOpenSsidIgnoredCount(String ssid) {
        // The first call stores 1 and later ones add 1; isOpenSsidIgnored is true from the first
        // call on.
        if(openSsidIgnoredPrefs.contains(ssid)){
            int count = openSsidIgnoredPrefs.getInt(ssid, 0);
            count++; // increment count for entries
            openSsidIgnoredPrefs.putInt(ssid, count);
        } else {
            openSsidIgnoredPrefs.putInt(ssid, 1);
        }
    }

    @Override
    public List<String> getSsidsAtIgnoreLimit() {
        Map<String, ?> prefs =  getAllPreferences();
        List<String> retList = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            String ssid = entry.getKey();
            // Fixed keys that share the store with the counters are skipped; every other entry
            // must hold an Integer, or the cast below throws.
            if ((ssid == null) || ssid.equalsIgnoreCase("warn_unsecured_network") || ssid.equalsIgnoreCase("number_secured_connections") || ssid.equalsIgnoreCase("number_unsecured_connections")
                    || ssid.equalsIgnoreCase("manually_secured_ssid_disconnect_time") || ssid.equalsIgnoreCase("manually_secured_ssid") || ssid.equalsIgnoreCase("user_blacklist")) continue;
            Integer counter = ((int) entry.getValue());
            // The limit follows the network type recorded for the SSID, defaulting to NON_SECURED;
            // e.g. a secured SSID with count 3 and a secure limit of 3 is listed.
            int maxIgnoreCount = getMaxIgnoreCount(networkTypePrefs.getString(ssid, SecurityState.NON_SECURED.toString()));
            if (counter >= maxIgnoreCount) {
                retList.add(ssid);
            }
        }
        return retList;
    }

    @Override
    public void reportBoostedSession(String ssid, boolean secured, boolean deadZone) {
        callbacks.countBoostedSession(ssid, secured, deadZone);
    }

    @Override
    public boolean shouldWarn(String ssid) {
        if (!isWarnUnsecuredEnabled()) {
            return false;
        }
        // A warning needs warnings enabled, a new Wi-Fi session and an ignore count below the
        // insecure limit. For example, count 2 with limit 3 warns while 3 does not. The insecure
        // limit applies whatever type is recorded for the SSID.
        boolean retBool = isNewWifiSession(ssid);
        if (!retBool) { return false; }
        boolean wlListingManagedRemote = prefs.getBooleanValue(SettingKey.AUTO_WHITELIST_SECURE_WIFIS);
        return  (!wlListingManagedRemote &&  (getIgnoreCount(ssid) < getInsecureIgnoreCount()));

    }

    @Override
    public long getManuallySecuredSsidDisconnectTime() {
        return ssidPrefs.getLong("manually_secured_ssid_disconnect_time", 0);
    }

    /**
     * A new wifi session is a transition between wifi sessions. If it is the same ssid, it depends on whether the previous session and current session
     * are separated by more than the session timeout.
     *
     * If the SSID is different, it is a new session.
     *
     * If the last connected SSID doesn't exist, it is assumed to be a clean install and handled as a new session.
     *
     * @return True if a new wifi session has started
     */
    @Override
    public boolean isNewWifiSession(String ssid) {
        if (ssid == null) { return false; }
        String lastConnectedSsid = "";
        try {
            lastConnectedSsid = getLastConnectedSsid();
        } catch (NotFoundException ex) {
            LOG.info("no last ssid, assume clean install and new session");
            return true;
        }

        // An empty ssid never counts as a different network here and falls through to the time
        // check.
        if (ssid.length() > 0 && !lastConnectedSsid.equals(ssid)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("isNewWifiSession true: {} != {}", lastConnectedSsid, ssid);
            }
            return true;
        }

        long diff = -1;

        // A stored time of 0 or less skips the check and reports no new session; with a 300000 ms
        // timeout, a stamp 400000 ms old starts a new session while one 200000 ms old does not.
        if(getLastConnectedTime() > 0) {
            diff = System.currentTimeMillis() - getLastConnectedTime();
            if (diff > sessionTimeoutMs) { // is this a new session ?
                if (LOG.isInfoEnabled()) {
                    LOG.info("isNewWifiSession true: {} > {} diff={}", lastConnectedSsid, ssid, diff);
                }
                return true;
            }
        }

        if (LOG.isInfoEnabled()) {
            LOG.info("ShouldWarn false: {} > {} diff={}", lastConnectedSsid, ssid, diff);
        }
        return false;
    }

    @Override
    public boolean isOpenSsidIgnored(String ssid) {
        return openSsidIgnoredPrefs.contains(ssid);
    }

    @Override
    public void resetIgnoreCount(String ssid) {
        // Keeps the key with value 0 and leaves the recorded network type, unlike
        // clearSsidCounters, which removes both entries and always returns true.
        ssidPrefs.putInt(ssid, 0);
    }

    @Override
    public int updateIgnoreCount(String ssid, String networkType, int step) {
        // While the remote switch is on, nothing is counted and 0 is returned, not the maximum
        // that getIgnoreCount would report.
        if (prefs.getBooleanValue(SettingKey.AUTO_WHITELIST_SECURE_WIFIS)) { return 0; }

        // An empty SSID and the platform's "<unknown ssid>" placeholder are not counted.
        if (StringUtils.isNotEmptyString(ssid)) {
            if ( !StringUtils.equalsNullSafe("<unknown ssid>", ssid, false)) {
                incrementCount(ssid, networkType, step);
            } else {
                LOG.warn("SSID count: not updating count for SSID={}", ssid);
            }
        }

        // Returns the stored count after the step, or the larger configured limit when ssid is
        // null.
        int count = getIgnoreCount(ssid);
        // shouldWarn is evaluated only to fill the log line.
        LOG.warn("SSID count: SSID={}, count={}, shouldWarn={}", ssid, count, shouldWarn(ssid));
        return count;
    }

    @Override
    public boolean clearSsidCounters(String ssid) {
        ssidPrefs.remove(ssid);
        networkTypePrefs.remove(ssid);
        return true;
    }

    @Override
    public String getCurrentSsid() {
        synchronized(LOCK) {
            // Results are cached for 1000 ms across all instances, and the first call always
            // fetches because the stamp starts at 0. E.g. a fetch at t=5000 serves calls until
            // t=6000, and a call at t=6001 fetches again. The fetch runs under the lock, so
            // concurrent callers wait for it.
            if( System.currentTimeMillis() - LOCK[0] > 1000) {
                cachedSsid = fetchCurrentSsid();
                LOCK[0] = System.currentTimeMillis();
            }
            return cachedSsid;
        }

    }

    @Override
    public boolean shouldAutoSecure(String ssid, String networkType) {
        Boolean shouldAutoSecure = false;
        Set<String> ssid_blacklist = prefs.getStringSetValue(SettingKey.SSID_AUTO_SECURE_BLACKLIST);
        Set<String> ssid_whitelist = prefs.getStringSetValue(SettingKey.SSID_AUTO_SECURE_WHITELIST);
        // An SSID on the remote blacklist is never auto-secured. Otherwise, with the remote switch
        // on, any SSID not on the user blacklist is auto-secured. With the switch off, the remote
        // whitelist, a NON_SECURED type or a stored auto-secure entry each make the result true.
        if(ssid_blacklist != null && ssid_blacklist.contains(ssid)) {
        } else {
            if(prefs.getBooleanValue(SettingKey.AUTO_WHITELIST_SECURE_WIFIS)) {
                shouldAutoSecure = !isBlacklisted(ssid);
            } else {
                if (ssid_whitelist != null && ssid_whitelist.contains(ssid)) {
                    shouldAutoSecure = true;
                } else if (networkType.equalsIgnoreCase(SecurityState.NON_SECURED.toString())) {
                    shouldAutoSecure = true; // should we prompt for unsecured and open networks?, if so when?
                } else {
                    shouldAutoSecure = autoSecurePrefs.contains(ssid);
                }
            }
        }
        if(LOG.isDebugEnabled()) {
            LOG.debug("autosecured={}, connectionSubtype={}", shouldAutoSecure, networkType);
        }
        return shouldAutoSecure;
    }

}
