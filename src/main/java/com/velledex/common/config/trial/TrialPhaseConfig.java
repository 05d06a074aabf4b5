package com.velledex.common.config.trial;

import com.velledex.common.config.MoboConfigBase;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class TrialPhaseConfig implements MoboConfigBase {
	private static final long serialVersionUID = 513975719765833418L;

	private String name;
	private SurveyConfig survey;
	private String footerText;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SurveyConfig getSurvey() {
		return survey;
	}

	public void setSurvey(SurveyConfig survey) {
		this.survey = survey;
	}

	public String getFooterText() {
		return footerText;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
