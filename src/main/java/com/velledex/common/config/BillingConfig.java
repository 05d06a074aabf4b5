/*
 * Holds billing and subscription settings, each starting from a field default and replaced through
 * its setter, on top of the checks inherited from HexColorValidationConfig. Getters for
 * user-facing text pass the stored value through LocalizedTextConfig.get, while the color, icon,
 * flag and interval getters return the field unchanged. Two methods read the system clock:
 * isSmfCutOff compares a parsed cut-off date with now, and isSubscriptionInfoValid ages a caller's
 * timestamp against a limit that forceProviderQuery selects. validate() runs the superclass checks
 * first, then rejects unknown free features, a malformed cut-off date, an unknown category, and a
 * shown home page icon that has no resource name.
 */
package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;

import app.settings.Asserts;
import app.settings.Feature;
import app.settings.WifiSecureType;
import app.settings.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Billing parameters.
 */
public class BillingConfig extends HexColorValidationConfig {

    /**
     * Pattern shared by getSmfCutOffDateMillis and validate, so a date that passes validate is
     * parsed the same way later. Each use builds its own SimpleDateFormat, so no formatter
     * instance is shared between threads.
     */
    private static String DATE_TIME_FORMAT = "yyyy/MM/dd";

    /**
     * Billing category, the name of a WifiSecureType constant.
     */
    private String category = "SECURE_WIFI";

    /**
     * Billing Partner name.
     */
    private String billingPartner = "";

    /**
     * Whether a resubscribe is allowed while an invisible license term is active.
     */
    private boolean allowInvisibleLicenseResubscribe = true;

    /**
     * Grace period in milliseconds after which a subscription expires (7 days).
     */
    private long subExpirationGracePeriodMS = 604800000L;


    /**
     * Grace period in milliseconds after which an iTunes subscription expires (1 day).
     */
    private long itunesSubExpirationGracePeriodMS = 86400000L;

    /**
     * Timeout in millisecond for loading licenses.
     */
    private long loadLicenseTimeoutMS = 60000;

    /**
     * Timeout in millisecond for purchase.
     */
    private long purchaseTimeoutMS = 60000L;

    /**
     * Set of free features. validate() rejects names that are not UIFeature names.
     */
    private Set<String> freeFeatures = //
            new HashSet<>(Arrays.asList(Feature.ENCRYPT.toString(), Feature.BOND.toString(), Feature.OPTIMIZE.toString(), Feature.BLOCK.toString(), Feature.ZTNA.toString()));

    /**
     * If true, hide premium features divider after purchase.
     */
    private boolean hidePremiumDividerAfterPurchase = true;

    /**
     * Title of the premium features divider.
     */
    private String premiumFeaturesDividerTitle = null;

    /**
     * Text of the subscribe button.
     */
    private String subscribeButtonText = null;

    /**
     * Text of the confirmSubscription button.
     */
    private String confirmSubscriptionButtonText = null;

    /**
     * Text of the resubscribe button.
     */
    private String resubscribeButtonText = null;

    /**
     * Text for the subscribe title.
     */
    private String subscribeTitleText = null;

    /**
     * Text for the subscribe description.
     */
    private String subscribeMessageText = null;

    /**
     * Text for the title of premium features description section in the subscribe page.
     */
    private String subscribePremiumFeaturesTitle = null;

    /**
     * Text for premium features description in the subscribe page.
     */
    private String subscribePremiumFeaturesContent = null;

    /**
     * Background color override for the subscribe button as a hex string, null by default. Its
     * getter returns it as stored, without localization.
     */
    private String subscribeButtonColorHexOverride = null;

    /**
     * Text color override for the subscribe button, null by default and returned as stored.
     */
    private String subscribeButtonTextColorHexOverride = null;

    /**
     * Background color override for the unsubscribe button, null by default and returned as
     * stored.
     */
    private String unsubscribeButtonColorHexOverride = null;

    /**
     * Text color override for the unsubscribe button, null by default and returned as stored.
     */
    private String unsubscribeButtonTextColorHexOverride = null;

