package com.velledex.common.config;

/**
 * Colours (as #RRGGBB hex) and switches of the branded look; each starts at a plain default and the YML may override it.
 */
public class BrandingConfig extends HexColorValidationConfig {
	private static final long serialVersionUID = 455384417864564389L;

	private String featureMainStatTextColHex = "#1565C0";
	private String foregroundColorHex = "#FFFFFF";
	private String mainColorHex = "#212121";
	private String secondaryTextColorHex = "#E0E0E0";
	private String backgroundColorHex = "#2E7D32";
	private String foregroundLineDividerColorHex = "#C62828";
	private boolean applyColorToFeatureScreenStatsIcons;
	private String featureSecondaryTimeFrameTextColHex = "#F9A825";
	private String graphToggleActiveBackgroundColHex = "#6A1B9A";
	private String graphToggleActiveTextColHex = "#00838F";
	private String graphToggleInactiveBackgroundColHex = "#EF6C00";
	private String graphToggleInactiveTextColHex = "#455A64";
	private String graphBackgroundColorHex = "#AD1457";
	private String graphForegroundColorHex = "#1565C0";
	private boolean graphShowYGrid;
	private String[] graphSeriesColorHexes = {"#1565C0", "#2E7D32", "#F9A825", "#C62828", "#6A1B9A", "#00838F", "#EF6C00"};
	private String featureHighlightNameTextColHex = "#FFFFFF";
	private String statusActiveColorHex = "#212121";
	private String secondaryTitleBackgroundColorHex = "#E0E0E0";
	private String secondaryTitleTextColorHex = "#2E7D32";
	private String homeLogoBackgroundColorHex = "#C62828";
	private String homeTitleBackgroundColorHex = "#F9A825";
	private String tabBarBackgroundColorHex = "#6A1B9A";
	private String tabBarActiveColorHex = "#00838F";
	private String tabBarInactiveColorHex = "#EF6C00";
	private String statusInactiveColorHex = "#455A64";
	private String statusDisabledColorHex = "#AD1457";
	private boolean shouldOverrideFeatureStatusIconColor;
	private String homeBackgroundColorHex = "#1565C0";
	private String homeStatusBackgroundColHex = "#FFFFFF";
	private boolean showHomeLineDividers;
	private String splashBackgroundColorHex = "#212121";
	private String settingActiveColorHex = "#E0E0E0";
	private String settingInactiveColorHex = "#2E7D32";
	private String featureBackgroundColorHex = "#C62828";
	private String learnMoreTextColorHex = "#F9A825";
	private String buttonEnabledTextColorHex = "#6A1B9A";
	private String notificationIconColorHex = "#00838F";
	private String buttonEnabledBackgroundColorHex = "#EF6C00";
	private String buttonDisabledBackgroundColorHex = "#455A64";
	private String buttonDisabledTextColorHex = "#AD1457";
	private String featureHighlightIconColHex = "#1565C0";
	private String hyperlinkTextColorHex = "#FFFFFF";
	private String accentColorHex = "#212121";
	private String buttonBackgroundColorHex = "#E0E0E0";
	private String buttonTextColorHex = "#2E7D32";

	public String getFeatureMainStatTextColHex() {
		return featureMainStatTextColHex;
	}

	public void setFeatureMainStatTextColHex(String featureMainStatTextColHex) {
		this.featureMainStatTextColHex = featureMainStatTextColHex;
	}

	public String getForegroundColorHex() {
		return foregroundColorHex;
	}

	public void setForegroundColorHex(String foregroundColorHex) {
		this.foregroundColorHex = foregroundColorHex;
	}

	public String getMainColorHex() {
		return mainColorHex;
	}

	public void setMainColorHex(String mainColorHex) {
		this.mainColorHex = mainColorHex;
	}

	public String getSecondaryTextColorHex() {
		return secondaryTextColorHex;
	}

	public void setSecondaryTextColorHex(String secondaryTextColorHex) {
		this.secondaryTextColorHex = secondaryTextColorHex;
	}

