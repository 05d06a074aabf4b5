package com.velledex.common.config;

public class RequestMatcherConfig implements MoboConfigBase {
	private static final long serialVersionUID = 370268107400690494L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
