package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class MenuConfig implements MoboConfigBase {
	private static final long serialVersionUID = 828589977839375942L;

	private boolean sendPROnly;
	private boolean helpOnly;
	private boolean hideContact;
	private boolean hideWebsite;
	private String websiteTitleOverride;
	private boolean hideReportProblem;
	private boolean hideSupport;
	private String supportTitleOverride;
	private boolean supportSendSilentPr;
	private String faqTitleOverride;

	public boolean isSendPROnly() {
		return sendPROnly;
	}

	public void setSendPROnly(boolean sendPROnly) {
		this.sendPROnly = sendPROnly;
	}

	public boolean isHelpOnly() {
		return helpOnly;
	}

	public void setHelpOnly(boolean helpOnly) {
		this.helpOnly = helpOnly;
	}

	public boolean isHideContact() {
		return hideContact;
	}

	public void setHideContact(boolean hideContact) {
		this.hideContact = hideContact;
	}

	public boolean isHideWebsite() {
		return hideWebsite;
	}

	public void setHideWebsite(boolean hideWebsite) {
		this.hideWebsite = hideWebsite;
	}

	public String getWebsiteTitleOverride() {
		return websiteTitleOverride;
	}

	public void setWebsiteTitleOverride(String websiteTitleOverride) {
		this.websiteTitleOverride = websiteTitleOverride;
	}

	public boolean isHideReportProblem() {
		return hideReportProblem;
	}

	public void setHideReportProblem(boolean hideReportProblem) {
		this.hideReportProblem = hideReportProblem;
	}

	public boolean isHideSupport() {
		return hideSupport;
	}

	public void setHideSupport(boolean hideSupport) {
		this.hideSupport = hideSupport;
	}

	public String getSupportTitleOverride() {
		return supportTitleOverride;
	}

	public void setSupportTitleOverride(String supportTitleOverride) {
		this.supportTitleOverride = supportTitleOverride;
	}

	public boolean isSupportSendSilentPr() {
		return supportSendSilentPr;
	}

	public void setSupportSendSilentPr(boolean supportSendSilentPr) {
		this.supportSendSilentPr = supportSendSilentPr;
	}

	public String getFaqTitleOverride() {
		return faqTitleOverride;
	}

	public void setFaqTitleOverride(String faqTitleOverride) {
		this.faqTitleOverride = faqTitleOverride;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
