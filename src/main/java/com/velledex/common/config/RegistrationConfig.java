/*
 * Records the outcome of a device registration: whether it succeeded, any error text, activation
 * input and its type, and device and network IDs. Every instance stamps its creation time once,
 * and validate accepts any state.
 */
package com.velledex.common.config;

import app.settings.StringUtils;

public class RegistrationConfig implements MoboConfigBase {

	public enum ActivationType {
		PLAIN_TEXT, URL
	}

	/**
	 * Milliseconds since the epoch, taken from System.currentTimeMillis in the no-argument
	 * constructor and never changed afterwards.
	 */
	private final long timestamp;
	private String activationInput;
	private ActivationType activationType;
	private String deviceId;
	private String protectedNetworkId;
	private String error;
	private boolean isRegistered;

	/**
	 * Chains to this() so the timestamp is set before the result fields.
	 */
	public RegistrationConfig(boolean registered, String error) {
		this();
		this.error = error;
		isRegistered = registered;
	}

	public RegistrationConfig() {
		this.timestamp = System.currentTimeMillis();
	}

	public String getActivationInput() {
		return activationInput;
	}

	public RegistrationConfig.ActivationType getActivationType() {
		return activationType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getError() {
		return error;
	}

	public String getProtectedNetworkId() {
		return protectedNetworkId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean hasActivationValues() {
		return !StringUtils.isBlank(activationInput) || activationInput != null;
	}

	public boolean isRegistered() {
		return isRegistered;
	}

	public void setActivationInput(String activationInput) {
		this.activationInput = activationInput;
	}

	public void setActivationType(RegistrationConfig.ActivationType activationType) {
		this.activationType = activationType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setProtectedNetworkId(String protectedNetworkId) {
		this.protectedNetworkId = protectedNetworkId;
	}

	public void setRegistered(boolean registered) {
		isRegistered = registered;
	}

	@Override
	public String toString() {
		return "RegistrationConfig{" +
				"timestamp=" + timestamp +
				", activationInput='" + activationInput + '\'' +
				", activationType=" + activationType +
				", deviceId='" + deviceId + '\'' +
				", protectedNetworkId='" + protectedNetworkId + '\'' +
				", error='" + error + '\'' +
				", isRegistered=" + isRegistered +
				'}';
	}

	/**
	 * No checks; every combination of fields, including all nulls, is accepted.
	 */
	@Override
	public void validate() throws IllegalArgumentException {}
}
