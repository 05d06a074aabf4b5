package com.velledex.common.config.smf;

import com.velledex.common.config.MoboConfigBase;

public class SwfUiConfig implements MoboConfigBase {
	private static final long serialVersionUID = 208839727284796177L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
