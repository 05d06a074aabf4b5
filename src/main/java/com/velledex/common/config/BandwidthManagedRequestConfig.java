package com.velledex.common.config;

public class BandwidthManagedRequestConfig implements MoboConfigBase {
	private static final long serialVersionUID = 487932460763648573L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
