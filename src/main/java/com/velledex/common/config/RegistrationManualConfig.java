/*
 * Immutable set of credentials for registering a device by hand against an API server. All six
 * fields are final and set only in the constructor, and validate requires all of them.
 */
package com.velledex.common.config;

import app.settings.WifiSecurityHelper;

public class RegistrationManualConfig implements MoboConfigBase {
	private final String apiServer;
	private final String customerId;
	private final String deviceId;
	private final String key;
	private final String keyId;
	private final String keyType;

	/**
	 * Parameter order puts keyId before key, the reverse of the field order, so positional callers
	 * must follow this signature.
	 */
	public RegistrationManualConfig(String apiServer, String customerId, String deviceId, String keyId, String key, String keyType) {
		this.apiServer = apiServer;
		this.customerId = customerId;
		this.deviceId = deviceId;
		this.keyId = keyId;
		this.key = key;
		this.keyType = keyType;
	}

	public String getApiServer() {
		return apiServer;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getKey() {
		return key;
	}

	public String getKeyId() {
		return keyId;
	}

	public String getKeyType() {
		return keyType;
	}

	@Override
	public String toString() {
		// Masks key, since validate puts this string into its exception message.
		return "RegistrationManualConfig{" +
				"apiServer=" + apiServer +
				", customerId=" + customerId +
				", deviceId=" + deviceId +
				", keyId=" + keyId +
				", key=" + (WifiSecurityHelper.isEmptyString(key) ? key : "****") +
				", keyType=" + keyType +
				'}';
	}

	/**
	 * Throws if WifiSecurityHelper.isEmptyString reports any one of the six fields, with all
	 * fields listed through toString in the message.
	 */
	@Override
	public void validate() throws IllegalArgumentException
	{
		if (WifiSecurityHelper.isEmptyString(apiServer)
				|| WifiSecurityHelper.isEmptyString(customerId)
				|| WifiSecurityHelper.isEmptyString(deviceId)
				|| WifiSecurityHelper.isEmptyString(keyId)
				|| WifiSecurityHelper.isEmptyString(key)
				|| WifiSecurityHelper.isEmptyString(keyType)
		) {
			throw new IllegalArgumentException("Missing required field(s) " + this.toString());
		}
	}
}