	public String getBackgroundColorHex() {
		return backgroundColorHex;
	}

	public void setBackgroundColorHex(String backgroundColorHex) {
		this.backgroundColorHex = backgroundColorHex;
	}

	public String getForegroundLineDividerColorHex() {
		return foregroundLineDividerColorHex;
	}

	public void setForegroundLineDividerColorHex(String foregroundLineDividerColorHex) {
		this.foregroundLineDividerColorHex = foregroundLineDividerColorHex;
	}

	public boolean isApplyColorToFeatureScreenStatsIcons() {
		return applyColorToFeatureScreenStatsIcons;
	}

	public void setApplyColorToFeatureScreenStatsIcons(boolean applyColorToFeatureScreenStatsIcons) {
		this.applyColorToFeatureScreenStatsIcons = applyColorToFeatureScreenStatsIcons;
	}

	public String getFeatureSecondaryTimeFrameTextColHex() {
		return featureSecondaryTimeFrameTextColHex;
	}

	public void setFeatureSecondaryTimeFrameTextColHex(String featureSecondaryTimeFrameTextColHex) {
		this.featureSecondaryTimeFrameTextColHex = featureSecondaryTimeFrameTextColHex;
	}

	public String getGraphToggleActiveBackgroundColHex() {
		return graphToggleActiveBackgroundColHex;
	}

	public void setGraphToggleActiveBackgroundColHex(String graphToggleActiveBackgroundColHex) {
		this.graphToggleActiveBackgroundColHex = graphToggleActiveBackgroundColHex;
	}

	public String getGraphToggleActiveTextColHex() {
		return graphToggleActiveTextColHex;
	}

	public void setGraphToggleActiveTextColHex(String graphToggleActiveTextColHex) {
		this.graphToggleActiveTextColHex = graphToggleActiveTextColHex;
	}

	public String getGraphToggleInactiveBackgroundColHex() {
		return graphToggleInactiveBackgroundColHex;
	}

	public void setGraphToggleInactiveBackgroundColHex(String graphToggleInactiveBackgroundColHex) {
		this.graphToggleInactiveBackgroundColHex = graphToggleInactiveBackgroundColHex;
	}

	public String getGraphToggleInactiveTextColHex() {
		return graphToggleInactiveTextColHex;
	}

	public void setGraphToggleInactiveTextColHex(String graphToggleInactiveTextColHex) {
		this.graphToggleInactiveTextColHex = graphToggleInactiveTextColHex;
	}

	public String getGraphBackgroundColorHex() {
		return graphBackgroundColorHex;
	}

	public void setGraphBackgroundColorHex(String graphBackgroundColorHex) {
		this.graphBackgroundColorHex = graphBackgroundColorHex;
	}

	public String getGraphForegroundColorHex() {
		return graphForegroundColorHex;
	}

	public void setGraphForegroundColorHex(String graphForegroundColorHex) {
		this.graphForegroundColorHex = graphForegroundColorHex;
	}

	public boolean isGraphShowYGrid() {
		return graphShowYGrid;
	}

	public void setGraphShowYGrid(boolean graphShowYGrid) {
		this.graphShowYGrid = graphShowYGrid;
	}

	/**
	 * The graphs' series colours in order; a graph with more series starts again at the first.
	 */
	public String[] getGraphSeriesColorHexes() {
		return graphSeriesColorHexes;
	}

	public void setGraphSeriesColorHexes(String[] graphSeriesColorHexes) {
		this.graphSeriesColorHexes = graphSeriesColorHexes;
	}

	public String getFeatureHighlightNameTextColHex() {
		return featureHighlightNameTextColHex;
	}

	public void setFeatureHighlightNameTextColHex(String featureHighlightNameTextColHex) {
		this.featureHighlightNameTextColHex = featureHighlightNameTextColHex;
	}

	public String getStatusActiveColorHex() {
		return statusActiveColorHex;
	}

