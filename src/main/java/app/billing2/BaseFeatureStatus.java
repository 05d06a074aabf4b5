/*
 * Tracks one feature's connection status flags and relays each change to registered
 * ConnectionSettings listeners. The constructor subscribes this object to vpnState, so changes
 * reported there arrive through the setters. Setters backed by a field update it only when the
 * value differs, log the change and call the matching notify method. That method walks a copy of
 * the listener list taken under the list's lock. Getters combine these flags with settings,
 * statusChecker and config to derive the feature status, a prioritized sub-status, status text and
 * a tooltip. A non-null override replaces the derived status or sub-status.
 */
package app.billing2;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.FeatureSubStatus;
import com.velledex.common.BaseStatusApi;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.account.lookup.VpnController;
import app.api.ConnectionSettings;
import app.billing2.VpnPermissionApi.PermissionCallback;
import app.cache.file.ConnectionMonitor;
import app.inject.FeatureManager;
import app.settings.Asserts;
import app.settings.ConnectionTypeInfo;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.status.StatusItem;
import app.vpn.control.VpnBase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

public abstract class BaseFeatureStatus implements BaseStatusApi, ConnectionSettings {
	public static final Logger LOG = MoboLogger.INSTANCE.getLogger(BaseFeatureStatus.class.getSimpleName());

	/**
	 * Written only by onToggle; isRegistered reads vpnState instead, so this field only stops
	 * repeated onToggle values from being forwarded again.
	 */
	public boolean registered;
	public boolean onNet;
	public boolean suspended;
	public boolean hotspotEnabled;
	public boolean otherVpnEnabled;
	public boolean captive;
	public ConnectionType connectionType;
	/**
	 * Guarded by its own monitor in snapshotListeners and in add and remove.
	 */
	public final List<ConnectionSettings> listeners = new ArrayList<>();
	/**
	 * Tri-state: isOffNet treats null as well as TRUE as off-net, so only an explicit FALSE counts
	 * as not off-net.
	 */
	public Boolean offNet = null;
	/**
	 * Zero means no failure; any other code makes getFeatureSubStatus report
	 * OUTSIDEPROTOCOL_AUTH_FAILED unless an earlier check matches first.
	 */
	public int authServerStatus;
	public NetworkTrafficRedirectingState redirectingState = NetworkTrafficRedirectingState.STOPPED;
    /**
     * When non-null, getFeatureStatus returns this as is and skips every check; setting it back to
     * null restores the derived value.
     */
    public StatusItem.StatusState featureStatusOverride = null;
    /**
     * Same rule for getFeatureSubStatus: non-null wins over every check.
     */
    public FeatureSubStatus featureSubStatusOverride = null;
    public final VpnController vpnState;
	public final Feature uiFeature;
	public final FeatureManager statusChecker;
	public final ConnectionMonitor config;
	public final SettingsStore2 settings;
	public final VpnBase textProvider;
	public PermissionCallback vpnPermissionChecker;

	public BaseFeatureStatus(final Feature uiFeature, final FeatureManager statusChecker,
			final VpnController vpnState,
			final SettingsStore2 settings, final ConnectionMonitor config, final VpnBase textProvider) {
		this.uiFeature = uiFeature;
		this.statusChecker = statusChecker;
		this.vpnState = vpnState;
		this.settings = settings;
		this.config = config;
		// Seeded from the current network state so isNetworkConnected has a value before any
		// setConnectionType call.
		connectionType = config.getNetworkState().getType();
		this.textProvider = textProvider;
		// Runs last, after every field here is assigned, because vpnState may call back into this
		// object; fields declared by a subclass are still unset at this point.
		vpnState.registerStatusChangeListener(this);
	}

	@Override public void setHotspotEnabled(final boolean enabled) {
		// An unchanged value is ignored, so repeated reports send no duplicate notifications; the
		// other field-backed setters follow the same rule.
		if (hotspotEnabled != enabled) {
			hotspotEnabled = enabled;
			LOG.warn("{} Status: Hotspot active - {}", uiFeature, enabled);
			notifyHotspot(enabled);
		}
	}