    /**
     * Whether the button is curve instead of square. Default to be false.
     */
    private boolean isButtonRound = false;

    /**
     * Whether to hide the subscribe terms link on Billing UI
     */
    private boolean hideSubscribeTermsLinkInUI = false;

    /**
     * Whether to hide the unsubscribe terms link on Billing UI
     */
    private boolean hideUnsubscribeTermsLinkInUI = true;

    /**
     * Home page subscribe button label text.
     */
    private String homePageButtonLabelText = null;

    /**
     * Home page re-subscribe button label text.
     */
    private String homePageResubscribeButtonLabelText = null;

    /**
     * Home page subscribe button label text color.
     */
    private String homePageButtonLabelColorHex = null;

    /**
     * Set to true to hide the Text for entry page icon. Default true.
     */
    private boolean hideHomePageTextIcon = true;

    /**
     * Home page icon to display. Required when hideHomePageTextIcon is false.
     */
    private String homePageIconResourceName = null;

    /**
     * Text for the unsubscribe title.
     */
    private String unsubscribeTitleText = null;

    /**
     * Text for the unsubscribe description.
     */
    private String unsubscribeMessageText = null;

    /**
     * Text for the unsubscribe button.
     */
    private String unsubscribeButtonText = null;

    /**
     * Text for the cancel button.
     */
    private String unsubscribeCancelButtonText = null;

    /**
     * Title for the restore successful alert.
     */
    private String itunesRestoreSuccessfulAlertTitle = null;

    /**
     * Title for the restore failed alert.
     */
    private String itunesRestoreFailedAlertTitle = null;

    /**
     * Whether force to query provider for getting
     * subscription information, instead of using cached information.
     */
    private boolean forceProviderQuery = false;

    /**
     * Minimal interval of frequency to query provider getting
     * subscription  information. Only used when forceProviderQuery is true.
     */
    private long minProviderQueryInterval = 0;

    /**
     * Plan check interval (30 days).
     */
    private long servicePlanCheckIntervalMills = 2592000000L;

    /**
     * Maximum age in milliseconds for cached subscription information (15 days).
     * Only used when forceProviderQuery is false.
     */
    private long subscriptionInfoMaxAgeMillis = 1296000000L;

    /**
     * Whether reset product license database upon app upgrade.
     */
    private boolean resetProductLicenseDBOnUpgrade = false;

    /**
     * Interval in milliseconds between UI queries for an inactive user's status.
     */
    private long inactiveUserUIQueryIntervalMillis = 0;

    /**
     * Date in yyyy/MM/dd format after which SMF is cut off.
     */
    private String smfCutOffDate;

    /**
     * Whether to disable SMF for inactive users.
     */
    private boolean disableSmfOnInactiveUser = false;

    /**
     * Read only through isEnableResetAccount; no logic in this class depends on it.
     */
    private boolean enableResetAccount = false;

