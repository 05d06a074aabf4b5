package com.velledex.common.config;

public class WifiBondingConfig implements MoboConfigBase {
	private static final long serialVersionUID = 252051250272748988L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
