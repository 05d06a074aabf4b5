package com.velledex.common.config;

public class DataCollectionPromptConfig implements MoboConfigBase {
	private static final long serialVersionUID = 256630659517964362L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