	public void setStatusActiveColorHex(String statusActiveColorHex) {
		this.statusActiveColorHex = statusActiveColorHex;
	}

	public String getSecondaryTitleBackgroundColorHex() {
		return secondaryTitleBackgroundColorHex;
	}

	public void setSecondaryTitleBackgroundColorHex(String secondaryTitleBackgroundColorHex) {
		this.secondaryTitleBackgroundColorHex = secondaryTitleBackgroundColorHex;
	}

	public String getSecondaryTitleTextColorHex() {
		return secondaryTitleTextColorHex;
	}

	public void setSecondaryTitleTextColorHex(String secondaryTitleTextColorHex) {
		this.secondaryTitleTextColorHex = secondaryTitleTextColorHex;
	}

	public String getHomeLogoBackgroundColorHex() {
		return homeLogoBackgroundColorHex;
	}

	public void setHomeLogoBackgroundColorHex(String homeLogoBackgroundColorHex) {
		this.homeLogoBackgroundColorHex = homeLogoBackgroundColorHex;
	}

	public String getHomeTitleBackgroundColorHex() {
		return homeTitleBackgroundColorHex;
	}

	public void setHomeTitleBackgroundColorHex(String homeTitleBackgroundColorHex) {
		this.homeTitleBackgroundColorHex = homeTitleBackgroundColorHex;
	}

	public String getTabBarBackgroundColorHex() {
		return tabBarBackgroundColorHex;
	}

	public void setTabBarBackgroundColorHex(String tabBarBackgroundColorHex) {
		this.tabBarBackgroundColorHex = tabBarBackgroundColorHex;
	}

	public String getTabBarActiveColorHex() {
		return tabBarActiveColorHex;
	}

	public void setTabBarActiveColorHex(String tabBarActiveColorHex) {
		this.tabBarActiveColorHex = tabBarActiveColorHex;
	}

	public String getTabBarInactiveColorHex() {
		return tabBarInactiveColorHex;
	}

	public void setTabBarInactiveColorHex(String tabBarInactiveColorHex) {
		this.tabBarInactiveColorHex = tabBarInactiveColorHex;
	}

	public String getStatusInactiveColorHex() {
		return statusInactiveColorHex;
	}

	public void setStatusInactiveColorHex(String statusInactiveColorHex) {
		this.statusInactiveColorHex = statusInactiveColorHex;
	}

	public String getStatusDisabledColorHex() {
		return statusDisabledColorHex;
	}

	public void setStatusDisabledColorHex(String statusDisabledColorHex) {
		this.statusDisabledColorHex = statusDisabledColorHex;
	}

	public boolean isShouldOverrideFeatureStatusIconColor() {
		return shouldOverrideFeatureStatusIconColor;
	}

	public void setShouldOverrideFeatureStatusIconColor(boolean shouldOverrideFeatureStatusIconColor) {
		this.shouldOverrideFeatureStatusIconColor = shouldOverrideFeatureStatusIconColor;
	}

	public String getHomeBackgroundColorHex() {
		return homeBackgroundColorHex;
	}

	public void setHomeBackgroundColorHex(String homeBackgroundColorHex) {
		this.homeBackgroundColorHex = homeBackgroundColorHex;
	}

	public String getHomeStatusBackgroundColHex() {
		return homeStatusBackgroundColHex;
	}

	public void setHomeStatusBackgroundColHex(String homeStatusBackgroundColHex) {
		this.homeStatusBackgroundColHex = homeStatusBackgroundColHex;
	}

	public boolean isShowHomeLineDividers() {
		return showHomeLineDividers;
	}

	public void setShowHomeLineDividers(boolean showHomeLineDividers) {
		this.showHomeLineDividers = showHomeLineDividers;
	}

	public String getSplashBackgroundColorHex() {
		return splashBackgroundColorHex;
	}

	public void setSplashBackgroundColorHex(String splashBackgroundColorHex) {
		this.splashBackgroundColorHex = splashBackgroundColorHex;
	}

