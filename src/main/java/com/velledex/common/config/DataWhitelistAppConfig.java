package com.velledex.common.config;

public class DataWhitelistAppConfig implements MoboConfigBase {
	private static final long serialVersionUID = 369119992278239923L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