	@Override public void setCaptive(final boolean enabled) {
		if (captive != enabled) {
			captive = enabled;
			LOG.warn("{} Status: Captive Network Changed - {}", uiFeature, enabled);
			notifyCaptive(enabled);
		}
	}

	@Override public void setConnectionType(final ConnectionType connectionType) {
		if (this.connectionType != connectionType) {
			this.connectionType = connectionType;
			LOG.warn("{} Status: connectionType now {}", uiFeature, connectionType);
			notifyConnectionType(connectionType);
		}
	}

	/**
	 * No field backs this: the value is logged and forwarded on every call, even if unchanged,
	 * while isUserDisabled derives its answer from settings.
	 */
	@Override public void setUserDisabled(final boolean enabled) {
		LOG.warn("{} Status: user disabled now {}", uiFeature, enabled);
		notifyUserDisabled(enabled);
	}

	@Override public void onToggle(final boolean registered) {
		if (this.registered != registered) {
			this.registered = registered;
			notifyRegistered(registered);
			LOG.warn("{} Status: registered now {}", uiFeature, this.registered);
		}
	}

	@Override public void setOnNet(final boolean onNet) {
		if (this.onNet != onNet) {
			this.onNet = onNet;
			LOG.warn("{} Status: on-net now {}", uiFeature, onNet);
			notifyOnNet(onNet);
		}
	}

	@Override public void setAuthServerStatus(final int statusCode) {
		if (authServerStatus != statusCode) {
			authServerStatus = statusCode;
			LOG.warn("{} Status: Auth Server status change statusCode={}", uiFeature, statusCode);
			notifyAuthServerStatus(authServerStatus);
		}
	}

	/**
	 * Copies under the lock so listeners run without holding it. A listener that registers or
	 * unregisters during a callback affects only later notifications, and the loop cannot hit a
	 * ConcurrentModificationException.
	 */
	public List<ConnectionSettings> snapshotListeners() {
		synchronized (listeners) {
			return new LinkedList<ConnectionSettings>(listeners);
		}
	}

	/**
	 * Forwards the reset to listeners only; this object's own flags keep their values.
	 */
	@Override public void reset() {
		for (final ConnectionSettings c : snapshotListeners()) {
			c.reset();
		}

	}

    /**
     * Turns the current sub-status into its localized text id, looks that id's name up in
     * LocalizedTextConfig, and passes the string through textProvider.resolveHost.
     */
    public String getLocalizedStatus() {
        final FeatureSubStatus feature = getFeatureSubStatus();
        final String key = feature.getLocalizedTextId().name();
        final String str = LocalizedTextConfig.get(key);
        return textProvider.resolveHost(str);
	}

	public Boolean getOffNetValue() {
		return offNet;
	}

	@Override public int getAuthServerStatus() {
		return authServerStatus;
	}

	@Override public ConnectionType getConnectionType() {
		return connectionType;
	}

	@Override public String getCurrentStatus(final ConnectionType connectionType, final boolean registering) {
		// The parameter shadows the connectionType field. A detailed message is built when the
		// feature cannot be used on the given connection type or the sub-status is CAPTIVE_PORTAL;
		// otherwise the shared statusGlobal text is used. For example, a usable connection behind
		// a captive portal still gets the detailed captive text.
		String statusText = !statusChecker.canUseFeature(uiFeature, connectionType, true) || FeatureSubStatus.CAPTIVE_PORTAL == getFeatureSubStatus() ?
				textProvider.formatStatusMessage(getLocalizedStatus(), registering, this, settings) :
				textProvider.resolveHost(LocalizedTextConfig.get(CustomizableStrings.statusGlobal.name()));
		return statusText;
	}