	public String getSettingActiveColorHex() {
		return settingActiveColorHex;
	}

	public void setSettingActiveColorHex(String settingActiveColorHex) {
		this.settingActiveColorHex = settingActiveColorHex;
	}

	public String getSettingInactiveColorHex() {
		return settingInactiveColorHex;
	}

	public void setSettingInactiveColorHex(String settingInactiveColorHex) {
		this.settingInactiveColorHex = settingInactiveColorHex;
	}

	public String getFeatureBackgroundColorHex() {
		return featureBackgroundColorHex;
	}

	public void setFeatureBackgroundColorHex(String featureBackgroundColorHex) {
		this.featureBackgroundColorHex = featureBackgroundColorHex;
	}

	public String getLearnMoreTextColorHex() {
		return learnMoreTextColorHex;
	}

	public void setLearnMoreTextColorHex(String learnMoreTextColorHex) {
		this.learnMoreTextColorHex = learnMoreTextColorHex;
	}

	public String getButtonEnabledTextColorHex() {
		return buttonEnabledTextColorHex;
	}

	public void setButtonEnabledTextColorHex(String buttonEnabledTextColorHex) {
		this.buttonEnabledTextColorHex = buttonEnabledTextColorHex;
	}

	public String getNotificationIconColorHex() {
		return notificationIconColorHex;
	}

	public void setNotificationIconColorHex(String notificationIconColorHex) {
		this.notificationIconColorHex = notificationIconColorHex;
	}

	public String getButtonEnabledBackgroundColorHex() {
		return buttonEnabledBackgroundColorHex;
	}

	public void setButtonEnabledBackgroundColorHex(String buttonEnabledBackgroundColorHex) {
		this.buttonEnabledBackgroundColorHex = buttonEnabledBackgroundColorHex;
	}

	public String getButtonDisabledBackgroundColorHex() {
		return buttonDisabledBackgroundColorHex;
	}

	public void setButtonDisabledBackgroundColorHex(String buttonDisabledBackgroundColorHex) {
		this.buttonDisabledBackgroundColorHex = buttonDisabledBackgroundColorHex;
	}

	public String getButtonDisabledTextColorHex() {
		return buttonDisabledTextColorHex;
	}

	public void setButtonDisabledTextColorHex(String buttonDisabledTextColorHex) {
		this.buttonDisabledTextColorHex = buttonDisabledTextColorHex;
	}

	public String getFeatureHighlightIconColHex() {
		return featureHighlightIconColHex;
	}

	public void setFeatureHighlightIconColHex(String featureHighlightIconColHex) {
		this.featureHighlightIconColHex = featureHighlightIconColHex;
	}

	public String getHyperlinkTextColorHex() {
		return hyperlinkTextColorHex;
	}

	public void setHyperlinkTextColorHex(String hyperlinkTextColorHex) {
		this.hyperlinkTextColorHex = hyperlinkTextColorHex;
	}

	public String getAccentColorHex() {
		return accentColorHex;
	}

	public void setAccentColorHex(String accentColorHex) {
		this.accentColorHex = accentColorHex;
	}

	public String getButtonBackgroundColorHex() {
		return buttonBackgroundColorHex;
	}

	public void setButtonBackgroundColorHex(String buttonBackgroundColorHex) {
		this.buttonBackgroundColorHex = buttonBackgroundColorHex;
	}

	public String getButtonTextColorHex() {
		return buttonTextColorHex;
	}

	public void setButtonTextColorHex(String buttonTextColorHex) {
		this.buttonTextColorHex = buttonTextColorHex;
	}


	private String alertDialogButtonTextColorHex = "";

	public String getAlertDialogButtonTextColorHex() {
		return alertDialogButtonTextColorHex;
	}

	public void setAlertDialogButtonTextColorHex(String alertDialogButtonTextColorHex) {
		this.alertDialogButtonTextColorHex = alertDialogButtonTextColorHex;
	}

	private String toggleActiveBackgroundColorHex = "";

