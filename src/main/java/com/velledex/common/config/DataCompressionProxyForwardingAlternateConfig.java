package com.velledex.common.config;

public class DataCompressionProxyForwardingAlternateConfig implements MoboConfigBase {
	private static final long serialVersionUID = 655428719205756123L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
