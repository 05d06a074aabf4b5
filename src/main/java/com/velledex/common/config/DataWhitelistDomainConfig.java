package com.velledex.common.config;

public class DataWhitelistDomainConfig implements MoboConfigBase {
	private static final long serialVersionUID = 104060163498791793L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