	public String getToggleActiveBackgroundColorHex() {
		return toggleActiveBackgroundColorHex;
	}

	public void setToggleActiveBackgroundColorHex(String toggleActiveBackgroundColorHex) {
		this.toggleActiveBackgroundColorHex = toggleActiveBackgroundColorHex;
	}

	private String toggleActiveTextColorHex = "";

	public String getToggleActiveTextColorHex() {
		return toggleActiveTextColorHex;
	}

	public void setToggleActiveTextColorHex(String toggleActiveTextColorHex) {
		this.toggleActiveTextColorHex = toggleActiveTextColorHex;
	}

	private String toggleInactiveBackgroundColorHex = "";

	public String getToggleInactiveBackgroundColorHex() {
		return toggleInactiveBackgroundColorHex;
	}

	public void setToggleInactiveBackgroundColorHex(String toggleInactiveBackgroundColorHex) {
		this.toggleInactiveBackgroundColorHex = toggleInactiveBackgroundColorHex;
	}

	private String toggleInactiveTextColorHex = "";

	public String getToggleInactiveTextColorHex() {
		return toggleInactiveTextColorHex;
	}

	public void setToggleInactiveTextColorHex(String toggleInactiveTextColorHex) {
		this.toggleInactiveTextColorHex = toggleInactiveTextColorHex;
	}

	private String switchCircleEnabledColorHex = "";

	public String getSwitchCircleEnabledColorHex() {
		return switchCircleEnabledColorHex;
	}

	public void setSwitchCircleEnabledColorHex(String switchCircleEnabledColorHex) {
		this.switchCircleEnabledColorHex = switchCircleEnabledColorHex;
	}

	private String switchCircleDisabledColorHex = "";

	public String getSwitchCircleDisabledColorHex() {
		return switchCircleDisabledColorHex;
	}

	public void setSwitchCircleDisabledColorHex(String switchCircleDisabledColorHex) {
		this.switchCircleDisabledColorHex = switchCircleDisabledColorHex;
	}

	private String switchTrackEnabledColorHex = "";

	public String getSwitchTrackEnabledColorHex() {
		return switchTrackEnabledColorHex;
	}

	public void setSwitchTrackEnabledColorHex(String switchTrackEnabledColorHex) {
		this.switchTrackEnabledColorHex = switchTrackEnabledColorHex;
	}

	private String switchTrackDisabledColorHex = "";

	public String getSwitchTrackDisabledColorHex() {
		return switchTrackDisabledColorHex;
	}

	public void setSwitchTrackDisabledColorHex(String switchTrackDisabledColorHex) {
		this.switchTrackDisabledColorHex = switchTrackDisabledColorHex;
	}

	private String valroVoStatsCircleColorHex = "";

	public String getValroVoStatsCircleColorHex() {
		return valroVoStatsCircleColorHex;
	}

	public void setValroVoStatsCircleColorHex(String valroVoStatsCircleColorHex) {
		this.valroVoStatsCircleColorHex = valroVoStatsCircleColorHex;
	}

	private String switchCircleEnabledTextHex = "";

	public String getSwitchCircleEnabledTextHex() {
		return switchCircleEnabledTextHex;
	}

	public void setSwitchCircleEnabledTextHex(String switchCircleEnabledTextHex) {
		this.switchCircleEnabledTextHex = switchCircleEnabledTextHex;
	}

	private String featureHighlightSubTextColHex = "#455A64";

	public String getFeatureHighlightSubTextColHex() {
		return featureHighlightSubTextColHex;
	}

	public void setFeatureHighlightSubTextColHex(String featureHighlightSubTextColHex) {
		this.featureHighlightSubTextColHex = featureHighlightSubTextColHex;
	}


	public enum StatusBarTextColor {
		LIGHT, DARK;

		public static boolean contains(String name) {
			for (StatusBarTextColor c : values()) {
				if (c.name().equals(name)) {
					return true;
				}
			}
			return false;
		}
	}
}
