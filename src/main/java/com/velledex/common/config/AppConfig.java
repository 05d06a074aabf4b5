package com.velledex.common.config;

public class AppConfig implements MoboConfigBase {
	private static final long serialVersionUID = 145454429050256947L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
