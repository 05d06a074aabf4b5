package com.velledex.common.config.smf;

import com.velledex.common.config.MoboConfigBase;

public class MccMncBrandsConfig implements MoboConfigBase {
	private static final long serialVersionUID = 701840987630497850L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
