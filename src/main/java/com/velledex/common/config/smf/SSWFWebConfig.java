package com.velledex.common.config.smf;

import com.velledex.common.config.MoboConfigBase;

public class SSWFWebConfig implements MoboConfigBase {
	private static final long serialVersionUID = 442589145163737288L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
