package com.velledex.common.config;

public class ManagedConfigurationConfig implements MoboConfigBase {
	private static final long serialVersionUID = 897016241359265003L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
