/*
 * Holds the outcome of sending a problem report as an immutable pair: a response value and its
 * text, both set once at construction. validate accepts any values, including nulls.
 */
package com.velledex.common.config;

import com.velledex.common.MoboSdkResponse;

public class SendProblemReportResultConfig implements MoboConfigBase {

	private final MoboSdkResponse result;
	
	private final String resultText;
	
	/**
	 * Stores both references as given, without null checks.
	 */
	public SendProblemReportResultConfig(final MoboSdkResponse result, final String resultText) {
		this.result = result;
		this.resultText = resultText;
	}

	public MoboSdkResponse getResult() {
		return result;
	}

	public String getResultText() {
		return resultText;
	}

	@Override
	public void validate() throws IllegalArgumentException {
		// no-op
	}

}
