package com.velledex.common.config;

public class WebApiConfig implements MoboConfigBase {
	private static final long serialVersionUID = 480199912514911753L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
