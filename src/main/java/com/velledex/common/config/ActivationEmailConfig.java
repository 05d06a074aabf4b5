package com.velledex.common.config;

public class ActivationEmailConfig implements MoboConfigBase {
	private static final long serialVersionUID = 824644468103685313L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
