package com.velledex.common.config;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.common.config.utils.SimpleDialogConfig;
import com.velledex.utilities.Platform;

import app.settings.WifiSecurityHelper;
import app.settings.StringUtils;

import java.util.regex.Pattern;

/**
 * Config for a single Setup Wizard page
 */
public class SetupStepConfig extends HexColorValidationConfig {
	
	public enum StepPhase {
		PREREQ,
		SETUP
	}
	
	// Action of this step; this defines what happens when the main button is pressed
	private String action;

	// Cancel dialog config to use with this step
	private SimpleDialogConfig cancelDialogConfig;

	// Config for data collection; required when the step type is DATA_COLLECTION
	private SetupInputConfig inputConfig;

	// Permissions config to use with this step
	private SetupStepPermissionsConfig[] permissionsConfigs;

	// Describes if the step should be run in prereq or the actual setup
	private StepPhase phase = StepPhase.SETUP;
	
	// Title of this step
	private String title = "";
	
	// Subtitle of this step
	private String subtitle = "";
	
	// Text of the main button
	private String buttonText = "";

	// Sub action
	private SetupStepConfig subAction = null;
	
	// Description text to appear in this step
	private String descriptionText = "";

	// Center description text
	private boolean centerDescription = true;

	// description indent text
	private String descriptionIndent = "";

	// Whether to show the icon
	private boolean showIcon = true;

	// Whether to show the icon below the subtitle instead of above
	private boolean showIconBelowSubtitle = false;
	
	// Whether to scale the icon up to the width of the view or not
	private boolean iconScaleToWidth = false;
	
	// Whether to hide the default logo or not
	private boolean hideLogo = false;

	// Whether to show a different logo in the logo slot
	private String logoOverrideName = null;
	
	// Cancel button text
	private String cancelButtonText = "";
	
	// Label text for sub action
	private String subActionLabelText = "";

	// Text of the sub action button
	private String subActionButtonText = "";
	
	// Description bottom text to appear in this step
	private String descriptionBottomText = "";
	
	// Image name
	private String imageName = "cell_wifi";

	//Image name for top logo (input)
	private String topLogoImage = "";
	
	// Button rounded
	private boolean isButtonRounded = false;
	
	// Setup wizard step type
	private String type = SetupWizardType.DISPLAY_ONLY.toString();
	
	// Step-specific background color hex override
	private String backgroundColorHexOverride = null;

	// Step-specific foreGround color hex override
	private String foregroundColorHexOverride = null;

	// Step-specific button background color hex override
	private String buttonBackgroundColorHexOverride = null;
			
	// Step-specific button text color hex override
	private String buttonTextColorHexOverride = null;

	// Step-specific cancel button text color hex override
	private String cancelButtonTextColorHexOverride = null;
	
	// Step-specific title text color hex override
	private String titleTextColorHexOverride = null;

	// Step-specific subtitle text color hex override
	private String subTitleTextColorHexOverride = null;
		
	// Step-specific description text color hex override
	private String descriptionTextColorHexOverride = null;

	// Step-specific description bottom text color hex override
	private String descriptionBottomTextColorHexOverride = null;
	
	// Step-specific input text color hex override
	private String inputTextColorHexOverride = null;
	
	// Step-specific input background color hex override
	private String inputBackgroundColorHexOverride = null;
	
	// Step-specific navbar background color hex override
	private String navBarBackgroundColorHexOverride = null;
	
	// Step-specific status bar text color override; must be the name of a StatusBarTextColor
	private String statusBarTextColorOverride = BrandingConfig.StatusBarTextColor.LIGHT.name();
	
	// Whether to display this step before the licensed UI gets displayed
	private boolean displayBeforeLicensedUI = false;
	
	// Billing method to use for OTP verification
	private String otpBillingMethod = null;

	// Whether to show the data usage permission prompt
	private boolean shouldDisplayDataUsagePermissionPrompt = false;

    // Whether to show the test MSISDN dialog
    private boolean showTestMsisdnDialog = false;

    // Purchase config
	private SetupStepPurchaseConfig purchaseConfig = new SetupStepPurchaseConfig();
	
	/**
	 * @return the wizard step action
	 */
	public String getAction() {
		return action;
	}
	
