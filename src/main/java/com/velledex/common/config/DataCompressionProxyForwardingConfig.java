package com.velledex.common.config;

public class DataCompressionProxyForwardingConfig implements MoboConfigBase {
	private static final long serialVersionUID = 767885870760607373L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
