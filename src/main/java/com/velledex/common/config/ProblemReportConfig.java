package com.velledex.common.config;

import app.settings.StringUtils;

public class ProblemReportConfig implements MoboConfigBase
{

	public static final String PROBLEMREPORT_MODE_SCREEN = "screen";
	public static final String PROBLEMREPORT_MODE_SHARE = "share";

	/**
	 * optional. Configuration of the Body Field for the problem report form
	 */
	private ProblemReportFieldConfig bodyField = new ProblemReportFieldConfig(LocalizedTextConfig.CustomizableStrings.hintProblemMoreContent.name(), true);
	private ProblemReportFieldConfig nameField = new ProblemReportFieldConfig();
	private ProblemReportFieldConfig emailField = new ProblemReportFieldConfig();
	private ProblemReportFieldConfig descriptionField = new ProblemReportFieldConfig();

	private boolean sendParamsViaHeaders = false;
	/**
	 * optional. send problem report deep link path
	 */
	private String deepLinkPathSendProblemReport = null;

	/**
	 * optional. problem report form deep link path
	 */
	private String deepLinkPathProblemReportForm = null;

	/**
	 * optional. deep link hostname
	 */
	private String deepLinkHostname = null;

	/**
	 * optional. configuration of initial text in the problem report form
	 *
	 * @deprecated use {@link ProblemReportConfig#bodyField} with defaultValue
	 */
	@Deprecated
	public String body = "Which app(s) affected?\n\nHow often it occurs?\n\nAny other details you can share?";

	/**
	 * mode to show the Problem Reporting with. [screen|share]
	 */
	private String mode = PROBLEMREPORT_MODE_SCREEN;

	/**
	 * configured file upload regex patterns to match against file names.
	 */
	private String[] filePatterns = new String[]{
			".*\\.log.*(?<!\\.lck)",  //exclude lock files
			".*\\.yml",
			".*\\.dmp",				//Minidump format
			".*\\.odb",
			".*\\.json",
			".*\\.db",
			".*\\.db-journal",
			".*\\.xml",
			".*\\.txt",
			".*\\.plist"
			,".*\\.pcap"};				//Captured packet

	/**
	 * configured recipient address for problem reports
	 */
	private String recipientEmailAddress = "problem.reports@vendor.example";

	/**
	 * @deprecated use {@link com.velledex.common.config.ProblemReportConfig#bodyField}.defaultValue instead
	 * Use {@link #getBody()} or {@link ProblemReportConfig#bodyField}.{@link ProblemReportFieldConfig#getDefaultValue()}
	 * @return to get the default body text shown on the form
	 */
	@Deprecated
	public String getBody() {
		return body;
	}

	public ProblemReportFieldConfig getBodyField() {
		return bodyField;
	}

	public String getDeepLinkHostname() {
		return deepLinkHostname;
	}

	public String getDeepLinkPathProblemReportForm() {
		return deepLinkPathProblemReportForm;
	}

	public String getDeepLinkPathSendProblemReport() {
		return deepLinkPathSendProblemReport;
	}

	public ProblemReportFieldConfig getDescriptionField() {
		return descriptionField;
	}

	public ProblemReportFieldConfig getEmailField() {
		return emailField;
	}

	public String[] getFilePatterns() {
		return filePatterns;
	}

	public String getMode() {
		return mode;
	}

	public ProblemReportFieldConfig getNameField() {
		return nameField;
	}

	public String getRecipientEmailAddress() {
		return recipientEmailAddress;
	}

	public boolean getSendParamsViaHeaders() {
		return sendParamsViaHeaders;
	}

	/**
	 * @deprecated use {@link ProblemReportConfig#bodyField} defaultValue instead
	 * @param body to get the default body text shown on the form
	 */
	@Deprecated
	public void setBody(String body) {
		this.body = body;
	}

	public void setBodyField(ProblemReportFieldConfig bodyField) {
		this.bodyField = bodyField;
	}

	public void setDeepLinkHostname(String deepLinkHostname) {
		this.deepLinkHostname = deepLinkHostname;
	}

	public void setDeepLinkPathProblemReportForm(String deepLinkPathProblemReportForm) {
		this.deepLinkPathProblemReportForm = deepLinkPathProblemReportForm;
	}

	public void setDeepLinkPathSendProblemReport(String deepLinkPathSendProblemReport) {
		this.deepLinkPathSendProblemReport = deepLinkPathSendProblemReport;
	}

	public void setDescriptionField(ProblemReportFieldConfig descriptionField) {
		this.descriptionField = descriptionField;
	}

	public void setEmailField(ProblemReportFieldConfig emailField) {
		this.emailField = emailField;
	}

	public void setFilePatterns(String[] filePatterns) {
		this.filePatterns = filePatterns;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setNameField(ProblemReportFieldConfig nameField) {
		this.nameField = nameField;
	}

	public void setRecipientEmailAddress(String recipientEmailAddress) {
		this.recipientEmailAddress = recipientEmailAddress;
	}

	public void setSendParamsViaHeaders(boolean sendParamsViaHeaders) {
		this.sendParamsViaHeaders = sendParamsViaHeaders;
	}

	@Override
	public void validate() throws IllegalArgumentException {

		// Each field check throws when the field is hidden and its raw defaultValue is blank,
		// which means a hidden field needs a non-blank default. The message wording reads the
		// other way round. These checks read the raw key, not the localized text from
		// getDefaultValue.
		if (!bodyField.isShow() && StringUtils.isBlank(bodyField.defaultValue))
		{
			throw new IllegalArgumentException("body cannot be hidden with a defaultValue");
		}
		if (!nameField.isShow() && StringUtils.isBlank(nameField.defaultValue))
		{
			throw new IllegalArgumentException("name cannot be hidden with a defaultValue");
		}
		if (!descriptionField.isShow() && StringUtils.isBlank(descriptionField.defaultValue))
		{
			throw new IllegalArgumentException("description cannot be hidden with a defaultValue");
		}
		if (!emailField.isShow() && StringUtils.isBlank(emailField.defaultValue))
		{
			throw new IllegalArgumentException("email cannot be hidden with a defaultValue");
		}
		if (mode == null) {
			throw new IllegalArgumentException("mode cannot be null");
		}

		// Only "screen" and "share" are accepted, and the comparison is case-sensitive.
		if (!PROBLEMREPORT_MODE_SCREEN.equals(mode) && !PROBLEMREPORT_MODE_SHARE.equals(mode)) {
			throw new IllegalArgumentException("mode must be a known value: " + mode);
		}
	}

	/**
	 * One form field: whether it is shown and its default value, stored as a key or text that
	 * getDefaultValue passes through LocalizedTextConfig.
	 */
	public static class ProblemReportFieldConfig implements
			MoboConfigBase
	{
		private String defaultValue = null;
		private boolean show = true;

		public String getDefaultValue()
		{
			return LocalizedTextConfig.get(defaultValue);
		}

		public boolean isShow()
		{
			return show;
		}

		public void setDefaultValue(String defaultValue)
		{
			this.defaultValue = defaultValue;
		}

		public void setShow(boolean show)
		{
			this.show = show;
		}

		public ProblemReportFieldConfig()
		{
		}

		public ProblemReportFieldConfig(String defaultValue, boolean show)
		{
			this.defaultValue = defaultValue;
			this.show = show;
		}

		@Override
		public void validate() throws IllegalArgumentException
		{
		}
	}
}
