package com.velledex.common.config;

public class RequestResponseConfig implements MoboConfigBase {
	private static final long serialVersionUID = 568907875880987033L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
