package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class DiagnosticsConfig implements MoboConfigBase {
	private static final long serialVersionUID = 786021920240987939L;

	private boolean logNetworkProperties;

	public boolean isLogNetworkProperties() {
		return logNetworkProperties;
	}

	public void setLogNetworkProperties(boolean logNetworkProperties) {
		this.logNetworkProperties = logNetworkProperties;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
