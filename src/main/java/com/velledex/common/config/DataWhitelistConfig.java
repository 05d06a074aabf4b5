package com.velledex.common.config;

public class DataWhitelistConfig implements MoboConfigBase {
	private static final long serialVersionUID = 436222774481121888L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