	@Override public StatusItem.StatusState getFeatureStatus() {
		if (featureStatusOverride != null) return featureStatusOverride;

		// Disabled wins over connectivity: an off ENABLED setting or an inactive feature reports
		// DISABLED even while connected.
		if (!settings.getBooleanValue(SettingKey.ENABLED) || !statusChecker.isFeatureActive(uiFeature)) {
			return StatusItem.StatusState.DISABLED;
		}

		// In this class only ACTIVE_GOOD or INACTIVE are derived; ACTIVE_BAD and WARNING come only
		// through the override.
		return config.isConnected()? StatusItem.StatusState.ACTIVE_GOOD : StatusItem.StatusState.INACTIVE;
	}

	@Override public FeatureSubStatus getFeatureSubStatus() {
		if (featureSubStatusOverride != null) return featureSubStatusOverride;

		// Checks run in priority order and the first match wins; for example, a user-disabled
		// feature on a captive network reports DISABLED, not CAPTIVE_PORTAL.
		if (isUserDisabled()) return FeatureSubStatus.DISABLED;

		if (!isRegistered()) return FeatureSubStatus.NOT_ACTIVATED;

		// Reached only for an enabled, registered feature, so only then does this path invoke
		// vpnPermissionChecker.
		if (isVPNProfileRevoked(false)) return FeatureSubStatus.VPN_PROFILE_REVOKED;

		if (isSuspended()) return FeatureSubStatus.SUSPENDED;

		if (isOtherVpnEnabled()) return FeatureSubStatus.OTHER_VPN_ACTIVE;

		if (isHotSpotEnabled()) return FeatureSubStatus.HOTSPOT_ENABLED;

		if (getAuthServerStatus() != 0) return FeatureSubStatus.OUTSIDEPROTOCOL_AUTH_FAILED;

		if (isCaptive()) return FeatureSubStatus.CAPTIVE_PORTAL;

		if (!isNetworkConnected()) return FeatureSubStatus.NO_NETWORK_CONNECTION;

		// Unregistered states already returned above, so here this is true only while
		// redirectingState is STARTING.
		if (isInitializing()) return FeatureSubStatus.INITIALIZING;

		if (isInactiveForConnection()) return FeatureSubStatus.INACTIVE_FOR_CONNECTION;

		return FeatureSubStatus.NONE;
	}

	@Override public String[] getInterfaceAddressesCellular() {
		// A missing set gives null rather than an empty array; otherwise the array holds the set's
		// elements in its iteration order.
		final Set<String> addresses = settings.getStringSetValue(SettingKey.INTERFACE_ADDRESSES_CELLULAR);
		return addresses != null ? addresses.toArray(new String[0]) : null;
	}

	@Override public String[] getInterfaceAddressesWifi() {
		final Set<String> addresses = settings.getStringSetValue(SettingKey.INTERFACE_ADDRESSES_WIFI);
		return addresses != null ? addresses.toArray(new String[0]) : null;
	}

	@Override public NetworkTrafficRedirectingState getNetworkTrafficRedirectingState() {
		return redirectingState;
	}

	@Override public String getToolTipText() {
		final StatusItem.StatusState status = getFeatureStatus();
		String tip = null;
		// ACTIVE_BAD and INACTIVE share one template; any state not listed throws
		// IllegalStateException.
		switch (status) {
			case ACTIVE_GOOD:
				tip = LocalizedTextConfig.get(CustomizableStrings.tooltipEnabled.name());
				break;
			case ACTIVE_BAD:
			case INACTIVE:
				// ENCRYPT and BOND fill the connection slot with the localized Wi-Fi word; other
				// features replace the placeholder with itself, so it stays in the text.
				String conn = (uiFeature.equals(Feature.ENCRYPT) || uiFeature.equals(Feature.BOND)) ?
						LocalizedTextConfig.get(CustomizableStrings.wifiSingular.name()) : "%%ALT_CONNTYPE%%";
				tip = LocalizedTextConfig.get(CustomizableStrings.tooltipEnabledNotRunning.name()).replace(
						"%%ALT_CONNTYPE%%", conn);
				break;
			case DISABLED:
				tip = LocalizedTextConfig.get(CustomizableStrings.tooltipDisabled.name());
				break;
			case WARNING:
				tip = LocalizedTextConfig.get(CustomizableStrings.tooltipWarning.name());
				break;
			default:
				throw new IllegalStateException("status is not valid: " + status);
		}
		String text = FeatureUIConfig.getFeatureDisplayName(uiFeature);
		// Feature name and verb are filled in after the template is chosen; the finished text then
		// goes through resolveHost.
		tip = tip.replaceAll("%%FEATURE%%", text);
		text = FeatureUIConfig.getFeatureVerb(uiFeature);
		tip = tip.replaceAll("%%FEATUREVERB%%", text);

		return textProvider.resolveHost(tip);
	}