    /**
     * Parses smfCutOffDate with DATE_TIME_FORMAT and returns the epoch milliseconds for midnight
     * at the start of that day in the JVM default time zone. A ParseException yields 0L, which is
     * earlier than any current time, so isSmfCutOff then reports true. Callers rule out a null or
     * empty smfCutOffDate before calling, as isSmfCutOff does.
     */
    private long getSmfCutOffDateMillis() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
        try {
            Date parsedDate = format.parse(smfCutOffDate);
            return parsedDate.getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    public String getBillingPartner() {
        return billingPartner;
    }

    /**
     * Converts the stored name on every call. A name that is not a WifiSecureType constant makes
     * valueOf throw IllegalArgumentException, which is the same case validate reports along with
     * the allowed names.
     */
    public WifiSecureType getCategory() {
        return WifiSecureType.valueOf(category);
    }

    public String getConfirmSubscriptionButtonText() {
        // The text getters pass the stored value, null by default, through
        // LocalizedTextConfig.get. What comes back for null or an unmatched value is decided
        // there.
        return LocalizedTextConfig.get(confirmSubscriptionButtonText);
    }

    /**
     * Returns the field's own set rather than a copy, so changes made through it alter this
     * configuration directly. validate checks whatever the set holds at the time it runs.
     */
    public Set<String> getFreeFeatures() {
        return freeFeatures;
    }

    public String getHomePageButtonLabelColorHex() {
        // Returned as stored, without localization, unlike the label text getters.
        return homePageButtonLabelColorHex;
    }

    public String getHomePageButtonLabelText() {
        return LocalizedTextConfig.get(homePageButtonLabelText);
    }

    /**
     * validate requires this only when hideHomePageTextIcon is false. Otherwise null is accepted.
     */
    public String getHomePageIconResourceName() {
        return homePageIconResourceName;
    }

    public String getHomePageResubscribeButtonLabelText() {
        return LocalizedTextConfig.get(homePageResubscribeButtonLabelText);
    }

    public long getInactiveUserUIQueryIntervalMillis() {
        return inactiveUserUIQueryIntervalMillis;
    }

    public String getItunesRestoreFailedAlertTitle() {
        return LocalizedTextConfig.get(itunesRestoreFailedAlertTitle);
    }

    public String getItunesRestoreSuccessfulAlertTitle() {
        return LocalizedTextConfig.get(itunesRestoreSuccessfulAlertTitle);
    }

    public long getItunesSubExpirationGracePeriodMS() {
        return itunesSubExpirationGracePeriodMS;
    }

    public long getLoadLicenseTimeoutMS() {
        return loadLicenseTimeoutMS;
    }

    /**
     * isSubscriptionInfoValid uses this as its validity window when forceProviderQuery is true.
     */
    public long getMinProviderQueryInterval() {
        return minProviderQueryInterval;
    }

    public String getPremiumFeaturesDividerTitle() {
        return LocalizedTextConfig.get(premiumFeaturesDividerTitle);
    }

    public long getPurchaseTimeoutMS() {
        return purchaseTimeoutMS;
    }

    public String getResubscribeButtonText() {
        return LocalizedTextConfig.get(resubscribeButtonText);
    }

    public long getServicePlanCheckIntervalMills() {
        return servicePlanCheckIntervalMills;
    }

    /**
     * Returns the raw string. isSmfCutOff is the method that interprets it against the clock.
     */
    public String getSmfCutOffDate() {
        return smfCutOffDate;
    }

    public long getSubExpirationGracePeriodMS() {
        return subExpirationGracePeriodMS;
    }

    public String getSubscribeButtonColorHexOverride() {
        return subscribeButtonColorHexOverride;
    }

    public String getSubscribeButtonText() {
        return LocalizedTextConfig.get(subscribeButtonText);
    }

    public String getSubscribeButtonTextColorHexOverride() {
        return subscribeButtonTextColorHexOverride;
    }

    public String getSubscribeMessageText() {
        return LocalizedTextConfig.get(subscribeMessageText);
    }

    public String getSubscribePremiumFeaturesContent() {
        return LocalizedTextConfig.get(subscribePremiumFeaturesContent);
    }

    public String getSubscribePremiumFeaturesTitle() {
        return LocalizedTextConfig.get(subscribePremiumFeaturesTitle);
    }

    public String getSubscribeTitleText() {
        return LocalizedTextConfig.get(subscribeTitleText);
    }

    /**
     * isSubscriptionInfoValid uses this as its validity window when forceProviderQuery is false.
     */
    public long getSubscriptionInfoMaxAgeMillis() {
        return subscriptionInfoMaxAgeMillis;
    }

    public String getUnsubscribeButtonColorHexOverride() {
        return unsubscribeButtonColorHexOverride;
    }

    public String getUnsubscribeButtonText() {
        return LocalizedTextConfig.get(unsubscribeButtonText);
    }

    public String getUnsubscribeButtonTextColorHexOverride() {
        return unsubscribeButtonTextColorHexOverride;
    }

    public String getUnsubscribeCancelButtonText() {
        return LocalizedTextConfig.get(unsubscribeCancelButtonText);
    }

    public String getUnsubscribeMessageText() {
        return LocalizedTextConfig.get(unsubscribeMessageText);
    }

    public String getUnsubscribeTitleText() {
        return LocalizedTextConfig.get(unsubscribeTitleText);
    }

    public boolean isAllowInvisibleLicenseResubscribe() {
        return allowInvisibleLicenseResubscribe;
    }

    public boolean isButtonRound() {
        return isButtonRound;
    }

    public boolean isDisableSmfOnInactiveUser() {
        return disableSmfOnInactiveUser;
    }

    public boolean isEnableResetAccount() {
        return enableResetAccount;
    }

    public boolean isForceProviderQuery() {
        return forceProviderQuery;
    }

    public boolean isHideHomePageTextIcon() {
        return hideHomePageTextIcon;
    }

    public boolean isHidePremiumDividerAfterPurchase() {
        return hidePremiumDividerAfterPurchase;
    }

    public boolean isHideSubscribeTermsLinkInUI() {
        return hideSubscribeTermsLinkInUI;
    }

    public boolean isHideUnsubscribeTermsLinkInUI() {
        return hideUnsubscribeTermsLinkInUI;
    }

    public boolean isResetProductLicenseDBOnUpgrade() {
        return resetProductLicenseDBOnUpgrade;
    }

    /**
     * Reports whether the configured cut-off moment has passed. With no date set, the answer is
     * false.
     */
    public boolean isSmfCutOff() {
        // This guard also keeps getSmfCutOffDateMillis from being asked to parse null.
        if (StringUtils.isNullOrEmpty(smfCutOffDate)) {
            return false;
        }
        // The cut-off takes effect from the first millisecond after midnight starting the
        // configured day. An unparseable date gives 0L, so the result is true.
        return getSmfCutOffDateMillis() < System.currentTimeMillis();
    }

    /**
     * Decides whether subscription data last updated at updateTimeStampMillis can still be used.
     * Example with defaults: forceProviderQuery is false, so the window is 1296000000 ms, and data
     * updated at time T stays valid while now is before T + 1296000000. If forceProviderQuery is
     * true and minProviderQueryInterval keeps its default of 0, T + 0 > now is false for any past
     * T, so the data is never valid.
     */
    public boolean isSubscriptionInfoValid(long updateTimeStampMillis) {
        long expiration = forceProviderQuery
                ? minProviderQueryInterval : subscriptionInfoMaxAgeMillis;
        // The comparison is strict, so at exactly T + expiration the data counts as expired. If
        // the timestamp plus window overflows a long, the sum wraps negative and the result is
        // false.
        return (updateTimeStampMillis + expiration > System.currentTimeMillis());
    }

    public void setAllowInvisibleLicenseResubscribe(boolean allow) {
        this.allowInvisibleLicenseResubscribe = allow;
    }

    public void setBillingPartner(final String billingPartner) {
        this.billingPartner = billingPartner;
    }

    public void setButtonRound(final boolean isButtonRound) {
        this.isButtonRound = isButtonRound;
    }

    /**
     * Stored without checking. An unknown name surfaces in getCategory or validate.
     */
    public void setCategory(final String category) {
        this.category = category;
    }

    public void setConfirmSubscriptionButtonText(final String confirmSubscriptionButtonText) {
        this.confirmSubscriptionButtonText = confirmSubscriptionButtonText;
    }

    public void setDisableSmfOnInactiveUser(boolean disableSmfOnInactiveUser) {
        this.disableSmfOnInactiveUser = disableSmfOnInactiveUser;
    }

    public void setEnableResetAccount(boolean enableResetAccount) {
        this.enableResetAccount = enableResetAccount;
    }

    public void setForceProviderQuery(final boolean forceProviderQuery) {
        this.forceProviderQuery = forceProviderQuery;
    }

    /**
     * Copies the list into a new HashSet, so later changes to the caller's list are not seen and
     * duplicate names collapse to one entry. The names are not checked here; validate checks them.
     */
    public void setFreeFeatures(final List<String> features) {
        Asserts.assertCondition(features != null);
        freeFeatures = new HashSet<String>(features);
    }

    public void setHideHomePageTextIcon(final boolean hideHomePageTextIcon) {
        this.hideHomePageTextIcon = hideHomePageTextIcon;
    }

    public void setHidePremiumDividerAfterPurchase(final boolean hidePremiumDividerAfterPurchase) {
        this.hidePremiumDividerAfterPurchase = hidePremiumDividerAfterPurchase;
    }

    public void setHideSubscribeTermsLinkInUI(final boolean hideSubscribeTermsLinkInUI) {
        this.hideSubscribeTermsLinkInUI = hideSubscribeTermsLinkInUI;
    }

    public void setHideUnsubscribeTermsLinkInUI(final boolean hideUnsubscribeTermsLinkInUI) {
        this.hideUnsubscribeTermsLinkInUI = hideUnsubscribeTermsLinkInUI;
    }

    public void setHomePageButtonLabelColorHex(final String homePageButtonLabelColorHex) {
        this.homePageButtonLabelColorHex = homePageButtonLabelColorHex;
    }

    public void setHomePageButtonLabelText(final String homePageButtonLabelText) {
        this.homePageButtonLabelText = homePageButtonLabelText;
    }

    public void setHomePageIconResourceName(final String homePageIconResourceName) {
        this.homePageIconResourceName = homePageIconResourceName;
    }

    public void setHomePageResubscribeButtonLabelText(final String homePageResubscribeButtonLabelText) {
        this.homePageResubscribeButtonLabelText = homePageResubscribeButtonLabelText;
    }

    public void setInactiveUserUIQueryIntervalMillis(long inactiveUserUIQueryIntervalMillis) {
        this.inactiveUserUIQueryIntervalMillis = inactiveUserUIQueryIntervalMillis;
    }

    public void setItunesRestoreFailedAlertTitle(final String itunesRestoreFailedAlertTitle) {
        this.itunesRestoreFailedAlertTitle = itunesRestoreFailedAlertTitle;
    }

    public void setItunesRestoreSuccessfulAlertTitle(final String itunesRestoreSuccessfulAlertTitle) {
        this.itunesRestoreSuccessfulAlertTitle = itunesRestoreSuccessfulAlertTitle;
    }

    public void setItunesSubExpirationGracePeriodMS(final long itunesSubExpirationGracePeriodMS) {
        this.itunesSubExpirationGracePeriodMS = itunesSubExpirationGracePeriodMS;
    }

    public void setLoadLicenseTimeoutMS(final long loadLicenseTimeoutMS) {
        this.loadLicenseTimeoutMS = loadLicenseTimeoutMS;
    }

    public void setMinProviderQueryInterval(final long minProviderQueryInterval) {
        this.minProviderQueryInterval = minProviderQueryInterval;
    }

    public void setPremiumFeaturesDividerTitle(final String title) {
        this.premiumFeaturesDividerTitle = title;
    }

    public void setPurchaseTimeoutMS(final long purchaseTimeoutMS) {
        this.purchaseTimeoutMS = purchaseTimeoutMS;
    }

    public void setResetProductLicenseDBOnUpgrade(final boolean resetProductLicenseDBOnUpgrade) {
        this.resetProductLicenseDBOnUpgrade = resetProductLicenseDBOnUpgrade;
    }

    public void setResubscribeButtonText(final String resubscribeButtonText) {
        this.resubscribeButtonText = resubscribeButtonText;
    }

    public void setServicePlanCheckIntervalMills(final long servicePlanCheckIntervalMills) {
        this.servicePlanCheckIntervalMills = servicePlanCheckIntervalMills;
    }

    /**
     * Stored without parsing. validate checks the format, and isSmfCutOff interprets the date.
     */
    public void setSmfCutOffDate(String smfCutOffDate) {
        this.smfCutOffDate = smfCutOffDate;
    }

    public void setSubExpirationGracePeriodMS(final long subExpirationGracePeriodMS) {
        this.subExpirationGracePeriodMS = subExpirationGracePeriodMS;
    }

    public void setSubscribeButtonColorHexOverride(final String subscribeButtonColorHexOverride) {
        this.subscribeButtonColorHexOverride = subscribeButtonColorHexOverride;
    }

    public void setSubscribeButtonText(final String subscribeButtonText) {
        this.subscribeButtonText = subscribeButtonText;
    }

    public void setSubscribeButtonTextColorHexOverride(final String subscribeButtonTextColorHexOverride) {
        this.subscribeButtonTextColorHexOverride = subscribeButtonTextColorHexOverride;
    }

    public void setSubscribeMessageText(final String subscribeMessageText) {
        this.subscribeMessageText = subscribeMessageText;
    }

    public void setSubscribePremiumFeaturesContent(final String features) {
        this.subscribePremiumFeaturesContent = features;
    }

    public void setSubscribePremiumFeaturesTitle(final String title) {
        this.subscribePremiumFeaturesTitle = title;
    }

    public void setSubscribeTitleText(final String subscribeTitleText) {
        this.subscribeTitleText = subscribeTitleText;
    }

    public void setSubscriptionInfoMaxAgeMillis(final long subscriptionInfoMaxAgeMillis) {
        this.subscriptionInfoMaxAgeMillis = subscriptionInfoMaxAgeMillis;
    }

    public void setUnsubscribeButtonColorHexOverride(final String unsubscribeButtonColorHexOverride) {
        this.unsubscribeButtonColorHexOverride = unsubscribeButtonColorHexOverride;
    }

    public void setUnsubscribeButtonText(final String unsubscribeButtonText) {
        this.unsubscribeButtonText = unsubscribeButtonText;
    }

    public void setUnsubscribeButtonTextColorHexOverride(final String unsubscribeButtonTextColorHexOverride) {
        this.unsubscribeButtonTextColorHexOverride = unsubscribeButtonTextColorHexOverride;
    }

    public void setUnsubscribeCancelButtonText(final String unsubscribeCancelButtonText) {
        this.unsubscribeCancelButtonText = unsubscribeCancelButtonText;
    }

    public void setUnsubscribeMessageText(final String unsubscribeMessageText) {
        this.unsubscribeMessageText = unsubscribeMessageText;
    }

    public void setUnsubscribeTitleText(final String unsubscribeTitleText) {
        this.unsubscribeTitleText = unsubscribeTitleText;
    }

    /**
     * Runs the superclass checks first and then the checks below in order, stopping at the first
     * failure. Each failure here is reported as IllegalArgumentException.
     */
    @Override
    public void validate() throws IllegalArgumentException {
        super.validate();

        // Every free feature name must resolve through Feature.fromName. A NotFoundException
        // becomes an IllegalArgumentException that names the feature. An empty set passes.
        for (String s : freeFeatures) {
            try {
                Feature.fromName(s);
            } catch (NotFoundException e) {
                throw new IllegalArgumentException("Declared free feature not a UIFeature" + s);
            }
        }

        // An unset cut-off date (null or empty) is allowed. A set date must parse with
        // DATE_TIME_FORMAT, the same pattern getSmfCutOffDateMillis uses.
        if (smfCutOffDate != null && !smfCutOffDate.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
            try {
                format.parse(smfCutOffDate);
            } catch (ParseException e) {
                throw new IllegalArgumentException("Invalid smfDisableDate format. Expected: " + DATE_TIME_FORMAT);
            }

        }

        // Repeats the lookup that getCategory performs, so an unknown category fails here, with
        // the allowed constant names in the message, rather than at first use.
        try {
            WifiSecureType.valueOf(category);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(
                    "Invalid category: " + category + " Expected: " + Arrays.toString(WifiSecureType.values()));
        }

        // The icon resource name is required only when the text icon is shown, that is, when
        // hideHomePageTextIcon is false.
        if (!hideHomePageTextIcon && StringUtils.isNullOrEmpty(homePageIconResourceName)) {
            throw new IllegalArgumentException("Showing icon but the homePageIconResourceName is empty");
        }
    };
}
