package com.velledex.common.config;

public class OutsideProtocolConfig implements MoboConfigBase {
	private static final long serialVersionUID = 635617207007714601L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
