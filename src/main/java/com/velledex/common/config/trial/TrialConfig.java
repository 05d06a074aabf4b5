package com.velledex.common.config.trial;

import com.velledex.common.config.MoboConfigBase;

public class TrialConfig implements MoboConfigBase {
	private static final long serialVersionUID = 764665794850763103L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
