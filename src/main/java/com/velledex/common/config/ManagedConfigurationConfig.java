package com.velledex.common.config;

import app.api.ConfigSource;
import app.billing2.Labeled;
import app.vpn.control.VpnBase;
import java.util.Map;

/**
 * Activation through the device management (managed configuration): the keys under which the activation value and the user name are handed to the app.
 */
public class ManagedConfigurationConfig implements MoboConfigBase {
	private static final long serialVersionUID = 828516058569785446L;

	private boolean enabled;
	private String activationKey;
	private String firstNameKey;
	private String lastNameKey;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	public String getFirstNameKey() {
		return firstNameKey;
	}

	public void setFirstNameKey(String firstNameKey) {
		this.firstNameKey = firstNameKey;
	}

	public String getLastNameKey() {
		return lastNameKey;
	}

	public void setLastNameKey(String lastNameKey) {
		this.lastNameKey = lastNameKey;
	}

	/**
	 * True when managed activation is on in the loaded config and names an activation key.
	 */
	public static boolean isExpectingManagedConfigActivationInput() {
		ManagedConfigurationConfig c = MoboConfigInstance.get().getGlobal().getManagedConfiguration();
		return c != null && c.isEnabled() && c.getActivationKey() != null && !c.getActivationKey().isEmpty();
	}

	/**
	 * The activation value handed over by the managed configuration, or null.
	 */
	public static String getManagedConfigActivationInput(ConfigSource source) {
		if (source == null || !isExpectingManagedConfigActivationInput()) {
			return null;
		}
		return source.getString(MoboConfigInstance.get().getGlobal().getManagedConfiguration().getActivationKey(), null);
	}

	public static boolean isEnabledAndHasActivationValue(ConfigSource source) {
		String value = getManagedConfigActivationInput(source);
		return value != null && !value.trim().isEmpty();
	}

	/**
	 * The managed value under the key, with host placeholders resolved; null when there is none.
	 */
	public static String getManagedConfigValue(ConfigSource source, ManagedConfigurationConfig config, String key, VpnBase vpnBase) {
		if (source == null || config == null || key == null) {
			return null;
		}
		String value = source.getString(key, null);
		return value == null || vpnBase == null ? value : vpnBase.resolveHost(value);
	}

	/**
	 * True when managed activation is expected and the form has fields to fill.
	 */
	public static boolean canDoManagedConfigActivation(Map<String, Labeled> inputFields) {
		return isExpectingManagedConfigActivationInput() && inputFields != null && !inputFields.isEmpty();
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
