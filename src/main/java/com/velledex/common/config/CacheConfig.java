package com.velledex.common.config;

public class CacheConfig implements MoboConfigBase {
	private static final long serialVersionUID = 726429842515901418L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
