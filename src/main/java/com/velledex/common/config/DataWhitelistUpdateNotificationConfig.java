package com.velledex.common.config;

public class DataWhitelistUpdateNotificationConfig implements MoboConfigBase {
	private static final long serialVersionUID = 202127602665017133L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
