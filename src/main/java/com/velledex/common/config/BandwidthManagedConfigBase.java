package com.velledex.common.config;

public class BandwidthManagedConfigBase implements MoboConfigBase {
	private static final long serialVersionUID = 617465255669267986L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
