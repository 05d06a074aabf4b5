package com.velledex.common.config;

public class HexColorValidationConfig implements MoboConfigBase {
	private static final long serialVersionUID = 808276405001508284L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
