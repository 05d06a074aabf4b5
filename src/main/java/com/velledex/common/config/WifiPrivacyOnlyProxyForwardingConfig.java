package com.velledex.common.config;

/**
 * Forwarding through the privacy proxy for Wi-Fi security without VPN permission.
 */
public class WifiPrivacyOnlyProxyForwardingConfig extends DataCompressionProxyForwardingConfig {
	private static final long serialVersionUID = 131101623782655865L;

	public WifiPrivacyOnlyProxyForwardingConfig() {
	}

	public WifiPrivacyOnlyProxyForwardingConfig(DataCompressionProxyForwardingConfig other) {
		super(other);
		if (other instanceof WifiPrivacyOnlyProxyForwardingConfig) {
			this.allowManageNetworksToSecure = ((WifiPrivacyOnlyProxyForwardingConfig) other).allowManageNetworksToSecure;
			this.allowManageServerLocation = ((WifiPrivacyOnlyProxyForwardingConfig) other).allowManageServerLocation;
		}
	}

	private boolean allowManageNetworksToSecure;
	private boolean allowManageServerLocation;

	public boolean isAllowManageNetworksToSecure() {
		return allowManageNetworksToSecure;
	}

	public void setAllowManageNetworksToSecure(boolean allowManageNetworksToSecure) {
		this.allowManageNetworksToSecure = allowManageNetworksToSecure;
	}

	public boolean isAllowManageServerLocation() {
		return allowManageServerLocation;
	}

	public void setAllowManageServerLocation(boolean allowManageServerLocation) {
		this.allowManageServerLocation = allowManageServerLocation;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
