/*
 * Holds the UI settings for each product feature and the order in which the features appear, and
 * answers lookups against them. Each Feature maps through getFeatureUIConfig to one nested
 * BaseFeatureUIConfig subclass. Their text fields store lookup keys that LocalizedTextConfig.get
 * resolves on every read. The displayOrder map, keyed by Feature.toString(), gives each feature a
 * position, and a negative position hides it; getDisplayOrderList filters and sorts that map
 * before the position helpers and list builders use it. The static helpers read the global
 * instance through MoboConfigInstance, not a passed object, and validate checks the whole
 * combination before use.
 */
package com.velledex.common.config;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.exceptions.NotFoundException;

import app.settings.Asserts;
import app.settings.Feature;
import app.settings.MapUtils;
import app.stats.report.FeatureStats;
import app.settings.StringUtils;
import app.inject.FeatureManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Mutable config bean: fields have plain getters and setters, and validate() is the only place
 * their combination is checked.
 */
public class FeatureUIConfig implements MoboConfigBase {

    /**
     * Plain UI switches read through the is... getters; validate does not check any of them.
     */
    private boolean showOldUi = false;

    private boolean hideSplashScreen = false;

    /**
     * One config object per feature slot, each built with its class defaults. getFeatureUIConfig
     * chooses among these fields, and setters may replace them or store null, which getConfig then
     * reports as NotFoundException.
     */
    private ValroVoFeatureUIConfig valroVoFeatureUI = new ValroVoFeatureUIConfig();
    private DataDoubleFeatureUIConfig dataDoublerFeatureUI = new DataDoubleFeatureUIConfig();
    private SafeWebFeatureUIConfig safeWebFeatureUI = new SafeWebFeatureUIConfig();
    private LanriLixFeatureUIConfig lanriLixFeatureUI = new LanriLixFeatureUIConfig();
    private ZtnaFeatureUIConfig ztnaFeatureUIConfig = new ZtnaFeatureUIConfig();
    /**
     * The HOME config uses literal keys rather than CustomizableStrings names. Its home status
     * title, screen title, description, verb and adjective are null.
     */
    private HomeUIConfig homeFeatureUI = new HomeUIConfig(
            "Home",  "Home", null,
            null, null, "http://www.vendor.example", null, null);
    /**
     * Position of each feature, keyed by Feature.toString(); the defaults run from ENCRYPT at 0 to
     * ZTNA at 4. Values below zero hide a feature from getDisplayOrderList,
     * getNumberFeaturesDisplayed and isFeatureDisplayed, but getDisplayOrderMapWithUIFeature keeps
     * them. HOME has no entry by default, so it is never in the displayed list unless a caller
     * adds it.
     */
    private Map<String, Integer> displayOrder = new HashMap<String, Integer>() {
        {
            put(Feature.ENCRYPT.toString(), 0);
            put(Feature.BOND.toString(), 1);
            put(Feature.OPTIMIZE.toString(), 2);
            put(Feature.BLOCK.toString(), 3);
            put(Feature.ZTNA.toString(), 4);
        }
    };

    private boolean promptWhenNotificationPermissionIsDeclined = false;

    private boolean showHomeStatusFooter = false;

    private boolean hideMainSwitchWithoutLicense = false;

    private boolean showAsHomeOnly = false;

    /**
     * Both toggles default to shown, unlike the other boolean flags here, which default to off.
     */
    private boolean showGlobalEnabledToggle = true;
    private boolean showFeatureEnabledToggles = true;

    /**
     * Number of days for the main feature stats. The setter accepts any Integer; only validate
     * limits it to SCORE_MIN, SCORE_WARN, SCORE_MAX or SCORE_NONE from FeatureStats.
     */
    private Integer numMainFeatureStatsDays = FeatureStats.SCORE_MAX;

