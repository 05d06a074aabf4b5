package com.velledex.common.config;

public class CachePostConfig implements MoboConfigBase {
	private static final long serialVersionUID = 106957324541137877L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