	@Override public Feature getUiFeature() {
		return uiFeature;
	}

	public boolean isInactiveForConnection() {
		// Reads the live network type from config rather than the cached connectionType, so it can
		// disagree with isNetworkConnected until setConnectionType catches up.
		return statusChecker.isFeatureActive(uiFeature) && !statusChecker.canUseFeature(uiFeature, config.getNetworkState().getType(), true);
	}

	public boolean isRedirecting() {
		// Only STARTED counts; STARTING, for example, gives false.
		final boolean redirecting =
				NetworkTrafficRedirectingState.STARTED == redirectingState;
		LOG.info("{} Status: isRedirecting={}", uiFeature, redirecting);
		return redirecting;
	}

	@Override public boolean isCaptive() {
		return captive;
	}

	@Override public boolean isHotSpotEnabled() {
		return hotspotEnabled;
	}

	@Override public boolean isInitializing() {
		final boolean registered = isRegistered();
		// True when not registered, or when registered while STARTING. Registered with STARTED
		// gives false; unregistered with STARTED gives true.
		final boolean initializing =
				!(registered
						&& redirectingState != NetworkTrafficRedirectingState.STARTING);
		LOG.info("{} Status: isInitializing={} isRegistered={} networkTrafficRedirectingState={} offNet={}", uiFeature, initializing,
				registered, redirectingState, offNet);
		return initializing;
	}

	@Override public boolean isNetworkConnected() {
		// Judged from the cached connectionType set by the constructor or setConnectionType.
		return ConnectionTypeInfo.isKnownType(connectionType);
	}

	@Override public boolean isOffNet() {
		Boolean offValue = getOffNetValue();
		// Same as Boolean.TRUE.equals(offValue) or null: null and TRUE give true, only FALSE gives
		// false.
		final boolean offNet = new Boolean(true).equals(offValue) || null == offValue;
		LOG.info("{} Status: offNet={}", uiFeature, offNet);
		return offNet;
	}

	@Override public boolean isOnNet() {
		LOG.info("{} Status: onNet={}", uiFeature, onNet);
		return onNet;
	}

	@Override public boolean isOtherVpnEnabled() {
		return otherVpnEnabled;
	}

	@Override public boolean isRegistered() {
		// Comes from vpnState's capture flag, not from the registered field.
		return vpnState.isCaptureEnabled();
	}

	@Override public boolean isSuspended() {
		return suspended;
	}

	@Override public boolean isUserDisabled() {
		final boolean enabled = settings.getBooleanValue(SettingKey.ENABLED);
		final boolean featureActive = statusChecker.isFeatureActive(uiFeature);
		// Disabled if either the ENABLED setting is off or statusChecker reports the feature
		// inactive.
		final boolean isUserDisabled = !enabled || !featureActive;
		LOG.info("{} Status: isUserDisabled={}, isEnabled={}, isFeatureDisabled={}", uiFeature, isUserDisabled, enabled, featureActive);
		return isUserDisabled;
	}

    @Override public boolean isVPNProfileRevoked() {
        // Passes the ENABLED setting: when enabled, only HASVPN and VPN_REVOKED decide; when
        // disabled, an active other VPN also counts as not revoked.
        return isVPNProfileRevoked(settings.getBooleanValue(SettingKey.ENABLED));
    }

