package com.velledex.common.config;

public class WriteRequestConfig implements MoboConfigBase {
	private static final long serialVersionUID = 574256144152489426L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
