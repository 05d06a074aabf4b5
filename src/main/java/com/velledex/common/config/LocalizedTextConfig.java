package com.velledex.common.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The texts shown to the user, read from the localization YML (mobo_config_base_localization*.yml)
 * under localizedText/texts: each key maps to a text or, for the lists of a list preference, to a
 * list of texts. The keys the code asks for are the names of {@link CustomizableStrings}.
 */
public class LocalizedTextConfig implements MoboConfigBase {
	private static final long serialVersionUID = 5524377153620974718L;

	/**
	 * Key of the app name; it falls back to the name given by setAppNameDefault().
	 */
	public static final String APP_NAME_KEY = "appName";

	private static volatile String appNameDefault;

	private Map<String, Object> texts = new LinkedHashMap<String, Object>();

	/**
	 * The text under the key in the loaded config; the key itself when the config has none.
	 */
	public static String get(String key) {
		String text = MoboConfigInstance.get().getLocalizedText().getText(key);
		return text != null ? text : key;
	}

	/**
	 * The text of the string; see get(String).
	 */
	public static String get(CustomizableStrings string) {
		return get(string.name());
	}

	/**
	 * The list of texts under the key; a single text gives a list of one, a missing key an empty
	 * list.
	 */
	public static String[] getArray(String key) {
		return MoboConfigInstance.get().getLocalizedText().getTextArray(key);
	}

	public static void setAppNameDefault(String appName) {
		appNameDefault = appName;
	}

	public Map<String, Object> getTexts() {
		return texts;
	}

	public void setTexts(Map<String, Object> texts) {
		this.texts = texts;
	}

