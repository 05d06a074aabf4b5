package com.velledex.common.config;

public class OpenWifiDetectionConfig implements MoboConfigBase {
	private static final long serialVersionUID = 664955890480142472L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
