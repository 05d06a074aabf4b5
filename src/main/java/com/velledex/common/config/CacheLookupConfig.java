package com.velledex.common.config;

public class CacheLookupConfig implements MoboConfigBase {
	private static final long serialVersionUID = 111222730624910085L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