	/**
	 * @return Text to use as the main button to proceed to the next step
	 */
	public String getButtonText() {
		// The stored value is passed through LocalizedTextConfig.get, as with the other localized
		// text getters.
		return LocalizedTextConfig.get(buttonText);
	}
	
	/**
	 * @return Text of the cancel button
	 */
	public String getCancelButtonText() {
		return LocalizedTextConfig.get(cancelButtonText);
	}
	
	/**
	 * @return Label text of the sub action
	 */
	public String getSubActionLabelText() {
		// Unlike the sub action button text, this label is returned without localization.
		return subActionLabelText;
	}

	/**
	 * @return Text of the sub action button
	 */
	public String getSubActionButtonText() {
		return LocalizedTextConfig.get(subActionButtonText);
	}
	
	/**
	 * @return Description text of the step
	 */
	public String getDescriptionText() {
		return LocalizedTextConfig.get(descriptionText);
	}
	
	/**
	 * @return Whether to display description text centered or not
	 */
	public boolean isCenterDescription() {
		return centerDescription;
	}
	
	/**
	 * @return Description bottom text of the step
	 */

	public String getDescriptionBottomText() {
		return LocalizedTextConfig.get(descriptionBottomText);
	}
	
	/**
	 * @return Description indent text
	 */
	public String getDescriptionIndent() {
		return descriptionIndent;
	}
	
	/**
	 * @return image name of the step
	 */
	public String getImageName() {
		return imageName;
	}
	
	/**
	 * @return image name of the top logo image for input
	 */
	public String getTopLogoImage(){
		return topLogoImage;
	}
	
	/**
	 * @return whether button should have rounded corners
	 */
	public boolean isButtonRounded(){
		return isButtonRounded;
	}
	
	/**
	 * @return the Setup Wizard type
	 */
	public SetupWizardType getType() {
		// Throws if type is null or not a SetupWizardType name.
		return SetupWizardType.valueOf(type);
	}
	
	/**
	 * @return the title of the step
	 */
	public String getTitle() {
		return LocalizedTextConfig.get(title);
	}

	/**
	 * @return the subtitle of the step
	 */
	public String getSubtitle() {
		return LocalizedTextConfig.get(subtitle);
	}
	
	/**
	 * return whether or not to show icon
	 */
	public boolean isShowIcon() {
		return showIcon;
	}
	
	public boolean isShowIconBelowSubtitle() {
		return showIconBelowSubtitle;
	}
	
	public boolean isIconScaleToWidth() {
		return iconScaleToWidth;
	}
	
	public boolean isHideLogo() {
		return hideLogo;
	}
	
	/**
	 * @return if not null, then it will override the logo image
	 */
	public String getLogoOverrideName() {
		return logoOverrideName;
	}

	
	/**
	 * @return input config
	 */
	public SetupInputConfig getInputConfig() {
		return inputConfig;
	}
	
	/**
	 * @return required input fields
	 */
	public SetupInputConfig.SetupInputConfigField[] getRequiredInputFields() {
		// Returns null when no inputConfig is set, not an empty array.
		return (inputConfig != null) ? inputConfig.getRequiredInputFields() : null;
	}
	
	/**
	 * @return permissions config or null if not set
	 */
	public SetupStepPermissionsConfig[] getPermissionsConfigs() {
		return permissionsConfigs;
	}
	
	/**
	 * @param action controls the behavior when the step's main button is pressed
	 */
	public void setAction(String action) {
		this.action = action;
	}
	
	/**
	 * @param title title of the step
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param subtitle subtitle of the step
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	/**
	 * Describes if the step should be run in prereq or the actual setup.
	 */
	public StepPhase getPhase() {
		return phase;
	}
	/**
	 * Set whether step should be prereq step or not
	 * @param phase if the step should be run in prereq or the actual setup.
	 */
	public void setPhase(StepPhase phase) {
		this.phase = phase;
	}
	
