package com.velledex.common.config;

public class DomainMatcherConfig implements MoboConfigBase {
	private static final long serialVersionUID = 397853829366088759L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
