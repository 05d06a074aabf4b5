package com.velledex.common.config;

public class UserMessagingConfig implements MoboConfigBase {
	private static final long serialVersionUID = 141891726570202836L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
