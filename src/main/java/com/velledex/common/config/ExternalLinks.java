package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class ExternalLinks implements MoboConfigBase {
	private static final long serialVersionUID = 161980731340722345L;

	private String website;
	private boolean displayInApp;
	private String termsAndConditions;
	private boolean shouldDisplayTermsInApp;
	private String requestMoreInfo;
	private String privacyPolicy;
	private String onlineDocumentation;
	private String faqs;
	private String appStore;

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public boolean isDisplayInApp() {
		return displayInApp;
	}

	public void setDisplayInApp(boolean displayInApp) {
		this.displayInApp = displayInApp;
	}

	public String getTermsAndConditions() {
		return termsAndConditions;
	}

	public void setTermsAndConditions(String termsAndConditions) {
		this.termsAndConditions = termsAndConditions;
	}

	public boolean isShouldDisplayTermsInApp() {
		return shouldDisplayTermsInApp;
	}

	public void setShouldDisplayTermsInApp(boolean shouldDisplayTermsInApp) {
		this.shouldDisplayTermsInApp = shouldDisplayTermsInApp;
	}

	public String getRequestMoreInfo() {
		return requestMoreInfo;
	}

	public void setRequestMoreInfo(String requestMoreInfo) {
		this.requestMoreInfo = requestMoreInfo;
	}

	public String getPrivacyPolicy() {
		return privacyPolicy;
	}

	public void setPrivacyPolicy(String privacyPolicy) {
		this.privacyPolicy = privacyPolicy;
	}

	public String getOnlineDocumentation() {
		return onlineDocumentation;
	}

	public void setOnlineDocumentation(String onlineDocumentation) {
		this.onlineDocumentation = onlineDocumentation;
	}

	public String getFaqs() {
		return faqs;
	}

	public void setFaqs(String faqs) {
		this.faqs = faqs;
	}

	public String getAppStore() {
		return appStore;
	}

	public void setAppStore(String appStore) {
		this.appStore = appStore;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
