package com.velledex.common.config;

public class WifiPrivacyOnlyProxyForwardingConfig implements MoboConfigBase {
	private static final long serialVersionUID = 742388136439984958L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
