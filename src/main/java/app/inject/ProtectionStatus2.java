/*
 * Tracks whether the device is protected for the BLOCK feature and turns that into listener
 * notifications, status values and status text. shouldBeProtected combines base-class flags with
 * the protected network id and the provider health. isVpnActive returns the cached value or
 * recomputes it. Most notify and set overrides end with setProtected(isVpnActive()) so that a
 * changed input reaches listeners. setProtected posts to the ReportingPreferences listeners on
 * TaskScheduler only when the stored flag flips. The presenter methods build the feature status,
 * sub-status and localized text from the same state, so reading them can also trigger
 * notifications.
 */
package app.inject;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.FeatureSubStatus;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.logging.MoboLogger;

import app.account.lookup.VpnController;
import app.api.ConnectionSettings;
import app.api.ReportingPreferences;
import app.billing2.BaseFeatureStatus;
import app.billing2.VpnPermissionApi;
import app.cache.file.ConnectionMonitor;
import app.capture.ConfigProvider;
import app.feature.validation.ValidationListener;
import app.settings.StringUtils;
import app.settings.Asserts;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.status.StatusItem.StatusState;
import app.vpn.control.VpnBase;

import java.util.List;

import org.slf4j.Logger;

public class ProtectionStatus2 extends BaseFeatureStatus implements VpnPermissionApi, ReportingPreferences {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ProtectionStatus2.class.getSimpleName());

    /**
     * When non-null, isVpnActive returns this and skips both shouldBeProtected and setProtected,
     * so that path sends no update to listeners.
     */
    public Boolean cachedProtected = null;

    /**
     * The last protection state sent to listeners; setProtected posts only when this changes.
     */
    public boolean protectedFlag;

    /**
     * Last value accepted by setProviderGood. It starts false, so the off-net branch of
     * shouldBeProtected stays false until a provider reports good.
     */
    public boolean providerGood;

    /**
     * A non-empty id makes isRevoked true, which forces isOnNet true and isOffNet false. Any
     * connection type other than WIFI clears it.
     */
    public String protectedNetworkId;
    /**
     * Consulted only through isPaused in getFeatureStatus.
     */
    public final ConfigProvider settingsSource;


    public ProtectionStatus2(FeatureManager featureManager,
                             ValidationListener validationListener,
                             VpnController controller, SettingsStore2 prefs,
                             ConnectionMonitor monitor,
                             ConfigProvider settingsSource,
                             VpnBase vpnState) {
        super(Feature.BLOCK, featureManager, controller, prefs, monitor, vpnState);
        // Assigned before registration, so a callback that reaches getFeatureStatus during
        // registration finds it set.
        this.settingsSource = settingsSource;
        // Registers itself as a listener and as the controller's reporting listener during
        // construction, before any subclass fields are set.
        featureManager.addListener(this);
        validationListener.addListener(this);
        controller.addReportingListener(this);
    }


    //////// DOMAIN METHODS

    @Override
    public boolean isPermissionGranted() {
        // Read from the HASVPN setting on each call; nothing is cached.
        return this.settings.getBooleanValue(SettingKey.HASVPN);
    }

    public boolean isProtectedOnNet() {
        // isRevoked being true already makes isOnNet true, so this reduces to a non-empty
        // protected network id plus a live connection.
        return isOnNet() && isRevoked()
                && isNetworkConnected();
    }


    /**
     * Whether the device should be considered safe/protected from a privacy/security perspective
     *
     * @return whether user is protected
     */
    public boolean shouldBeProtected() {
        if (isProtectedOnNet())
            return true;

        // The off-net path needs every listed condition. isOffNet requires no protected id, so
        // this branch applies only without one. An authServerStatus of 0 means no auth failure.
        // Example: on Wi-Fi with no id, redirecting, not captive, auth code 0 and providerGood
        // true, the result is true; with providerGood false it is false.
        return !isInitializing() &&
                !isVPNProfileRevoked() &&
                !isUserDisabled() &&
                isRedirecting() &&
                !isCaptive() &&
                isOffNet() &&
                isNetworkConnected() &&
                (authServerStatus == 0) &&
                providerGood;
    }

    //////// OBSERVABLE METHODS OF THIS EVENT GENERATOR

    public final void notifyNetworkIdChanged(String networkId) {
        for (ConnectionSettings listener : snapshotListeners()) {
            // Only listeners that also implement ReportingPreferences receive the new id; the
            // others are skipped.
            if (listener instanceof ReportingPreferences) {
                ((ReportingPreferences)listener).setProtectedNetworkId(networkId);
            }
        }
    }

    public void notifyProtectionChanged(boolean state) {
        List<ConnectionSettings> listenerList = this.snapshotListeners();
        // Runs on the TaskScheduler thread when reached through postProtectionChange.
        logger.debug("Status: Protection change listener - [{}]", listenerList);
        for (ConnectionSettings listener : listenerList) {
            if (listener instanceof ReportingPreferences) {
                ((ReportingPreferences)listener).setProtected(state);
            }
        }
    }

    /**
     * Whether the device is actively protected
     *
     * @return whether device is protected
     */
    @Override
    public boolean isVpnActive() {
        // A cached value short-circuits the check, so changed inputs are not reflected while it is
        // set.
        if (cachedProtected != null) {
            return cachedProtected;
        }

        boolean newProtected = shouldBeProtected();
        // Because setProtected posts only on a change, calling isVpnActive from getters such as
        // getFeatureStatus notifies listeners only when the result differs from protectedFlag.
        this.setProtected(newProtected);
        return newProtected;
    }

    /**
     * Notify listeners in a different thread.
     */
    public void postProtectionChange(final boolean state) {
        // The state is captured as a final parameter, so each task delivers the value from the
        // time of the change even if protectedFlag flips again before the task runs.
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                notifyProtectionChanged(state);
            }
        });
    }

    public void notifyProviderGood(boolean newGood) {
        for (ConnectionSettings listener : snapshotListeners()) {
            if (listener instanceof ReportingPreferences) {
                ((ReportingPreferences)listener).setProviderGood(newGood);
            }
        }
        // isVpnActive already calls setProtected when nothing is cached, so this outer call
        // usually finds no change and posts nothing. With a cached value, the outer call is the
        // one that can post.
        setProtected(isVpnActive());
    }

    @Override
    public void setConnectionType(ConnectionType type) {
        // A repeated type is ignored, so none of the resets below run twice for the same type.
        if (this.connectionType != type) {
            this.connectionType = type;
            if (ConnectionType.WIFI == type) {
                logger.warn("Status: connectionType now WIFI");
            } else {
                logger.warn("Status: connectionType now {}, resetting Protected Network ID",
                        type);
                // Clearing the id drops isRevoked, so on-net protection ends when the type is not
                // WIFI.
                setProtectedNetworkId(null); //on mobile data not protected
            }
            // onNet is reset on every type change, before protection is recomputed, so a stale
            // on-net flag cannot keep the device protected.
            setOnNet(false);
            // The notifyConnectionType override itself ends with setProtected(isVpnActive()), so
            // the next line normally posts nothing new.
            notifyConnectionType(type);
            setProtected(isVpnActive());
        }
    }

    @Override
    public void setUserDisabled(boolean allowed) {
        super.setUserDisabled(allowed);
        setProtected(isVpnActive());
    }

    //////// PRESENTER METHODS

    /**
     * Returns the protected network id
     */
    @Override
    public String getProfileName() {
        // Null or empty when no protected network is known.
        return protectedNetworkId;
    }

    /**
     * Builds the status text based on status
     *
     * @param type            - the connection type
     */
    @Override
    public String getCurrentStatus(ConnectionType type, boolean serviceDisabled) {
        StringBuilder sb = new StringBuilder();
        boolean protectionState = this.isVpnActive();
        FeatureSubStatus subStatus = getFeatureSubStatus();

        if (protectionState) {
            if (isOnNet()) {
                sb.append(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.statusProtectedLocalNetwork.name()));
                // Reaching this line means protection is on, but the sub-status can still differ
                // from NONE because the sub-status chain is checked in priority order. When it
                // does, the reason is added on a second line.
                if (isRevoked() && subStatus != FeatureSubStatus.NONE) {
                    sb.append('\n');
                    sb.append(getLocalizedStatus());
                }
            } else if (type == ConnectionType.WIFI) {
                sb.append(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.statusProtectedWifi.name()));
            } else {
                // Wi-Fi was handled above, so any other type here, such as ROAMING, passes. A type
                // that is neither cellular nor roaming triggers the message with that type.
                Asserts.assertWithMessage(type == ConnectionType.CELLULAR
                        || type == ConnectionType.ROAMING,
                        "To be in Protected state, connection type must be Wi-Fi or cellular" +
                                "" +
                                "" +
                                " but connectionType=" + type);
                sb.append(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.statusProtectedCellular.name()));
            }
        } else { // Unprotected state
            sb.append(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.statusUnprotectedBase.name()));
            sb.append(' ');
            sb.append(getLocalizedStatus());
        }

        // textProvider finishes the message using serviceDisabled and the current settings.
        String status = this.textProvider.formatStatusMessage(sb.toString(), serviceDisabled,
                this, this.settings);
        logger.debug("Status: getStatusText: {}, subStatus={}", status, subStatus.name());
        return status;
    }

    @Override
    public StatusState getFeatureStatus() {
        if (featureStatusOverride != null)
            return featureStatusOverride;

        // Reapplies the current redirectingState through the base handler before deciding, so the
        // flags below reflect it.
        onNetworkTrafficRedirectingStateChange(redirectingState);

        // Active protection wins over pause, user disable and suspension.
        if (isVpnActive()) {
            return StatusState.ACTIVE_GOOD;
        }

        boolean isDisabledByUser = isUserDisabled();
        boolean isVpnRevoked = isSuspended();

        //stopped if user or system disabled but not if VPN is just off-net
        StatusState status;
        // Example: paused, with a network, gives DISABLED. Not paused or disabled but offline
        // gives INACTIVE. Connected but unprotected gives ACTIVE_BAD.
        if (settingsSource.isPaused() || isDisabledByUser || isVpnRevoked) {
            status = StatusState.DISABLED;
        } else if (!isNetworkConnected()) {
            status = StatusState.INACTIVE;
        } else {
            status = StatusState.ACTIVE_BAD;
        }
        return status;
    }

    @Override
    public FeatureSubStatus getFeatureSubStatus() {
        if (featureSubStatusOverride != null)
            return featureSubStatusOverride;

        onNetworkTrafficRedirectingStateChange(redirectingState);

        boolean protectionState = this.isVpnActive();

        FeatureSubStatus subStatus;
        // The checks run in priority order and the first match wins. For example, a user-disabled
        // device behind a captive portal reports DISABLED. Protected off-net reports NONE before
        // any other check.
        if (protectionState && !isOnNet()) {
            subStatus = FeatureSubStatus.NONE;
        } else if (this.isUserDisabled()) {
            subStatus = FeatureSubStatus.DISABLED;
        } else if (!this.isRegistered()) {
            subStatus = FeatureSubStatus.NOT_ACTIVATED;
        } else if (this.isVPNProfileRevoked(false)) {
            subStatus = FeatureSubStatus.VPN_PROFILE_REVOKED;
        } else if (this.isSuspended()) {
            subStatus = FeatureSubStatus.SUSPENDED;
        } else if (this.isOtherVpnEnabled()) {
            subStatus = FeatureSubStatus.OTHER_VPN_ACTIVE;
        } else if (this.isHotSpotEnabled()) {
            subStatus = FeatureSubStatus.HOTSPOT_ENABLED;
        } else if (this.isCaptive()) {
            subStatus = FeatureSubStatus.CAPTIVE_PORTAL;
        } else if (this.getAuthServerStatus() != 0) {
            subStatus = FeatureSubStatus.OUTSIDEPROTOCOL_AUTH_FAILED;
        } else if (!isNetworkConnected()) {
            subStatus = FeatureSubStatus.NO_NETWORK_CONNECTION;
        } else if (isInitializing()) {
            subStatus = FeatureSubStatus.INITIALIZING;
        } else if (protectionState) {
            subStatus = FeatureSubStatus.NONE;
        } else {
            subStatus = FeatureSubStatus.UNPROTECTED;
        }
        return subStatus;
    }

    /**
     * determines text for Tool-Tip
     */
    @Override
    public String getToolTipText() {
        String toolTip;
        // When protected, the base tooltip is used. Otherwise the full status text for the current
        // connection type is used, with serviceDisabled set to false.
        if (isVpnActive()) {
            toolTip = super.getToolTipText();
        } else {
            toolTip = this.getCurrentStatus(this.config.getNetworkState().getType(), false);
        }
        return toolTip;
    }

    @Override
    public boolean isInitializing() {
        boolean initialized = super.isInitializing();

        Boolean currentOffnet = getOffNetValue();
        boolean currentOnNet = this.isOnNet();
        // The device counts as initializing while the base class says so or while the off-net
        // value is still unknown (null), as it is after onStopped.
        boolean value = initialized || currentOffnet == null;
        logger.info("Status: isInitializing={} isRegistered={} networkTrafficRedirectingState={} offNet={} isOnNet={}",
                value, this.registered, this.redirectingState, currentOffnet, currentOnNet);
        return value;
    }

    @Override
    public boolean isOffNet() {
        // A protected network id forces off-net to false, whatever the base flag says.
        boolean value = super.isOffNet() && !isRevoked();
        logger.info("Status: isOffNet={} protectedNetworkId={}", value, protectedNetworkId);
        return value;
    }

    @Override
    public boolean isOnNet() {
        // A protected network id forces on-net to true, whatever the onNet field says.
        boolean value = super.isOnNet() || isRevoked();
        logger.info("Status: isOnNet={}: onNet={}, protectedNetworkId={}", value, onNet,
                protectedNetworkId);
        return value;
    }


    //reporting preference methods
    @Override
    public void setProtected(boolean isSendingReports) {
        // Only a change posts. Going from false to true posts true; setting true again posts
        // nothing.
        if (this.protectedFlag != isSendingReports) {
            this.protectedFlag = isSendingReports;
            logger.warn("Status: protected now {}", isSendingReports);
            postProtectionChange(this.protectedFlag);
        }
    }

    @Override
    public void setProviderGood(boolean enabled) {
        if (providerGood != enabled) {
            providerGood = enabled;
            logger.warn("Status: providerGood now {}", providerGood);
            // notifyProviderGood also recomputes protection once the listeners have been told.
            notifyProviderGood(providerGood);
        }

    }

    @Override
    public void setProtectedNetworkId(String name) {
        // Null-safe comparison, so setting the same id again, including null to null, does
        // nothing.
        if (!(protectedNetworkId == null ? name == null : protectedNetworkId.equals(name))) {
            logger.warn("Status: Protected Network ID - {}", name);
            this.protectedNetworkId = name;
            if (isRevoked()) {
                // With a protected id, offNet becomes a known FALSE, matching what isOffNet now
                // returns.
                this.offNet = Boolean.FALSE;
            }
            // Listeners are told only after the id and offNet fields are updated.
            notifyNetworkIdChanged(name);
        }
    }

    @Override
    public void notifyAuthServerStatus(int code) {
        // This and the notify overrides that follow let the base class record the new value first
        // and then recompute protection, so listeners hear of any change it causes.
        super.notifyAuthServerStatus(code);
        setProtected(isVpnActive());
    }

    @Override
    public void notifyConnectionType(ConnectionType type) {
        super.notifyConnectionType(type);
        setProtected(isVpnActive());
    }

    @Override
    public void notifyHotspot(boolean hotspot) {
        super.notifyHotspot(hotspot);
        setProtected(isVpnActive());
    }

    @Override
    public void notifyRedirectingState(NetworkTrafficRedirectingState redirectingState) {
        super.notifyRedirectingState(redirectingState);
        setProtected(isVpnActive());
    }

    @Override
    public void notifyOnNet(boolean isOnNet) {
        super.notifyOnNet(isOnNet);
        setProtected(isVpnActive());
    }

    @Override
    public void notifyOtherVpn(boolean enabled) {
        super.notifyOtherVpn(enabled);
        setProtected(isVpnActive());
    }

    @Override
    public void notifyRegistered(boolean registered) {
        super.notifyRegistered(registered);
        setProtected(isVpnActive());
    }

    @Override
    public void notifyUserDisabled(boolean value) {
        super.notifyUserDisabled(value);
        setProtected(isVpnActive());
    }

    @Override
    public void notifyVpnRevoked(boolean value) {
        super.notifyVpnRevoked(value);
        setProtected(isVpnActive());
    }

    @Override
    public void onStopped() {
        super.onStopped();
        logger.warn("Status: offNet now null");
        // A null offNet makes isInitializing true until a new off-net value arrives.
        offNet = null;
    }

    @Override
    public void setVpnRevoked(boolean loggingEnabled) {
        super.setVpnRevoked(loggingEnabled);
        setProtected(isVpnActive());
    }


    @Override
    public String toString() {
        // Calls isInitializing, which logs at info level on each call.
        return "ProtectionStatus{" +
                "registered=" + isRegistered() +
                ", offNet=" + getOffNetValue() +
                ", onNet=" + onNet +
                ", suspended=" + suspended +
                ", redirecting=" + redirectingState +
                ", initializing=" + isInitializing() +
                ", userDisabled=" + isUserDisabled() +
                ", isVpnProfileRevoked=" + isVPNProfileRevoked() +
                ", connectionType=" + connectionType +
                ", protectedNetworkId=" + protectedNetworkId +
                ", hotspotEnabled=" + hotspotEnabled +
                ", captive=" + isCaptive() +
                '}';
    }

    /**
     * Just like toString() but shows only FALSE values and relatively short
     */
    @Override
    public String toStringMin() {
        // With protection on and this key on, the short form hides all other flags.
        boolean preventDNSoverHttps = settings.getBooleanValue(SettingKey.DNS_PREVENT_DOT);

        // Otherwise each failing condition adds a short tag ending in a comma, and the connection
        // tag is last with no comma. The offNet and onNet tags appear only when neither isOffNet
        // nor isOnNet holds. Inside that branch isOffNet is already false, so "offNet=n," is
        // always emitted there, while onNet is read from the raw field.
        if (isVpnActive() && preventDNSoverHttps) {
            return "preventDoT=y";
        } else {
            return (isRegistered() ? "" : "reg=n,") +
                    ((isOffNet() || isOnNet()) ? "" : (
                            (isOffNet() ? "" : "offNet=n,") +
                                    (onNet ? "" : "onNet=n,")
                    )) +
                    (suspended ? "suspended," : "") +
                    (isInitializing() ? "init," : "") +
                    (isUserDisabled() ? "disabled," : "") +
                    (isVPNProfileRevoked() ? "vpnRevoked," : "") +
                    (redirectingState == NetworkTrafficRedirectingState.STARTED ?
                            "" : "redirecting=" + redirectingState + ",") +
                    (isNetworkConnected() ? "" : "conn=" + connectionType.name().charAt(0));
        }
    }


    /**
     * Whether a protected network id is set
     */
    @Override
    public boolean isRevoked() {
        // Both null and an empty string count as no protected network id.
        return !StringUtils.isEmpty(protectedNetworkId);
    }
}