	public String getText(String key) {
		Object value = texts.get(key);
		if (value == null) {
			return APP_NAME_KEY.equals(key) ? appNameDefault : null;
		}
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			return list.isEmpty() ? "" : String.valueOf(list.get(0));
		}
		return String.valueOf(value);
	}

	public String[] getTextArray(String key) {
		Object value = texts.get(key);
		if (value == null) {
			return new String[0];
		}
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			String[] out = new String[list.size()];
			for (int i = 0; i < out.length; i++) {
				out[i] = String.valueOf(list.get(i));
			}
			return out;
		}
		return new String[] { String.valueOf(value) };
	}

	/**
	 * True when the config holds a non-empty text for the string.
	 */
	public boolean hasTranslation(CustomizableStrings string) {
		String text = getText(string.name());
		return text != null && !text.isEmpty();
	}

	@Override
	public void validate() throws IllegalArgumentException {
		if (texts == null) {
			texts = new LinkedHashMap<String, Object>();
		}
		for (Map.Entry<String, Object> e : texts.entrySet()) {
			if (e.getValue() instanceof Map) {
				throw new IllegalArgumentException("Localized text is neither a text nor a list: " + e.getKey());
			}
		}
	}

	/**
	 * The keys of the texts the app asks for.
	 */
	public enum CustomizableStrings {
		about,
		activationDeepLinkUrlInvalid,
		activationInputInvalid,
		activationInputInvalidMessage,
		activationInputLabel,
		activationInviteInputInvalidMessage,
		activationInviteInputInvalidTitle,
		activationInviteInputLabel,
		activationInviteOtherErrorMessage,
		activationInviteOtherErrorTitle,
		activationInviteSuccessMessage,
		activationInviteSuccessTitle,
		addSecurity,
		allLabel,
		allTimeTrend,
		andSeparator,
		appInfoHeader,
		appName,
		batterySaverReenableDetailed,
		billingResponseMessageAlreadyOwned,
		blockFeatureDescription,
		blockFeatureHomeStatusTitle,
		blockFeatureName,
		blockFeatureScreenTitle,
		blockFeatureTitle,
		blockGeneralStatus,
		blockGeneralStatusLastDay,
		blockGraphOptionBlocked,
		blockGraphOptionScanned,
		blockGraphSeriesNameBlocked,
		blockGraphSeriesNameScanned,
		blockHomeDescRequestsBlocked,
		blockHomeDescRequestsScanned,
		blockMainLabel,
		blockSubLabel,
		bondAcceleratedSessionsLegendTitle,
		bondActivityBased,
		bondBoostedByCellular,
		bondBothSessionsLegendTitle,
		bondDeadzoneSessionsLegendTitle,
		bondFeatureDescription,
		bondFeatureHomeStatusTitle,
		bondFeatureName,
		bondFeatureScreenTitle,
		bondFeatureTitle,
		bondGeneralStatus,
		bondGraphOptionData,
		bondGraphOptionSessions,
		bondHomeDesc,
		bondKeepVpnRunningOnCellularTitle,
		bondMain2ndLabel,
		bondMainLabel,
		bondNotBoostedLegendTitle,
		bondPerformanceIncrease,
		bondPreferenceTitle,
		bondSessionsBoostedShort,
		bondSettingTitleCellularUsagePolicy,
		bondSettingUsupportedPolicy,
		bondShowBondNotificationsTitle,
		bondSubLabel,
		bondTrackDeadZones,
		bondUnsupportedMessage,
		bondUnsupportedTitle,
		btnSubmit,
		bytes,
		cachePercentNames,
		cachePercentValues,
		cancelSurvey,
		categoriesDialogTitle,
		cellular,
		cellularSwfActivationWarningBody,
		cellularSwfActivationWarningTitle,
		checkSubscriptionButton,
		checkSubscriptionText,
		chkAttachExtra,
		clientDisabledByAdminText,
		clientDisabledByAdminTitle,
		configure,
		configureTheApp,
		contactAppName,
		dataBlockedDetailed,
		dataBlockedTitle,
		dataSavingsLevelNames,
		dataSavingsLevelValues,
		descriptionLabel,
		deviceIDText,
		disableBondDialogText,
		disableBondDialogTitle,
		disabledButtonText,
		disconnect,
		dlgCaptiveportalBody,
		dlgCaptiveportalButton1,
		dlgCaptiveportalButton2,
		dlgCaptiveportalTitle,
		dlgShareDataBody,
		dlgShareDataTitle,
		dontWarnMe,
		emailLabel,
		enabledButtonText,
		errorToastMessage,
		featureAdjectiveBlock,
		featureAdjectiveBond,
		featureAdjectiveEncrypt,
		featureAdjectiveOptimize,
		featureAdjectiveZtna,
		featureHighlightLast4Weeks,
		featureHighlightLastDay,
		featureHighlightLastWeek,
		featurePresentVerbBlock,
		featurePresentVerbBond,
		featurePresentVerbEncrypt,
		featurePresentVerbOptimize,
		featurePresentVerbZtna,
		featureSecondaryNoStats,
		featureSettingsPlaceholder,
		feedbackDialogBtnNo,
		feedbackDialogBtnYes,
		firstNameInputLabel,
		gigabytes,
		globalBtnOff,
		globalBtnOn,
		globalEnableDisable,
		goBack,
		hintProblemDesc,
		hintProblemEmail,
		hintProblemMoreContent,
		hintProblemMoreInfo,
		hintProblemName,
		home,
		inTheLast30Days,
		internetSecurityLabel,
		itemsBlockedSuffix,
		itemsScannedSuffix,
		joinedUnsecuredNetwork,
		kilobytes,
		lastNameInputLabel,
		learnMore,
		legendTitleBondMode0And1,
		legendTitleBondMode2,
		legendTitleBondMode3,
		licenseTermsConditionsPolicy,
		loading,
		loadingPleaseWait,
		manageSubscriptionSectionOverrideText,
		manageSubscriptionSectionText,
		mcagInfoText,
		mcogInfoText,
		megabytes,
		melvinorCopyrightText,
		melvinorPatentsText,
		missingData,
		more,
		moreInfoLabel,
		nameFieldLabel,
		noPurchaseFound,
		notifBondActiveText,
		notifBondActiveTitle,
		notifCaptiveportalBody,
		notifCaptiveportalNegativeAction,
		notifCaptiveportalPositiveAction,
		notifCaptiveportalTitle,
		notifCustomDnsIncompatibleMessage,
		notifCustomDnsIncompatibleTitle,
		notifOutsideProtocolAuthFailureText,
		notifOutsideProtocolAuthFailureTitle,
		notifUnprotectedTitle,
		notifUpgradeRequiredButtonText,
		notifUpgradeRequiredMessage,
		notifUpgradeRequiredTitle,
		notificationRunningBackground,
		notificationVpnDisabledTitle,
		notificationVpnReenableText,
		oneDayTrend,
		oneMonthTrend,
		oneWeekTrend,
		openInBrowser,
		optimizeFeatureDescription,
		optimizeFeatureHomeStatusTitle,
		optimizeFeatureName,
		optimizeFeatureScreenTitle,
		optimizeFeatureTitle,
		optimizeGeneralStatus,
		optimizeGeneralStatusLastDay,
		optimizeGraphOptionSavings,
		optimizeGraphOptionUsage,
		optimizeHomeDesc,
		optimizeMainLabel,
		optimizeSettingTitleLevel,
		optimizeSettingTitleMaxCacheUsage,
		optimizeShowByDomainTitle,
		optimizeSubLabel,
		orSeparator,
		otherSingular,
		otpErrorMessageAgentOtpError,
		otpErrorMessageExpiredCode,
		otpErrorMessageInternalServerError,
		otpErrorMessageInvalideAccount,
		otpErrorMessageMissingBillingMethod,
		otpErrorMessageNotFound,
		otpErrorMessageSendOtpMessageFailed,
		otpErrorMessageTooManyRequestsException,
		otpVerificationResendTooSoonMessage,
		percentSingular,
		permissionReadPhoneDialogBody,
		permissionReadPhoneDialogTitle,
		permissionReadPhoneNotifBody,
		permissionReadPhoneNotifTitle,
		prBackgroundSendButton,
		prBackgroundSendMessage,
		prBackgroundSendTitle,
		prEmailBody,
		prEmailSubject,
		prSendFailureMessageTemplate,
		prSendSuccessMessage,
		privacyPolicy,
		problemDescError,
		problemEmailErrorEmpty,
		problemEmailErrorInvalid,
		problemMoreInfoError,
		problemNameError,
		problemReport,
		proceed,
		proceedWithout,
		promptButtonCancel,
		promptButtonClear,
		promptButtonCopy,
		promptButtonDelete,
		promptButtonNo,
		promptButtonNoThanks,
		promptButtonOK,
		promptButtonSave,
		protectionLevelLabel,
		protectionLevelValuePrefix,
		purchaseFailedPromptTitle,
		registrationProgressDialog,
		registrationProgressDialogEmail,
		registrationProgressDialogTrialSurvey,
		reportProblem,
		requestMoreInfo,
		restorePurchases,
		secureChartLegendTitleDataEncrypted,
		secureChartLegendTitleDataUnencrypted,
		secureChartLegendTitleWifiSessions,
		secureFeatureDescription,
		secureFeatureHomeStatusTitle,
		secureFeatureName,
		secureFeatureScreenTitle,
		secureFeatureSubLabel,
		secureFeatureTitle,
		secureGeneralStatus,
		secureGeneralStatusLastDay,
		secureGraphOptionData,
		secureGraphOptionSessions,
		secureHomeDesc,
		secureMainLabel,
		secureServerLocation,
		secureSettingTitleAutoSecure,
		secureSettingTitleAutoSecureOff,
		secureSettingTitleAutoSecureOn,
		secureSettingTitleServerRegion,
		secureSubLabel,
		sendPRTitle,
		sendingProblemReport,
		serverAutoSelectName,
		serverRegionNamesNondev,
		serverRegionValuesNondev,
		settingLabelOff,
		settingLabelOn,
		settingsTitle,
		setupWizCancelNegative,
		setupWizCancelPositive,
		setupWizCancelTitle,
		setupWizCancelWifiMessage,
		setupWizCancelWifiNegative,
		setupWizCancelWifiPosition,
		setupWizCancelWifiTitle,
		setupWizardCancelMessage,
		skip,
		statsBondToolTipText,
		statsSecureToolTipText,
		statusCaCertFailure,
		statusCaptivePortal,
		statusClientDisabledByAdmin,
		statusDisabled,
		statusEnabled,
		statusGlobal,
		statusGlobalAllBad,
		statusInactiveForConnection,
		statusInactiveForConnectionListSinglular,
		statusInactiveForConnectionSingular,
		statusInitializing,
		statusNoNetworkConnection,
		statusNone,
		statusNotActivated,
		statusNotRunning,
		statusOptimizedCellular,
		statusOutsideProtocolAuthFailed,
		statusOutsideProtocolNotConnected,
		statusProtectedCellular,
		statusProtectedLocalNetwork,
		statusProtectedWifi,
		statusSecuredAndBoostedWifi,
		statusSecuredWifi,
		statusSomeGoodAndBad,
		statusSuspended,
		statusUnprotected,
		statusUnprotectedBase,
		statusUnprotectedHotspotEnabled,
		statusUnprotectedOtherVpnActive,
		subscriberMsisdnInputLabel,
		subscriberOtpCodeInputLabel,
		subscriptionLicenseInsufficientFunds,
		subscriptionLicenseNotFoundMessage,
		subscriptionLicenseNotFoundPromptMessage,
		subscriptionLicenseNotFoundTitle,
		subscriptionRetry,
		subscriptionSuccess,
		support,
		supportTitleOverride,
		swfStatusDisabledHotspotOn,
		swfStatusDisabledOtherVPNOn,
		tapToProtectWifi,
		termsOfService,
		thirdPartyLicenses,
		timeFrameAllTime,
		timeFrameLast24Hours,
		timeFrameLast4Weeks,
		timeFrameLast7Days,
		tooltipDisabled,
		tooltipEnabled,
		tooltipEnabledNotRunning,
		tooltipWarning,
		turnOffConfirmation,
		unknownBillingResponseMessage,
		unknownWifi,
		unsecuredWifi,
		unsubscribeButtonText,
		unsubscribeCancelButtonText,
		unsubscribedSuccessfullyMessage,
		valroVoCantProtectSite,
		valroVoDownDlgMsg,
		valroVoStatsAppsLabel,
		valroVoStatsDataLabel,
		valroVoStatsWebsitesLabel,
		versionCopyrightPatents,
		vpnProfileRevoked,
		warning,
		websiteTitleOverride,
		wifiNetworksToSecure,
		wifiNetworksToSecureNames,
		wifiNetworksToSecureValues,
		wifiOrCellular,
		wifiProtected,
		wifiSessionsProtected,
		wifiSessionsUnprotected,
		wifiSingular,
		ztnaCapturedDomainsIpsAddDialogTitle,
		ztnaCapturedDomainsIpsAddEditDialogMessage,
		ztnaCapturedDomainsIpsAddingDomainDialogMessage,
		ztnaCapturedDomainsIpsAddingDomainDialogTitle,
		ztnaCapturedDomainsIpsEditDialogTitle,
		ztnaCapturedDomainsIpsErrorEmpty,
		ztnaCapturedDomainsIpsTitle,
		ztnaClientIPPrefix,
		ztnaFeatureDescription,
		ztnaFeatureHomeStatusTitle,
		ztnaFeatureName,
		ztnaFeatureScreenMainLabel,
		ztnaFeatureScreenSubMainLabel,
		ztnaFeatureScreenTitle,
		ztnaFeatureTitle,
		ztnaHomeCardMainLabel,
		ztnaHomeCardSubLabel,
		ztnaServerPrefix,
		ztnaStatusNotCapturing,
		ztnaStatusPrefix,
		ztnaValueNone;
	}
}
