package com.velledex.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Config for fields gathering user-specific data
 */
public class SetupInputConfig implements MoboConfigBase {
	
	/**
	 * Fields requiring input; typically these are gathered before proceeding to the next wizard step
	 */
	public enum SetupInputConfigField {
		ACTIVATION_INVITE_INPUT,
		EMAIL,
		FULL_NAME,
		ACTIVATION_LINK,
		FIRST_NAME,
		LAST_NAME,
		SUBSCRIBER_MSISDN,
		SUBSCRIBER_OTP_CODE,
		OTP_TERMS_AND_CONDITIONS
	}
	
	/**
	 * Fields requiring input; typically gathered before proceeding to the next wizard step
	 */
	private SetupInputConfigField[] requiredInputFields = new SetupInputConfigField[0];
	
	/**
	 * Descriptions of the required input fields
	 */
	private Map<SetupInputConfigField, String> inputFieldDescription = new HashMap<SetupInputConfigField, String>();

	/**
	 * @return localized descriptions of the required input fields
	 */
	public Map<SetupInputConfigField, String> getInputFieldDescription() {
		// Returns a fresh map with each stored value passed through LocalizedTextConfig.get, so
		// edits to the result never reach the stored descriptions.
		Map<SetupInputConfigField, String> updatedDescription = new HashMap<SetupInputConfigField, String>();

		for (Map.Entry<SetupInputConfigField, String> entry : inputFieldDescription.entrySet()) {
			updatedDescription.put(
				entry.getKey(),
				LocalizedTextConfig.get(entry.getValue()));
		}

		return updatedDescription;
	}
	
	/**
	 * @return fields requiring input
	 */
	public SetupInputConfigField[] getRequiredInputFields() {
		// Returns the stored array itself, not a copy, so writes into it change this config.
		return requiredInputFields;
	}

	/**
	 * @param inputFieldDescription descriptions of the required input fields to set
	 */
	public void setInputFieldDescription(Map<SetupInputConfigField, String> inputFieldDescription) {
		this.inputFieldDescription = inputFieldDescription;
	}
	
	/**
	 * @param requiredInputFields fields requiring input to set
	 */
	public void setRequiredInputFields(SetupInputConfigField[] requiredInputFields) {
		this.requiredInputFields = requiredInputFields;
	}
	
	/**
	 * Validate required fields in the input config
	 * 
	 * @throws IllegalArgumentException if any of the required fields is missing
	 */
	@Override
	public void validate() throws IllegalArgumentException {
		// A null array fails here as well as an empty one, so a config given
		// setRequiredInputFields(null) cannot pass validation.
		if (requiredInputFields == null || requiredInputFields.length == 0) {
			throw new IllegalArgumentException("requiredInputFields cannot be null or empty");
		}
	}

}
