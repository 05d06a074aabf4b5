package com.velledex.common.config;

public class DynamicIpCaptureRulesConfig implements MoboConfigBase {
	private static final long serialVersionUID = 897546541544484550L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
