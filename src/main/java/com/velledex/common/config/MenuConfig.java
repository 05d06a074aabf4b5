package com.velledex.common.config;

public class MenuConfig implements MoboConfigBase {
	private static final long serialVersionUID = 893594498842977391L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
