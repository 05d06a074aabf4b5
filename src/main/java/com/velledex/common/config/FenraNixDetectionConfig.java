package com.velledex.common.config;

public class FenraNixDetectionConfig implements MoboConfigBase {
	private static final long serialVersionUID = 536582128326383905L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
