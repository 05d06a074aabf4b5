package com.velledex.common.config;

public class DnsCaptureConfig implements MoboConfigBase {
	private static final long serialVersionUID = 751717826742462834L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