	public void notifyAuthServerStatus(final int statusCode) {
		// Unlike the other notify methods, this one also logs the listener snapshot at debug level
		// before forwarding.
		final List<ConnectionSettings> temp = snapshotListeners();
		LOG.debug("{} Status: Auth Server status change listener - [{}]", uiFeature, temp);
		for (ConnectionSettings t : temp) {
			t.setAuthServerStatus(statusCode);
		}
	}

	public void notifyCaptive(final boolean enabled) {
		for (final ConnectionSettings t : snapshotListeners()) {
			t.setCaptive(enabled);
		}
	}

	public void notifyConnectionType(final ConnectionType connectionType) {
		for (final ConnectionSettings t : snapshotListeners()) {
			t.setConnectionType(connectionType);
		}
	}

	public void notifyHotspot(final boolean enabled) {
		for (final ConnectionSettings t : snapshotListeners()) {
			t.setHotspotEnabled(enabled);
		}
	}

	public void notifyRedirectingState(final NetworkTrafficRedirectingState state) {
		for (final ConnectionSettings t : snapshotListeners()) {
			t.onNetworkTrafficRedirectingStateChange(state);
		}
	}

	@Override public void onNetworkTrafficRedirectingStateChange(final NetworkTrafficRedirectingState state) {
		// The change check runs before the assertion, so a repeated value returns without reaching
		// it.
		if (redirectingState != state) {
			Asserts.assertWithMessage(state != null, "NetworkTrafficRedirectingState should be non-null");
			redirectingState = state;
			LOG.warn("{} Status: networkTrafficRedirectingState now {}", uiFeature, state);
			// The field and the onStopped hook are both updated before listeners hear of the
			// change, so a subclass's stop handling completes first.
			if (state == NetworkTrafficRedirectingState.STOPPED) onStopped();
			notifyRedirectingState(state);
		}
	}

	/**
	 * Empty hook, called only from the redirecting-state handler when the state becomes STOPPED.
	 */
	public void onStopped() {

	}

	public void notifyOnNet(final boolean enabled) {
		for (final ConnectionSettings t : snapshotListeners()) {
			t.setOnNet(enabled);
		}
	}

	@Override public void setOtherVpnEnabled(final boolean enabled) {
		if (otherVpnEnabled != enabled) {
			otherVpnEnabled = enabled;
			LOG.warn("{} Status: Other Vpn enabled - {}", uiFeature, enabled);
			notifyOtherVpn(enabled);
		}
	}