	/**
	 * @param buttonText text to use as the main button to proceed to the next step
	 */
	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}
	
	/**
	 * @param cancelButtonText text of the cancel button
	 */
	public void setCancelButtonText(String cancelButtonText) {
		this.cancelButtonText = cancelButtonText;
	}

	/**
	 * @param subActionLabelText Label text of the sub action 
	 */
	public void setSubActionLabelText(String subActionLabelText) {
		this.subActionLabelText = subActionLabelText;
	}
	/**
	 * @param subActionButtonText text of the sub action button
	 */
	public void setSubActionButtonText(String subActionButtonText) {
		this.subActionButtonText = subActionButtonText;
	}
	
	/**
	 * @param descriptionText description text of the step
	 */
	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}
	
	/**
	 * @param centerDescription whether to make description text centered or not
	 */
	public void setCenterDescription(boolean centerDescription) {
		this.centerDescription = centerDescription;
	}
	/**
	 * @param descriptionBottomText description bottom text of the step
	 */
	public void setDescriptionBottomText(String descriptionBottomText) {
		this.descriptionBottomText = descriptionBottomText;
	}
	
	/**
	 * @param descriptionIndent description indent text of the step
	 */
	public void setDescriptionIndent(String descriptionIndent) {
		this.descriptionIndent = descriptionIndent;
	}
	
	/**
	 * @param imageName image name of the step
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	
	/**
	 * @param topLogoImage name of the input image
	 */
	public void setTopLogoImage(String topLogoImage) {
		this.topLogoImage = topLogoImage;
	}
	
	/**
	 * @param isButtonRounded whether button has rounded corners
	 */
	public void setButtonRounded(boolean isButtonRounded){
		this.isButtonRounded = isButtonRounded;
	}
	
	/**
	 * @param type step type
	 */
	public void setType(SetupWizardType type) {
		this.type = type == null ? null : type.name();
	}
	/**
	 * @param showIcon whether to show the icon
	 */
	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}
	
	/**
	 * @param showIconBelowSubtitle whether to show the icon below the subtitle instead of above
	 */
	public void setShowIconBelowSubtitle(boolean showIconBelowSubtitle) {
		this.showIconBelowSubtitle = showIconBelowSubtitle;
	}
	
	/**
	 * @param iconScaleToWidth whether to show the icon at maximum width possible
	 */
	public void setIconScaleToWidth(boolean iconScaleToWidth) {
		this.iconScaleToWidth = iconScaleToWidth;
	}
	
	/**
	 * @param hideLogo whether to hide the logo
	 */
	public void setHideLogo(boolean hideLogo) {
		this.hideLogo = hideLogo;
	}
	
	/**
	 * @param logoOverrideName whether to override the default logo or not
	 */
	public void setLogoOverrideName(String logoOverrideName) {
		this.logoOverrideName = logoOverrideName;
	}
	
	/**
	 * @param inputConfig data collection config
	 */
	public void setInputConfig(SetupInputConfig inputConfig) {
		this.inputConfig = inputConfig;
	}

	/**
	 * @param permissionsConfigs permission manager config
	 */
	public void setPermissionsConfigs(SetupStepPermissionsConfig[] permissionsConfigs) {
		this.permissionsConfigs = permissionsConfigs;
	}
	
	/**
	 * @return the background color hex override
	 */
	public String getBackgroundColorHexOverride() {
		return backgroundColorHexOverride;
	}

	/**
	 * @return the foreground color hex override
	 */
	public String getForegroundColorHexOverride() {
		return foregroundColorHexOverride;
	}

	/**
	 * @return the button background color hex override
	 */
	public String getButtonBackgroundColorHexOverride() {
		return buttonBackgroundColorHexOverride;
	}

	/**
	 * @return the button text color hex override
	 */
	public String getButtonTextColorHexOverride() {
		return buttonTextColorHexOverride;
	}

	/**
	 * @return the cancel button text color hex override
	 */
	public String getCancelButtonTextColorHexOverride() {
		return cancelButtonTextColorHexOverride;
	}
	
	/**
	 * @return the title text color hex override
	 */
	public String getTitleTextColorHexOverride() {
		return titleTextColorHexOverride;
	}
	

	/**
	 * @return the subTitle text color hex override
	 */
	public String getSubTitleTextColorHexOverride() {
		return subTitleTextColorHexOverride;
	}
	
	/**
	 * @return the description text color hex override
	 */
	public String getDescriptionTextColorHexOverride() {
		return descriptionTextColorHexOverride;
	}

	/**
	 * @return the description bottom text color hex override
	 */

	public String getDescriptionBottomTextColorHexOverride() {
		return descriptionBottomTextColorHexOverride;
	}
	
	/**
	 * @return the input text color hex override
	 */
	public String getInputTextColorHexOverride() {
		return inputTextColorHexOverride;
	}

	/**
	 * @return the input background color hex override
	 */
	public String getInputBackgroundColorHexOverride() {
		return inputBackgroundColorHexOverride;
	}
	
	/**
	 * @return the navbar background color hex override
	 */
	public String getNavBarBackgroundColorHexOverride() {
		return navBarBackgroundColorHexOverride;
	}

	/**
	 * @return the status bar text color override; the name of a StatusBarTextColor
	 */
	public String getStatusBarTextColorOverride() {
		return statusBarTextColorOverride;
	}
	
	/**
	 * @return the sub action 
	 */
	public SetupStepConfig getSubAction() {
		return subAction;
	}

	/**
	 * @return the purchase config
	 */
	public SetupStepPurchaseConfig getPurchaseConfig() {
		return purchaseConfig;
	}
	
	/**
	 * @param backgroundColorHexOverride the background color hex of the step
	 */
	public void setBackgroundColorHexOverride(String backgroundColorHexOverride) {
		this.backgroundColorHexOverride = backgroundColorHexOverride;
	}
	
	/**
	 * @param foregroundColorHexOverride the foreground color hex of the step
	 */
	public void setForegroundColorHexOverride(String foregroundColorHexOverride) {
		this.foregroundColorHexOverride = foregroundColorHexOverride;
	}
	
	/**
	 * @param buttonBackgroundColorHexOverride the button background color hex of the step
	 */
	public void setButtonBackgroundColorHexOverride(String buttonBackgroundColorHexOverride) {
		this.buttonBackgroundColorHexOverride = buttonBackgroundColorHexOverride;
	}
	
	/**
	 * @param buttonTextColorHexOverride the button text color hex of the step
	 */
	public void setButtonTextColorHexOverride(String buttonTextColorHexOverride) {
		this.buttonTextColorHexOverride = buttonTextColorHexOverride;
	}

	/**
	 * @param cancelButtonTextColorHexOverride the cancel button text color hex of the step
	 */
	public void setCancelButtonTextColorHexOverride(String cancelButtonTextColorHexOverride) {
		this.cancelButtonTextColorHexOverride = cancelButtonTextColorHexOverride;
	}
	
	/**
	 * @param titleTextColorHexOverride the title text color hex of the step
	 */
	public void setTitleTextColorHexOverride(String titleTextColorHexOverride) {
		this.titleTextColorHexOverride = titleTextColorHexOverride;
	}
	
	/**
	 * @param subTitleTextColorHexOverride the subTitle text color hex of the step
	 */
	public void setSubTitleTextColorHexOverride(String subTitleTextColorHexOverride) {
		this.subTitleTextColorHexOverride = subTitleTextColorHexOverride;
	}
	
	/**
	 * @param descriptionTextColorHexOverride the description text color hex of the step
	 */
	public void setDescriptionTextColorHexOverride(String descriptionTextColorHexOverride) {
		this.descriptionTextColorHexOverride = descriptionTextColorHexOverride;
	}

	/**
	 * @param descriptionBottomTextColorHexOverride the description bottom text color hex of the step
	 */

	public void setDescriptionBottomTextColorHexOverride(String descriptionBottomTextColorHexOverride) {
		this.descriptionBottomTextColorHexOverride = descriptionBottomTextColorHexOverride;
	}
	
	/**
	 * @param inputTextColorHexOverride the input text color hex of the step
	 */
	public void setInputTextColorHexOverride(String inputTextColorHexOverride) {
		this.inputTextColorHexOverride = inputTextColorHexOverride;
	}
	
	/**
	 * @param inputBackgroundColorHexOverride the input background color hex of the step
	 */
	public void setInputBackgroundColorHexOverride(String inputBackgroundColorHexOverride) {
		this.inputBackgroundColorHexOverride = inputBackgroundColorHexOverride;
	}
	
	/**
	 * @param navBarBackgroundColorHexOverride the navbar background color hex of the step
	 */
	public void setNavBarBackgroundColorHexOverride(String navBarBackgroundColorHexOverride) {
		this.navBarBackgroundColorHexOverride = navBarBackgroundColorHexOverride;
	}

	/**
	 * @param statusBarTextColorOverride the status bar text color override; the name of a StatusBarTextColor
	 */
	public void setStatusBarTextColorOverride(String statusBarTextColorOverride) {
		this.statusBarTextColorOverride = statusBarTextColorOverride;
	}
	
	/**
	 * @param subAction the sub action
	 */
	public void setSubAction(SetupStepConfig subAction) {
		this.subAction = subAction;
	}
	/**
	 * @param purchaseConfig the purchase config
	 */
	public void setPurchaseConfig(SetupStepPurchaseConfig purchaseConfig) {
		this.purchaseConfig = purchaseConfig;
	}
	/**
	 * @return Corresponding SetupWizardStepAction enum value
	 */
	public SetupWizardStepAction getStepAction() {
		// Throws if action is null or not a SetupWizardStepAction name; validate rejects both
		// cases.
		return SetupWizardStepAction.valueOf(action);
	}
	
	/**
	 * Setup wizard step type
	 */
	public static enum SetupWizardType {
		DISPLAY_ONLY,
		BOND_SETTING,
		DATA_COLLECTION,
		SAFEWEB_SETTING,
		INPUT_FIELD
	}
	
	/**
	 * Wizard step action
	 */
	public static enum SetupWizardStepAction {
		NO_ACTION,
		PROMPT_VPN,
		PROMPT_WIFI,
		OPTIMIZE_CELLULAR,
		COLLECT_USER_INFO,
		ACTIVATION_LINK,
		REQUEST_ACTIVATION_INVITE,
		CHECK_CARRIER,
		PURCHASE,
		REQUEST_PERMISSION,
		OTP_VERIFICATION_IS_SUBSCRIBER,
		OTP_VERIFICATION_MSISDN,
		OTP_VERIFICATION_RESEND,
		OTP_VERIFICATION_CODE
	}

	/**
	 * @param cancelDialogConfig cancel dialog to use with this step
	 */
	public void setCancelDialogConfig(SimpleDialogConfig cancelDialogConfig) {
		this.cancelDialogConfig = cancelDialogConfig;
	}
	
	/**
	 * @return cancel dialog to use with this step
	 */
	public SimpleDialogConfig getCancelDialogConfig() {
		return cancelDialogConfig;
	}
	
	/**
	 * @param displayBeforeLicensedUI whether to display this step before the licensed UI gets displayed
	 */
	public void setDisplayBeforeLicensedUI(boolean displayBeforeLicensedUI) {
		this.displayBeforeLicensedUI = displayBeforeLicensedUI;
	}
	
	/**
	 * @return whether to display this step before the licensed UI gets displayed
	 */
	public boolean isDisplayBeforeLicensedUI() {
		return displayBeforeLicensedUI;
	}
	
	/**
	 * @return billing method to use for OTP verification
	 */
	public String getOtpBillingMethod() {
		return otpBillingMethod;
	}
	
	/**
	 * @param otpBillingMethod billing method to use for OTP verification
	 */
	public void setOtpBillingMethod(String otpBillingMethod) {
		this.otpBillingMethod = otpBillingMethod;
	}

	public boolean isShouldDisplayDataUsagePermissionPrompt() {
		return shouldDisplayDataUsagePermissionPrompt;
	}

    public void setShouldDisplayDataUsagePermissionPrompt(boolean shouldDisplayDataUsagePermissionPrompt) {
		this.shouldDisplayDataUsagePermissionPrompt = shouldDisplayDataUsagePermissionPrompt;
	}

	public boolean isShowTestMsisdnDialog() {
		return showTestMsisdnDialog;
	}

	public void setShowTestMsisdnDialog(boolean showTestMsisdnDialog) {
		this.showTestMsisdnDialog = showTestMsisdnDialog;
	}
	
	@Override
	public String toString() {
		// purchaseConfig is dereferenced, so this throws if setPurchaseConfig(null) was called.
		return new StringBuilder()
				.append("Action: ").append(action)
				.append(" Title: ").append(title)
				.append(" Text: ").append(subtitle)
				.append(" BTN: ").append(buttonText)
				.append(" description: ").append(descriptionText)
				.append(" cancelButtonText: ").append(cancelButtonText)
				.append(" backgroundColorHexOverride: ").append(backgroundColorHexOverride)
				.append(" backgroundColorHexOverride: ").append(backgroundColorHexOverride)
				.append(" foregroundColorHexOverride: ").append(foregroundColorHexOverride)
				.append(" titleTextColorHexOverride: ").append(titleTextColorHexOverride)
				.append(" subTitleTextColorHexOverride: ").append(subTitleTextColorHexOverride)
				.append(" descriptionTextColorHexOverride: ").append(descriptionTextColorHexOverride)
				.append(" descriptionBottomTextColorHexOverride: ").append(descriptionBottomTextColorHexOverride)
				.append(" buttonBackgroundColorHexOverride: ").append(buttonBackgroundColorHexOverride)
				.append(" buttonTextColorHexOverride: ").append(buttonTextColorHexOverride)
				.append(" cancelButtonTextColorHexOverride: ").append(cancelButtonTextColorHexOverride)
				.append(" inputTextColorHexOverride: ").append(inputTextColorHexOverride)
				.append(" inputBackgroundColorHexOverride: ").append(inputBackgroundColorHexOverride)
				.append(" subTitleTextColorHexOverride: ").append(subTitleTextColorHexOverride)
				.append(" purchaseConfig: ").append(purchaseConfig.toString())
				.toString();
	}
	
	/**
	 * Validates required fields; provides additional validation to other related configs if necessary
	 *
	 * @throws IllegalArgumentException if any of the required fields are not set properly
	 */
	@Override
	public void validate() throws IllegalArgumentException {
		// First, validate the base class first
		super.validate();

		// Title
		if (title == null || title.length() == 0) {
			throw new IllegalArgumentException("title cannot be null or empty");
		}

		// Button text
		if (buttonText == null || buttonText.length() == 0) {
			throw new IllegalArgumentException("buttonText cannot be null or empty");
		}

		// A null action fails validation, and an unknown name fails with the parse error attached
		// as the cause.
		if (action != null) {
			try {
				SetupWizardStepAction.valueOf(action);
			} catch (final Exception e) {
				throw new IllegalArgumentException("Invalid SetupWizardStepAction=" + action, e);
			}
		} else {
			throw new IllegalArgumentException("step must have an action");
		}

		// Reaching this switch means action parsed above, so valueOf here cannot throw.
		switch (SetupWizardStepAction.valueOf(action)) {
			// Both OTP steps fall through to the same rule: they need otpBillingMethod, which is
			// parsed as a ProductBillingMethod at the end of validate.
			case OTP_VERIFICATION_MSISDN:
			case OTP_VERIFICATION_CODE:
				if (otpBillingMethod == null) {
					throw new IllegalArgumentException("Billing method not set for OTP verification step");
				}
				break;
			default:
				break;
		}
		
		// A sub action is validated as a full step in its own right, so it needs its own title,
		// button text and action, and any failure is wrapped as "Invalid subAction".
		if (subAction != null) {
			if (StringUtils.isEmpty(subActionButtonText)) {
				throw new IllegalArgumentException("subAction must have subActionButtonText");
			}
			
			try {
				subAction.validate();
			} catch (final Exception e) {
				throw new IllegalArgumentException("Invalid subAction", e);
			}
		}

		// A null type skips these checks, but getType would then throw on valueOf(null).
		if (type != null) {
			try {
				SetupWizardType.valueOf(type);
			} catch (final Exception e) {
				throw new IllegalArgumentException("Invalid SetupWizardType=" + type, e);
			}

			// DATA_COLLECTION needs an inputConfig, which is then validated below and must list at
			// least one required field.
			if (type.equals(SetupWizardType.DATA_COLLECTION.toString())) {
				if (inputConfig == null) {
					throw new IllegalArgumentException("type == " + type + ", inputConfig cannot be null");
				}
			}
		}

		// This rule throws IllegalStateException, not IllegalArgumentException, so callers
		// catching only the latter will miss it.
		if (SetupWizardStepAction.PURCHASE.name().equals(action) && WifiSecurityHelper.isEmptyString(cancelButtonText)) {
			throw new IllegalStateException("cancelButtonText cannot be empty for PURCHASE action step");
		}

		if (inputConfig != null) {
			inputConfig.validate();
		}
		
		// Accepts "#" then 3, 6 or 8 hex digits, e.g. "#fff", "#1a2b3c" or "#1a2b3c80"; "#ffff"
		// and a value without "#" fail.
		Pattern pattern = Pattern.compile("^#([A-Fa-f0-9]{6}([A-Fa-f0-9]{2})?|[A-Fa-f0-9]{3})$");

        // Validate color configuration
		if (backgroundColorHexOverride != null) {
			if (!pattern.matcher(backgroundColorHexOverride).matches()) {
				throw new IllegalArgumentException("SetupStepConfig - backgroundColorHexOverride=" + backgroundColorHexOverride + " is not valid color hex string");
			}
		}
		
		if (foregroundColorHexOverride != null) {
			if (!pattern.matcher(foregroundColorHexOverride).matches()) {
				throw new IllegalArgumentException("SetupStepConfig - foregroundColorHexOverride=" + foregroundColorHexOverride + " is not valid color hex string");
			}
		}
		
		if (buttonBackgroundColorHexOverride != null) {
			if (!pattern.matcher(buttonBackgroundColorHexOverride).matches()) {
				throw new IllegalArgumentException("SetupStepConfig - buttonBackgroundColorHexOverride=" + buttonBackgroundColorHexOverride + " is not valid color hex string");
			}
		}

		if (buttonTextColorHexOverride != null) {
			if (!pattern.matcher(buttonTextColorHexOverride).matches()) {
				throw new IllegalArgumentException("SetupStepConfig - buttonTextColorHexOverride=" + buttonTextColorHexOverride + " is not valid color hex string");
			}
		}

		if (cancelButtonTextColorHexOverride != null) {
			if (!pattern.matcher(cancelButtonTextColorHexOverride).matches()) {
				throw new IllegalArgumentException("SetupStepConfig - cancelButtonTextColorHexOverride=" + cancelButtonTextColorHexOverride + " is not valid color hex string");
			}
		}

		if (descriptionTextColorHexOverride != null) {
			if (!pattern.matcher(descriptionTextColorHexOverride).matches()) {
				throw new IllegalArgumentException("SetupStepConfig - descriptionTextColorHexOverride=" + descriptionTextColorHexOverride + " is not valid color hex string");
			}
		}

		if (inputTextColorHexOverride != null) {
			if (!pattern.matcher(inputTextColorHexOverride).matches()) {
				throw new IllegalArgumentException("SetupStepConfig - inputTextColorHexOverride=" + inputTextColorHexOverride + " is not valid color hex string");
			}
		}
		
		if (inputBackgroundColorHexOverride != null) {
			if (!pattern.matcher(inputBackgroundColorHexOverride).matches()) {
				throw new IllegalArgumentException("SetupStepConfig - inputBackgroundColorHexOverride=" + inputBackgroundColorHexOverride + " is not valid color hex string");
			}
		}

		if (subTitleTextColorHexOverride != null) {
			if (!pattern.matcher(subTitleTextColorHexOverride).matches()) {
				throw new IllegalArgumentException("SetupStepConfig - subTitleTextColorHexOverride=" + subTitleTextColorHexOverride + " is not valid color hex string");
			}
		}
		
		// Validate statusBarTextColorOverride for Apple platforms
		if (Platform.isApple()) {
			if (statusBarTextColorOverride != null && !BrandingConfig.StatusBarTextColor.contains(statusBarTextColorOverride)) {
				throw new IllegalArgumentException("SetupStepConfig - statusBarTextColorOverride must the name of a StatusBarTextColor.");
			}
		}

		// permissionsConfigs is required for REQUEST_PERMISSION and forbidden for every other
		// action; null entries inside the array are skipped.
		if (SetupWizardStepAction.REQUEST_PERMISSION.name().equals(action)) {
			if (permissionsConfigs == null) {
				throw new IllegalArgumentException("SetupStepConfig - permissionsConfigs must be set for action=REQUEST_PERMISSION");
			}

			for (SetupStepPermissionsConfig setupStepPermissionsConfig : permissionsConfigs) {
				if (setupStepPermissionsConfig != null) {
					setupStepPermissionsConfig.validate();
				}
			}
		} else if (permissionsConfigs != null) {
			throw new IllegalArgumentException("SetupStepConfig - permissionsConfigs is set but action is not REQUEST_PERMISSION");
		}

		if (otpBillingMethod != null) {
			try {
				ProductBillingMethod.valueOf(otpBillingMethod);
			} catch (final Exception e) {
				throw new IllegalArgumentException("otpBillingMethod cannot be parsed: {}" + otpBillingMethod);
			}
		}
	}
}
