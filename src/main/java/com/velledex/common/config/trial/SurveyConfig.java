package com.velledex.common.config.trial;

import com.velledex.common.config.MoboConfigBase;

public class SurveyConfig implements MoboConfigBase {
	private static final long serialVersionUID = 320603164386187079L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
