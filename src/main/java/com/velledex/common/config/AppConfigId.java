package com.velledex.common.config;

public class AppConfigId implements MoboConfigBase {
	private static final long serialVersionUID = 880335739095602323L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
