package com.velledex.common.config;

public class BandwidthManagementConfig implements MoboConfigBase {
	private static final long serialVersionUID = 306461806606057266L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
