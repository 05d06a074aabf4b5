package com.velledex.common.config;

public class FormAuthConfig implements MoboConfigBase {
	private static final long serialVersionUID = 661884378026171089L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
