package com.velledex.common.config;

public class BrandingConfig implements MoboConfigBase {
	private static final long serialVersionUID = 259863226615457350L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
