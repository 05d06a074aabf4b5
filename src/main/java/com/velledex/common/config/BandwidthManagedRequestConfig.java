package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class BandwidthManagedRequestConfig extends BandwidthManagedConfigBase {
	private static final long serialVersionUID = 292666364677945220L;

	private String app;

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
