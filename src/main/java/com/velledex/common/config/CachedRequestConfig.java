package com.velledex.common.config;

public class CachedRequestConfig implements MoboConfigBase {
	private static final long serialVersionUID = 190711183196971528L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
