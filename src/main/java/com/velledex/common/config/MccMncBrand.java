package com.velledex.common.config;

public class MccMncBrand implements MoboConfigBase {
	private static final long serialVersionUID = 578101252846641199L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