	/**
	 * Locks both this object and the list; snapshotListeners relies only on the list lock.
	 * Duplicates are allowed, so a listener added twice is notified twice and needs two removals.
	 */
	@Override public synchronized void registerStatusChangeListener(final ConnectionSettings listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void notifyOtherVpn(final boolean enabled) {
		for (final ConnectionSettings t : snapshotListeners()) {
			t.setOtherVpnEnabled(enabled);
		}
	}

	@Override public void setVpnRevoked(final boolean enabled) {
		// Like setUserDisabled, no field is kept; the flag is logged and forwarded on every call,
		// while isVPNProfileRevoked reads settings.
		LOG.warn("{} Status: VPN profile revoked now {}", uiFeature, enabled);
		notifyVpnRevoked(enabled);
	}

    @Override public void setFeatureStatusOverride(final StatusItem.StatusState status) {
        // Null clears the override and restores the derived status.
        featureStatusOverride = status;
    }

    @Override public void setFeatureSubStatusOverride(final FeatureSubStatus status) {
        featureSubStatusOverride = status;
    }

    @Override public void setVpnPermissionChecker(final PermissionCallback checker) {
        vpnPermissionChecker = checker;
    }

    /**
     * Not free of side effects: the getters it calls log, and through isVPNProfileRevoked it runs
     * vpnPermissionChecker on SDK builds other than J2Objc.
     */
    @Override public String toString() {
		return "BaseStatus{" +
				"feature=" + uiFeature +
				", registered=" + isRegistered() +
				", offNet=" + getOffNetValue() +
				", onNet=" + onNet +
				", suspended=" + suspended +
				", redirecting=" + redirectingState +
				", initializing=" + isInitializing() +
				", userDisabled=" + isUserDisabled() +
				", isVpnProfileRevoked=" + isVPNProfileRevoked() +
				", connectionType=" + connectionType +
				", hotspotEnabled=" + hotspotEnabled +
				'}';
	}

	@Override public String toStringMin() {
		// The conditional operator binds looser than +, so when DNS_PREVENT_DOT is set the result
		// is just preventDoT=y; otherwise every later term is concatenated. The on/off-net part
		// appears only when both are false, and then always as offNet=n,onNet=n,. Example:
		// registered, offNet FALSE, onNet false, not suspended, enabled, not revoked, redirecting
		// STARTED and connected gives offNet=n,onNet=n,.
		return settings.getBooleanValue(SettingKey.DNS_PREVENT_DOT) ? "preventDoT=y" : (isRegistered() ? "" : "reg=n,")
				+ (isOffNet() || isOnNet() ? "" : ((isOffNet() ? "" : "offNet=n,") + (onNet ? "" : "onNet=n,")))
				+ (suspended ? "suspended," : "")
				+ (isInitializing() ? "init," : "")
				+ (isUserDisabled() ? "disabled," : "")
				+ (isVPNProfileRevoked() ? "vpnRevoked," : "")
				+ (redirectingState == NetworkTrafficRedirectingState.STARTED ? "" : "redirecting=" + redirectingState + ",")
				+ (isNetworkConnected() ? "" : "conn=" + connectionType.name().charAt(0));
	}

	public void notifyRegistered(final boolean enabled) {
		for (final ConnectionSettings t : snapshotListeners()) {
			t.onToggle(enabled);
		}
	}

	@Override public synchronized void unregisterStatusChangeListener(final ConnectionSettings listener) {
		synchronized (listeners) {
			// Removes only the first matching entry; a listener that was never added leaves the
			// list unchanged.
			listeners.remove(listener);
		}
	}

	public void notifyUserDisabled(final boolean enabled) {
		for (final ConnectionSettings t : snapshotListeners()) {
			t.setUserDisabled(enabled);
		}
	}

	public void notifyVpnRevoked(final boolean enabled) {
		for (final ConnectionSettings t : snapshotListeners()) {
			t.setVpnRevoked(enabled);
		}
	}

    /**
     * Revoked unless the VPN exists and is not revoked. When the argument is false, another active
     * VPN counts as not revoked, so getFeatureSubStatus goes on to report OTHER_VPN_ACTIVE. On SDK
     * builds other than J2Objc, vpnPermissionChecker must be set first, because it is called here.
     */
    @Override public boolean isVPNProfileRevoked(final boolean inOtherVpnEnabled) {
    	if (!(Platform.isJ2Objc()) && Platform.isSdk()) {
	        vpnPermissionChecker.onResult(inOtherVpnEnabled);
	    }
        final boolean hasVpn = settings.getBooleanValue(SettingKey.HASVPN);
        final boolean isRevoked = settings.getBooleanValue(SettingKey.VPN_REVOKED);
        // Worked cases: HASVPN true and VPN_REVOKED false give false; HASVPN false with the
        // argument false and another VPN active gives false; HASVPN false with the argument true
        // gives true.
        final boolean isVPNProfileRevoked = !(hasVpn && !isRevoked || !inOtherVpnEnabled && otherVpnEnabled);
        LOG.info("{} Status: isVPNProfileRevoked={} hasVpn={} isRevoked={} ignoreOtherVpn={} otherVpnEnabled={}",
                uiFeature,
                isVPNProfileRevoked, hasVpn, isRevoked, inOtherVpnEnabled, otherVpnEnabled);
        return isVPNProfileRevoked;
    }
}
