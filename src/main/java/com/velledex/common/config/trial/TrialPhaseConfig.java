package com.velledex.common.config.trial;

import com.velledex.common.config.MoboConfigBase;

public class TrialPhaseConfig implements MoboConfigBase {
	private static final long serialVersionUID = 671581190900825289L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