    /**
     * Reads the description from the global config instance, not from this object. A null config
     * slot surfaces as IllegalStateException wrapping the NotFoundException.
     */
    public static String getFeatureDescription(Feature feature) {
        try {
            return MoboConfigInstance.get().getGlobal().getFeatureUI().getConfig(feature).getDescription();
        }
        catch (NotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getFeatureDisplayName(Feature feature) {
        try {
            return MoboConfigInstance.get().getGlobal().getFeatureUI().getConfig(feature).getFeatureName();
        }
        catch (NotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike the sibling helpers, a missing config here returns null instead of throwing, so
     * callers must handle null.
     */
    public static String getFeatureHomeStatusTitle(Feature feature) {

        try {

            return MoboConfigInstance.get().getGlobal().getFeatureUI().getConfig(feature).getFeatureHomeStatusTitle();
        }
        catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * Prefers the screen title and falls back to the feature title. The test is made on the
     * resolved text returned by LocalizedTextConfig.get, not on the stored key.
     */
    public static String getFeatureScreenTitle(Feature feature) {
        BaseFeatureUIConfig featureUIConfig;

        try {

            featureUIConfig = MoboConfigInstance.get().getGlobal().getFeatureUI().getConfig(feature);
        }
        catch (NotFoundException e) {
            // Not expected
            throw new IllegalStateException(e);
        }

        // Falls through to the feature title whenever StringUtils.isNotEmpty rejects this resolved
        // value.
        String rtnVal = featureUIConfig.getFeatureScreenTitle();

        if (StringUtils.isNotEmpty(rtnVal))
            return rtnVal;

        return featureUIConfig.getFeatureTitle();
    }

    public static String getFeatureTitle(Feature feature) {

        try {

            return MoboConfigInstance.get().getGlobal().getFeatureUI().getConfig(feature).getFeatureTitle();
        }
        catch (NotFoundException e) {
            // Not expected
            throw new IllegalStateException(e);
        }
    }

    public static String getFeatureVerb(Feature feature) {
        try {
            return MoboConfigInstance.get().getGlobal().getFeatureUI().getConfig(feature).getVerb();
        } catch (NotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the stored url as is; unlike the text fields, it is not passed through
     * LocalizedTextConfig.get.
     */
    public static String getFeatureWebsite(Feature feature) {

        try {

            return MoboConfigInstance.get().getGlobal().getFeatureUI().getConfig(feature).getUrl();
        }
        catch (NotFoundException e) {

            // When the feature is not found default to the app website
            return MoboConfigInstance.get().getGlobal().getExternalLinks().getWebsite();
        }

    }

    /**
     * Removes, in place, every element of srcFeatures that appears in featureToRemove, including
     * repeated occurrences. srcFeatures must support removeIf, so an unmodifiable list throws
     * UnsupportedOperationException. contains is a linear scan, so the cost grows with the product
     * of the two list sizes.
     */
    public static void removeMatchingFeatures(List<Feature> srcFeatures, List<Feature> featureToRemove) {

        srcFeatures.removeIf(new Predicate<Feature>() {
            @Override
            public boolean test(Feature s) {
                return featureToRemove.contains(s);
            }
        });

    }


    /**
     * Turns a null slot from getFeatureUIConfig into a checked NotFoundException. A Feature with
     * no case in that switch raises IllegalStateException instead, and callers that catch only
     * NotFoundException do not intercept it.
     */
    public BaseFeatureUIConfig getConfig(Feature feature) throws NotFoundException {
        BaseFeatureUIConfig rtnVal = getFeatureUIConfig(feature);

        if (rtnVal == null)
            throw new NotFoundException("No config for feature=" + feature);

        return rtnVal;
    }

    /**
     * Convenience overload that always asks the feature manager to filter out disabled features.
     */
    public List<Feature> getCurrentlyActiveAndEnabledFeaturesInDisplayOrderUIFeatureList(FeatureManager featureManager, ConnectionType connectionType, boolean profileLicensedOrActivated) {
        return getCurrentlyActiveAndEnabledFeaturesInDisplayOrderUIFeatureList(featureManager, connectionType, profileLicensedOrActivated, true);
    }

    public DataDoubleFeatureUIConfig getDataDoublerFeatureUI() {
        return dataDoublerFeatureUI;
    }

    /**
     * Returns the live map, so changes made by the caller alter this config's ordering directly.
     */
    public Map<String, Integer> getDisplayOrder() {
        return displayOrder;
    }

    /**
     * Converts the names from getDisplayOrderList into Feature values, keeping their order. Any
     * name that Feature.fromName rejects aborts the whole call with IllegalStateException. With
     * the default map, the result holds the five features at positions 0 to 4, in the order
     * MapUtils.sortByValue gives them.
     */
    public List<Feature> getDisplayOrderAsUIFeatureList() {

        List<Feature> rtnVal = new ArrayList<>();

        String[] featureNames = getDisplayOrderList();

            for (String featureName : featureNames) {
                try {

                    rtnVal.add(Feature.fromName(featureName));
                }
                catch (Exception e) {
                    throw new IllegalStateException("FeatureUIConfig.getDisplayOrderAsUIFeatureList()" +
                            " feature name invalid=" + featureName);
                }

        }

        return rtnVal;
    }

    /**
     * Copies only entries with a non-negative position, then orders the keys with
     * MapUtils.sortByValue on those positions. A null or empty displayOrder yields an empty array.
     * Positions need not be contiguous: values 0, 5 and 9 give a three-element array indexed 0, 1
     * and 2, and those indices are what getFeatureAtPosition and getFeaturePosition work with.
     */
    public String[] getDisplayOrderList() {

        Map<String, Integer> filteredNames = new HashMap<>();

        if (displayOrder != null && !displayOrder.isEmpty()) {

            for (Map.Entry<String, Integer> entry : displayOrder.entrySet()) {
                String displayName = entry.getKey();

                // Filter out non-displayed
                if (entry.getValue() >= 0)
                    filteredNames.put(displayName, entry.getValue());

            }

        }

        return MapUtils.sortByValue(filteredNames).keySet().toArray(new String[0]);
    }

    /**
     * Unlike getDisplayOrderList, this keeps hidden entries with negative positions and does not
     * sort them; the values are the raw positions. A key that Feature.fromName rejects throws
     * IllegalStateException.
     */
    public Map<Feature, Integer> getDisplayOrderMapWithUIFeature() {

        Map<Feature, Integer> rtnVal = new HashMap<>();

        Set<String> featureIds = displayOrder.keySet();

        for (String featureName : featureIds) {
            try {
                rtnVal.put(Feature.fromName(featureName), displayOrder.get(featureName));
            }
            catch (NotFoundException e) {
                throw new IllegalStateException("FeatureUIConfig.getDisplayOrderAsUIFeatureList()" +
                        " feature name invalid=" + featureName);
            }
        }

        return rtnVal;
    }

    /**
     * The position is an index into the filtered, sorted array, not a raw displayOrder value. A
     * negative position, or one at or beyond the displayed count, throws
     * ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public Feature getFeatureAtPosition(int position) {
        String[] displayNameOrderList = getDisplayOrderList();

        try {
            return Feature.fromName(displayNameOrderList[position]);

        } catch (NotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Linear search that returns the index of the feature in the sorted array of displayed names,
     * so it inverts getFeatureAtPosition for displayed features. Hidden features, and features
     * absent from displayOrder such as HOME by default, give -1.
     */
    public int getFeaturePosition(Feature feature) {
        String[] displayNameOrderList = getDisplayOrderList();

        int offset = 0;

        for (String displayName : displayNameOrderList) {

            // Compares against toString(), the same form used for displayOrder keys.
            if (feature.toString().equals(displayName))
                return offset;

            offset++;

        }

        return -1;
    }

    /**
     * Single switch mapping each Feature to its field. The result can be null if a setter stored
     * null; getConfig is the path that rejects that case.
     */
    public BaseFeatureUIConfig getFeatureUIConfig(Feature feature) {

        switch (feature) {
            case ENCRYPT:
                return valroVoFeatureUI;
            case BOND:
                return lanriLixFeatureUI;
            case OPTIMIZE:
                return dataDoublerFeatureUI;
            case BLOCK:
                return safeWebFeatureUI;
            case ZTNA:
                return ztnaFeatureUIConfig;
            case HOME:
                return homeFeatureUI;
            default:
                throw new IllegalStateException("Invalid feature=" + feature);
        }

    }

    public Integer getNumMainFeatureStatsDays() {
        return numMainFeatureStatsDays;
    }

    /**
     * Counts entries whose position is non-null and non-negative. validate requires this count to
     * be above zero.
     */
    public int getNumberFeaturesDisplayed() {

        int rtnVal = 0;

        if (displayOrder != null && !displayOrder.isEmpty()) {

            for (Map.Entry<String, Integer> entry : displayOrder.entrySet()) {
                // Null positions are skipped here rather than counted or unboxed.
                if (entry.getValue() != null) {
                    if (entry.getValue() >= 0)
                        rtnVal++;
                }

            }
        }

        return rtnVal;
    }

    public SafeWebFeatureUIConfig getSafeWebFeatureUI() {
        return safeWebFeatureUI;
    }

    public ValroVoFeatureUIConfig getValroVoFeatureUI() {
        return valroVoFeatureUI;
    }

    public LanriLixFeatureUIConfig getLanriLixFeatureUI() {
        return lanriLixFeatureUI;
    }

    public ZtnaFeatureUIConfig getZtnaFeatureUIConfig() { return ztnaFeatureUIConfig; }

    /**
     * Looks up the position by Feature.toString(). A missing key and a negative position both mean
     * not displayed.
     */
    @Deprecated
    public boolean isFeatureDisplayed(Feature feature) {

        Integer orderVal = displayOrder.get(feature.toString());

        if (orderVal == null || orderVal < 0) {
            return false;
        }

        return true;
    }

    public boolean isHideMainSwitchWithoutLicense() {
        return hideMainSwitchWithoutLicense;
    }

    public boolean isHideSplashScreen() {
        return hideSplashScreen;
    }

    public boolean isPromptWhenNotificationPermissionIsDeclined() {
        return promptWhenNotificationPermissionIsDeclined;
    }

    public boolean isShowAsHomeOnly() {
        return showAsHomeOnly;
    }

    public boolean isShowFeatureEnabledToggles() {
        return showFeatureEnabledToggles;
    }

    public boolean isShowGlobalEnabledToggle() {
        return showGlobalEnabledToggle;
    }

    public boolean isShowHomeStatusFooter() {
        return showHomeStatusFooter;
    }

    public boolean isShowOldUi() {
        return showOldUi;
    }

    public void setDataDoublerFeatureUI(DataDoubleFeatureUIConfig dataDoublerFeatureUI) {
        this.dataDoublerFeatureUI = dataDoublerFeatureUI;
    }

    /**
     * Stores the caller's map by reference after asserting that it is non-null. Whether the keys
     * name real features is checked only in validate.
     */
    public void setDisplayOrder(Map<String, Integer> displayOrder) {
        Asserts.assertCondition(displayOrder != null);

        this.displayOrder = displayOrder;
    }

    public void setHideMainSwitchWithoutLicense(boolean hideMainSwitchWithoutLicense) {
        this.hideMainSwitchWithoutLicense = hideMainSwitchWithoutLicense;
    }

    public void setHideSplashScreen(boolean hideSplashScreen) {
        this.hideSplashScreen = hideSplashScreen;
    }

    public void setNumMainFeatureStatsDays(Integer numMainFeatureStatsDays) {
        this.numMainFeatureStatsDays = numMainFeatureStatsDays;
    }

    public void setPromptWhenNotificationPermissionIsDeclined(boolean promptWhenNotificationPermissionIsDeclined) {
        this.promptWhenNotificationPermissionIsDeclined = promptWhenNotificationPermissionIsDeclined;
    }

    public void setSafeWebFeatureUI(SafeWebFeatureUIConfig safeWebFeatureUI) {
        this.safeWebFeatureUI = safeWebFeatureUI;
    }

    public void setValroVoFeatureUI(ValroVoFeatureUIConfig valroVoFeatureUI) {
        this.valroVoFeatureUI = valroVoFeatureUI;
    }

    public void setShowAsHomeOnly(boolean showAsHomeOnly) {
        this.showAsHomeOnly = showAsHomeOnly;
    }

    public void setShowFeatureEnabledToggles(boolean showFeatureEnabledToggles) {
        this.showFeatureEnabledToggles = showFeatureEnabledToggles;
    }

    public void setShowGlobalEnabledToggle(boolean showGlobalEnabledToggle) {
        this.showGlobalEnabledToggle = showGlobalEnabledToggle;
    }

    public void setShowHomeStatusFooter(boolean showHomeStatusFooter) {
        this.showHomeStatusFooter = showHomeStatusFooter;
    }

    public void setShowOldUi(boolean showOldUi) {
        this.showOldUi = showOldUi;
    }

    public void setLanriLixFeatureUI(LanriLixFeatureUIConfig lanriLixFeatureUI) {
        this.lanriLixFeatureUI = lanriLixFeatureUI;
    }

    public void setZtnaFeatureUIConfig(ZtnaFeatureUIConfig ztnaFeatureUIConfig) { this.ztnaFeatureUIConfig = ztnaFeatureUIConfig; }

    /**
     * Runs its checks in order and stops at the first failure. Every Feature value needs a config,
     * at least one feature must be displayed, every displayOrder key must parse with
     * Feature.fromName, and numMainFeatureStatsDays must be one of four FeatureStats constants.
     */
    @Override
    public void validate() throws IllegalArgumentException {

        for(Feature feature : Feature.values()) {

            try {
                getConfig(feature);
            }
            catch (NotFoundException e) {
                throw new IllegalArgumentException("No config for feature "+feature);
            }

        }

        // The null test comes first, so neither getNumberFeaturesDisplayed nor the keySet call
        // below reads a null map.
        if (displayOrder == null || getNumberFeaturesDisplayed() == 0)
            throw new IllegalArgumentException("No displayed features");

        Set<String> displayedFeatureNames = displayOrder.keySet();

        for (String feature : displayedFeatureNames) {
            try {
                Feature.fromName(feature);
            } catch (NotFoundException e) {
                throw new IllegalArgumentException("Invalid feature: " + feature);
            }

        }

        // contains compares with equals, so the boxed value must equal one of the four constants;
        // the default, SCORE_MAX, passes.
        if (! Arrays.asList(FeatureStats.SCORE_MIN, FeatureStats.SCORE_WARN, FeatureStats.SCORE_MAX, FeatureStats.SCORE_NONE).contains(numMainFeatureStatsDays))
            throw new IllegalArgumentException("Invalid numMainFeatureStatsDays: " + numMainFeatureStatsDays);

    }

    /**
     * Keeps the order returned by featureManager.listEnabledFeatures and drops each feature that
     * canUseFeature rejects for this connection type and licence state; displayOrder is not
     * consulted. Any exception from canUseFeature aborts the whole list with
     * IllegalStateException.
     */
    public List<Feature> getCurrentlyActiveAndEnabledFeaturesInDisplayOrderUIFeatureList(FeatureManager featureManager, ConnectionType connectionType, boolean profileLicenseSubscriptionActivated, boolean filterDisabledOut) {
        List<Feature> rtnVal = new ArrayList<>();

        List<Feature> activeAndEnabledFeatures = featureManager.listEnabledFeatures(filterDisabledOut);

        for (Feature option : activeAndEnabledFeatures) {

            try {

                // Passes the connection type and licence flag through unchanged, so FeatureManager
                // alone makes the decision.
                if (featureManager.canUseFeature(option, connectionType, profileLicenseSubscriptionActivated)) {
                    rtnVal.add(option);
                }
            }
            catch (Exception e) {
                throw new IllegalStateException("FeatureUIConfig.getDisplayOrderAsUIFeatureList()" +
                        " feature name invalid=" + option);
            }

        }

        return rtnVal;
    }

    /**
     * Shared base for per-feature UI text and flags. Each text field holds a lookup key that its
     * getter passes to LocalizedTextConfig.get, so setters take keys, not display text.
     */
    public static class BaseFeatureUIConfig implements MoboConfigBase {
        private String featureTitle;
        private String featureName;
        private String featureHomeStatusTitle;
        private String featureScreenTitle;
        private String verb;
        private String adjective;

        /**
         * Default flags: clickable, description hidden on the home screen but shown on the feature
         * page.
         */
        private boolean isClickable = true;

        private String description = null;

        private boolean hideDescOnHome = true;

        private boolean hideDescOnFeaturePage = false;
        /**
         * Button texts default to the names of shared CustomizableStrings keys and are resolved on
         * read like the other text fields.
         */
        private String enabledButtonText = LocalizedTextConfig.CustomizableStrings.enabledButtonText.name();
        private String disabledButtonText = LocalizedTextConfig.CustomizableStrings.disabledButtonText.name();

        /**
         * Stays false unless a subclass overrides getUsesWiFi; the ENCRYPT, BOND and BLOCK configs
         * return true regardless of this field.
         */
        private boolean usesWiFi = false;

        private String url = null;

        private boolean hideAppBarInfo = false;
        private boolean hideAppBarSettings = false;

        private boolean hideSettingsLearnMore = false;

        private boolean hideHighlightCardSubValue = false;

        /**
         * Leaves every text key and the url null; the field initializers still apply the flag and
         * button-text defaults.
         */
        public BaseFeatureUIConfig(){}

        /**
         * Stores the eight values as given; the flags and button texts keep their field defaults.
         */
        public BaseFeatureUIConfig(String featureTitle, String featureName, String featureHomeStatusTitle,
                                   String featureScreenTitle, String description, String url, String verb, String adjective) {
            this.featureTitle = featureTitle;
            this.featureName = featureName;
            this.featureHomeStatusTitle = featureHomeStatusTitle;
            this.featureScreenTitle = featureScreenTitle;
            this.description = description;
            this.url = url;
            this.verb = verb;
            this.adjective = adjective;
        }

        public String getAdjective() {
            return LocalizedTextConfig.get(adjective);
        }

        public String getDescription() {
            return LocalizedTextConfig.get(description);
        }

        public String getDisabledButtonText() {
            return LocalizedTextConfig.get(disabledButtonText);
        }

        public String getEnabledButtonText() {
            return LocalizedTextConfig.get(enabledButtonText);
        }

        public String getFeatureHomeStatusTitle() {
            return LocalizedTextConfig.get(featureHomeStatusTitle);
        }

        public String getFeatureName() {
            return LocalizedTextConfig.get(featureName);
        }

        public String getFeatureScreenTitle() {
            return LocalizedTextConfig.get(featureScreenTitle);
        }

        public String getFeatureTitle() {
            return LocalizedTextConfig.get(featureTitle);
        }

        /**
         * Each concrete subclass overrides this to name its Feature. Called on a plain
         * BaseFeatureUIConfig, it throws IllegalStateException naming the runtime class.
         */
        public Feature getUIFeature() {
            throw new IllegalStateException("Method should be overridden for this class=" + getClass().getSimpleName());
        }

        public String getUrl() {
            return url;
        }

        public boolean getUsesWiFi() {
            return usesWiFi;
        }

        public String getVerb() {
            return LocalizedTextConfig.get(verb);
        }

        public boolean isClickable() {
            return isClickable;
        }

        public boolean isHideAppBarInfo() {
            return hideAppBarInfo;
        }

        public boolean isHideAppBarSettings() {
            return hideAppBarSettings;
        }

        public boolean isHideDescOnFeaturePage() {
            return hideDescOnFeaturePage;
        }

        public boolean isHideDescOnHome() {
            return hideDescOnHome;
        }

        public boolean isHideHighlightCardSubValue() {
            return hideHighlightCardSubValue;
        }

        public boolean isHideSettingsLearnMore() {
            return hideSettingsLearnMore;
        }

        public void setAdjective(String adjective) {
            this.adjective = adjective;
        }

        public void setClickable(boolean clickable) {
            isClickable = clickable;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDisabledButtonText(String disabledButtonText) {
            this.disabledButtonText = disabledButtonText;
        }

        public void setEnabledButtonText(String enabledButtonText) {
            this.enabledButtonText = enabledButtonText;
        }

        public void setFeatureHomeStatusTitle(String featureHomeStatusTitle) {
            this.featureHomeStatusTitle = featureHomeStatusTitle;
        }

        public void setFeatureName(String featureName) {
            this.featureName = featureName;
        }

        public void setFeatureScreenTitle(String featureScreenTitle) {
            this.featureScreenTitle = featureScreenTitle;
        }

        public void setFeatureTitle(String featureTitle) {
            this.featureTitle = featureTitle;
        }

        public void setHideAppBarInfo(boolean hideAppBarInfo) {
            this.hideAppBarInfo = hideAppBarInfo;
        }

        public void setHideAppBarSettings(boolean hideAppBarSettings) {
            this.hideAppBarSettings = hideAppBarSettings;
        }

        public void setHideDescOnFeaturePage(boolean hideDescOnFeaturePage) {
            this.hideDescOnFeaturePage = hideDescOnFeaturePage;
        }

        public void setHideDescOnHome(boolean hideDescOnHome) {
            this.hideDescOnHome = hideDescOnHome;
        }

        public void setHideHighlightCardSubValue(boolean hideHighlightCardSubValue) {
            this.hideHighlightCardSubValue = hideHighlightCardSubValue;
        }

        public void setHideSettingsLearnMore(boolean hideSettingsLearnMore) {
            this.hideSettingsLearnMore = hideSettingsLearnMore;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVerb(String verb) {
            this.verb = verb;
        }

        /**
         * Performs no checks, and FeatureUIConfig.validate does not call it.
         */
        @Override
        public void validate() throws IllegalArgumentException {

        }
    }

    /**
     * Config for OPTIMIZE, built with the optimize text keys; it adds two flags that hide
     * settings.
     */
    public static class DataDoubleFeatureUIConfig extends BaseFeatureUIConfig {
        private boolean hideSettingDataSavingsLevel = false;

        private boolean hideSettingCacheUsage = false;

        public DataDoubleFeatureUIConfig() {
            super(LocalizedTextConfig.CustomizableStrings.optimizeFeatureTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.optimizeFeatureName.name(),
                    LocalizedTextConfig.CustomizableStrings.optimizeFeatureHomeStatusTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.optimizeFeatureScreenTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.optimizeFeatureDescription.name(),
                    "http://www.vendor.example/optimize",
                    LocalizedTextConfig.CustomizableStrings.featurePresentVerbOptimize.name(),
                    LocalizedTextConfig.CustomizableStrings.featureAdjectiveOptimize.name());
        }

        @Override
        public Feature getUIFeature() {
            return Feature.OPTIMIZE;
        }

        public boolean isHideSettingCacheUsage() {
            return hideSettingCacheUsage;
        }

        public boolean isHideSettingDataSavingsLevel() {
            return hideSettingDataSavingsLevel;
        }


        public void setHideSettingCacheUsage(boolean hideSettingCacheUsage) {
            this.hideSettingCacheUsage = hideSettingCacheUsage;
        }

        public void setHideSettingDataSavingsLevel(boolean hideSettingDataSavingsLevel) {
            this.hideSettingDataSavingsLevel = hideSettingDataSavingsLevel;
        }

    }

    /**
     * Config for HOME. Its no-arg constructor leaves all text keys null, unlike the feature
     * subclasses, whose no-arg constructors fill them.
     */
    public static class HomeUIConfig extends BaseFeatureUIConfig {

        @Override
        public Feature getUIFeature() {
            return Feature.HOME;
        }

        public HomeUIConfig(){};

        public HomeUIConfig(String featureTitle, String featureName, String featureHomeStatusTitle,
                            String featureScreenTitle, String description, String url, String verb, String adjective) {
            super(featureTitle, featureName, featureHomeStatusTitle,
            featureScreenTitle, description, url, verb, adjective);
        }
    }
    /**
     * Config for BLOCK: reports WiFi use and adds label keys that are resolved through
     * LocalizedTextConfig.get.
     */
    public static class SafeWebFeatureUIConfig extends BaseFeatureUIConfig {
        private String categoriesDialogTitle;

        private String protectionLevelLabel;
        private String protectionLevelValuePrefix;

        private String internetSecurityLabel;

        private String itemsBlockedSuffix;

        private boolean hideSettingProtectionLevel = false;

        public SafeWebFeatureUIConfig() {
            super(LocalizedTextConfig.CustomizableStrings.blockFeatureTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.blockFeatureName.name(),
                    LocalizedTextConfig.CustomizableStrings.blockFeatureHomeStatusTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.blockFeatureScreenTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.blockFeatureDescription.name(),
                    "https://docs.google.com/gview?embedded=true&url=http://www.vendor.example/wp/wp-content/uploads/2017/05/block-datasheet-2017q2.pdf",
                    LocalizedTextConfig.CustomizableStrings.featurePresentVerbBlock.name(),
                    LocalizedTextConfig.CustomizableStrings.featureAdjectiveBlock.name());


            // The extra label keys are set after super and default to their CustomizableStrings
            // names, like the base text fields.
            this.protectionLevelLabel = LocalizedTextConfig.CustomizableStrings.protectionLevelLabel.name();
            this.protectionLevelValuePrefix = LocalizedTextConfig.CustomizableStrings.protectionLevelValuePrefix.name();

            this.categoriesDialogTitle = LocalizedTextConfig.CustomizableStrings.categoriesDialogTitle.name();

            this.internetSecurityLabel = LocalizedTextConfig.CustomizableStrings.internetSecurityLabel.name();

            this.itemsBlockedSuffix = LocalizedTextConfig.CustomizableStrings.itemsBlockedSuffix.name();

        }

        public String getCategoriesDialogTitle() {
            return LocalizedTextConfig.get(categoriesDialogTitle);
        }

        public String getInternetSecurityLabel() {
            return LocalizedTextConfig.get(internetSecurityLabel);
        }

        public String getItemsBlockedSuffix() {
            return LocalizedTextConfig.get(itemsBlockedSuffix);
        }


        public String getProtectionLevelLabel() {
            return LocalizedTextConfig.get(protectionLevelLabel);
        }

        public String getProtectionLevelValuePrefix() {
            return LocalizedTextConfig.get(protectionLevelValuePrefix);
        }

        @Override
        public Feature getUIFeature() {
            return Feature.BLOCK;
        }

        public boolean isHideSettingProtectionLevel() {
            return hideSettingProtectionLevel;
        }

        /**
         * Returns true whatever value the inherited usesWiFi field holds.
         */
        @Override
        public boolean getUsesWiFi() {
            return true;
        }

        public void setCategoriesDialogTitle(String categoriesDialogTitle) {
            this.categoriesDialogTitle = categoriesDialogTitle;
        }

        public void setHideSettingProtectionLevel(boolean hideSettingProtectionLevel) {
            this.hideSettingProtectionLevel = hideSettingProtectionLevel;
        }

        public void setInternetSecurityLabel(String internetSecurityLabel) {
            this.internetSecurityLabel = internetSecurityLabel;
        }

        public void setItemsBlockedSuffix(String itemsBlockedSuffix) {
            this.itemsBlockedSuffix = itemsBlockedSuffix;
        }

        public void setProtectionLevelLabel(String protectionLevelLabel) {
            this.protectionLevelLabel = protectionLevelLabel;
        }

        public void setProtectionLevelValuePrefix(String protectionLevelValuePrefix) {
            this.protectionLevelValuePrefix = protectionLevelValuePrefix;
        }

    }

    /**
     * Config for ENCRYPT with three flags that hide settings and prompts; it reports WiFi use as
     * true.
     */
    public static class ValroVoFeatureUIConfig extends BaseFeatureUIConfig {

        private boolean hideSettingProtectSecureWifis = false;
        private boolean hideSettingServerRegion = false;
        private boolean hideDoNotWarnListPrompt = false;

        public ValroVoFeatureUIConfig() {
            super(LocalizedTextConfig.CustomizableStrings.secureFeatureTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.secureFeatureName.name(),
                    LocalizedTextConfig.CustomizableStrings.secureFeatureHomeStatusTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.secureFeatureScreenTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.secureFeatureDescription.name(),
                    "http://www.vendor.example/control",
                    LocalizedTextConfig.CustomizableStrings.featurePresentVerbEncrypt.name(),
                    LocalizedTextConfig.CustomizableStrings.featureAdjectiveEncrypt.name());
        }

        @Override
        public Feature getUIFeature() {
            return Feature.ENCRYPT;
        }

        public boolean isHideDoNotWarnListPrompt() {
            return hideDoNotWarnListPrompt;
        }

        public boolean isHideSettingProtectSecureWifis() {
            return hideSettingProtectSecureWifis;
        }

        public boolean isHideSettingServerRegion() {
            return hideSettingServerRegion;
        }

        @Override
        public boolean getUsesWiFi() {
            return true;
        }


        public void setHideDoNotWarnListPrompt(boolean hideDoNotWarnListPrompt) {
            this.hideDoNotWarnListPrompt = hideDoNotWarnListPrompt;
        }

        public void setHideSettingProtectSecureWifis(boolean hideSettingProtectSecureWifis) {
            this.hideSettingProtectSecureWifis = hideSettingProtectSecureWifis;
        }

        public void setHideSettingServerRegion(boolean hideSettingServerRegion) {
            this.hideSettingServerRegion = hideSettingServerRegion;
        }

    }

    /**
     * Config for BOND: adds one flag that hides the policy setting and reports WiFi use.
     */
    public static class LanriLixFeatureUIConfig extends BaseFeatureUIConfig {

        private boolean hideSettingLanriLixPolicy = false;

        public LanriLixFeatureUIConfig() {
            super(LocalizedTextConfig.CustomizableStrings.bondFeatureTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.bondFeatureName.name(),
                    LocalizedTextConfig.CustomizableStrings.bondFeatureHomeStatusTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.bondFeatureScreenTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.bondFeatureDescription.name(),
                    "http://www.vendor.example/bond",
                    LocalizedTextConfig.CustomizableStrings.featurePresentVerbBond.name(),
                    LocalizedTextConfig.CustomizableStrings.featureAdjectiveBond.name());
        }
        @Override
        public Feature getUIFeature() {
            return Feature.BOND;
        }

        public boolean isHideSettingLanriLixPolicy() {
            return hideSettingLanriLixPolicy;
        }

        @Override
        public boolean getUsesWiFi() {
            return true;
        }

        public void setHideSettingLanriLixPolicy(boolean hideSettingLanriLixPolicy) {
            this.hideSettingLanriLixPolicy = hideSettingLanriLixPolicy;
        }
    }


    /**
     * Config for ZTNA. It keeps the inherited getUsesWiFi, so it reports the base field's default
     * of false.
     */
    public static class ZtnaFeatureUIConfig extends BaseFeatureUIConfig {

        public ZtnaFeatureUIConfig() {
            super(LocalizedTextConfig.CustomizableStrings.ztnaFeatureTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.ztnaFeatureName.name(),
                    LocalizedTextConfig.CustomizableStrings.ztnaFeatureHomeStatusTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.ztnaFeatureScreenTitle.name(),
                    LocalizedTextConfig.CustomizableStrings.ztnaFeatureDescription.name(),
                    "https://www.vendor.example/a-deeper-dive-into-the-data-management-engine/",
                    LocalizedTextConfig.CustomizableStrings.featurePresentVerbZtna.name(),
                    LocalizedTextConfig.CustomizableStrings.featureAdjectiveZtna.name());
        }
        @Override
        public Feature getUIFeature() {
            return Feature.ZTNA;
        }

    }
}
