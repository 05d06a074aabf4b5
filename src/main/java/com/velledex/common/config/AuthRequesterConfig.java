package com.velledex.common.config;

public class AuthRequesterConfig implements MoboConfigBase {
	private static final long serialVersionUID = 637258676879187499L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
