package com.velledex.common.config;

public class FeatureConfig implements MoboConfigBase {
	private static final long serialVersionUID = 370035380089234299L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
