package com.velledex.common.config;

public class ZtnaConfig implements MoboConfigBase {
	private static final long serialVersionUID = 375946740481379577L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
