package com.velledex.common.config;

public class CacheResponseConfig implements MoboConfigBase {
	private static final long serialVersionUID = 436598377811763020L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
