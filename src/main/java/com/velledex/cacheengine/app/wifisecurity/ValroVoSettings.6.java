package com.velledex.cacheengine.app.wifisecurity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.reminder.License;
import app.api.AgentSettings;
import app.api.CacheManager;
import e.g.t.licenseevents.LicenseEventListener;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.billing.core.ProductManager;
import app.billing.core.ProductManagerFactory;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseListener;
import billing.license.ServiceValidationListener;
import billing.license.soc.SocHelper;
import app.billing.license.BillingProvider;
import app.billing.license.BillingResponse;
import app.cache.file.AbstractConnectionManager;
import app.billing.ValroVoBillingProvider;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.settings.NetworkRedirectListener;
import app.settings.SecurityState;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import app.core.util.text.StringUtils;
import app.inject.FeatureManager;
import app.vpn.control.CommandListener;
import app.vpn.control.ManualModeController;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.core.vpn.products.loader.ProductLoader;
import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.permissions.PermissionsHelper;
import com.velledex.cacheengine.ui.MoboViewTooltip;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.smf.SwfUiConfig;
import com.velledex.common.config.utils.SimpleDialogConfig;
import com.velledex.utilities.Constants;
import com.velledex.utilities.logging.MoboLogger;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Settings screen for Secure Wi-Fi. It receives billing, license, command and preference
 * callbacks, and it shows the license list, the stats circle and the feature switches. Callbacks
 * that touch views go through runOnUiThread, so they may arrive from other threads.
 */
public class ValroVoSettings extends PermissionsHelper.PermissionsBaseActivity implements View.OnClickListener, LicenseCallback, BillingSetupListener, CommandListener, NetworkRedirectListener, SharedPreferences.OnSharedPreferenceChangeListener, ServiceValidationListener, LicenseListener, LicenseCheckListener {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ValroVoSettings.class.getName());

    @Inject public ProductManagerFactory billingManager;
    @Inject public ProtectionService analyticsTracker;
    @Inject public LicenseEventListener analytics;
    @Inject public ManualModeController autoSecurePrefs;
    @Inject public PrivacyToggle cacheHelper;
    @Inject public FeatureManager bondOptimizePrefs;
    @Inject public SettingsStore2 preferences;

    public Toolbar toolbar;
    public Button actionButton;
    public TextView connectionsText;
    public TextView circleStatLabel;
    public View contentView;
    public BrandingConfig brandingConfig2;
    public int mode;
    public ProductLoader productLoader;

    public boolean expanded = false;
    public boolean purchaseInProgress = false;
    public ProductManager licenseManager = null;
    public List<License> licenses = null;
    public License pendingLicense;
    public AtomicBoolean loadingPending = new AtomicBoolean(false);
    public AtomicBoolean captivePortalChecked = new AtomicBoolean(false);
    public AtomicBoolean captivePortalTestStarted = new AtomicBoolean(false);
    public boolean actionInProgress = false;
    public View pendingClickedView = null;
    public boolean initialized = false;

    public TextView descriptionText;
    public View detailsPanel;
    public ImageView expandIcon;
    public SwfUiConfig swfUiConfig = MoboConfigInstance.get().getGlobal().getSwfUiConfig();
    public MoboViewTooltip.TooltipView tooltipView;
    public String analyticsFlowTag = "icon";
    @Inject public AgentSettings licenseClient;
    @Inject public AbstractConnectionManager connectionMonitor;

    public enum HistoryRange {
        LAST_30_DAYS,
        ALL_TIME //Includes all time stats.
    }

    public int selectedIndex = 0;

    public class LicenseLoadTask extends UIHelper.StatsUpdateTask {

        public LicenseLoadTask(
                Context context,
                Logger ulogger,
                SettingsStore2 preferenceStore,
                DaoRegistry sessionDao,
                StoreManager statsFormatter,
                SettingsDaoProvider settingsStore,
                boolean isAllTimeRange,
                CacheManager cacheManager) {
            super(context, ulogger, preferenceStore, sessionDao, statsFormatter, settingsStore,
                    false, isAllTimeRange, cacheManager);
        }

        @Override
        public void onPostExecute(String result) {
            ValroVoSettings.onStatsTaskFinished(ValroVoSettings.this);
        }
    }

    public final void refreshStats() {
        MoboViewTooltip.TooltipView currentTooltip = tooltipView;
        if (currentTooltip != null) {
            currentTooltip.dismiss();
        }
        // selectedIndex 0 is the secure stats and 1 is the bond stats. Any other value only
        // dismisses the current tooltip.
        if (this.selectedIndex == 0) {
            String toolTipText = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.statsSecureToolTipText.name());
            if (!toolTipText.isEmpty()) {
                String learnMore = getString(StringResources.learn_more);
                int learnMoreIndexInText = Html.fromHtml(toolTipText).toString().indexOf(learnMore);
                SpannableStringBuilder sb;
                // The clickable span is only built when the "learn more" text is found past the
                // first two characters of the rendered tooltip. A result of -1, 0 or 1 skips it.
                if (learnMoreIndexInText > 1) {
                    sb = (SpannableStringBuilder) Html.fromHtml(toolTipText);
                    sb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            analytics.onUnableToValidate("ValroVoSettings", "2.32 - SWF Screen - Secure Tool Tip", null, -1L);
                            showSecurityLevelTooltip(SecureBondMode.SECURE);
                        }
                    }, learnMoreIndexInText, learnMoreIndexInText + learnMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.toString();
                }
                // A tap anywhere on the stats circle shows the raw tooltip text, black on white.
                // This listener replaces any listener set by an earlier call.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ValroVoSettings settings = ValroVoSettings.this;
                        ValroVoSettings.showTooltip(settings, ValroVoSettings.getRootView(settings), toolTipText, "#000000", "#FFFFFF");
                    }
                });
            }
        } else if (this.selectedIndex == 1) {
            // This is the same flow as the secure branch, but with the bond tooltip text and
            // analytics label.
            String toolTipText = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.statsBondToolTipText.name());
            if (!toolTipText.isEmpty()) {
                String learnMore = getString(StringResources.learn_more);
                int learnMoreIndexInText = Html.fromHtml(toolTipText).toString().indexOf(learnMore);
                SpannableStringBuilder sb;
                if (learnMoreIndexInText > 1) {
                    sb = (SpannableStringBuilder) Html.fromHtml(toolTipText);
                    sb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            analytics.onUnableToValidate("ValroVoSettings", "2.32 - SWF Screen - Bond Tool Tip", null, -1L);
                            showSecurityLevelTooltip(SecureBondMode.BOND);
                        }
                    }, learnMoreIndexInText, learnMoreIndexInText + learnMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.toString();
                }
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ValroVoSettings settings = ValroVoSettings.this;
                        ValroVoSettings.showTooltip(settings, ValroVoSettings.getRootView(settings), toolTipText, "#000000", "#FFFFFF");
                    }
                });
            }
        }
    }

    /**
     * The position of the chosen entry is passed to ExpireLicensesTask as "which", so the order of
     * this array is part of that contract. The two blank entries still take positions 3 and 4.
     */
    public final void showExpireLicensesDialog(final long expiringDemoServiceId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Expire licenses");
        builder.setItems(new String[]{"24 hour:exp only", "Monthly:exp only", "All:exp only", " ", " ", "All: Exp + Provider Date", "Add one day to unexpired", "Set Monthly to next day"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new ExpireLicensesTask(which, expiringDemoServiceId).execute();
            }
        });
        builder.show();
    }

    public final void handleLicenses(List<License> list) {
        // Posts to the UI thread so that billing callbacks can hand over licenses from any thread.
        runOnUiThread(() -> setConnectionList(list));
    }

    /**
     * Flips the expanded state. Expanding shows the details panel, moves focus into it and
     * refreshes the feature switches. Collapsing only hides the panel.
     */
    public final void toggleDetails() {
        expanded = !expanded;
        if (!expanded) {
            expandIcon.setImageResource(DrawableIds.ic_action_expand);
            detailsPanel.setVisibility(View.GONE);
        } else {
            expandIcon.setImageResource(DrawableIds.ic_action_collapse);
            detailsPanel.setVisibility(View.VISIBLE);
            findViewById(ViewIds.do_not_warn_list_button_text).requestFocus();
            setupFeatureSwitches();
        }
    }

    public void applyTurnOnState() {
        productLoader.setSuppressed(false);

        // Without location permission, Android does not expose the Wi-Fi SSID. In manual mode, a
        // one-shot placeholder SSID is registered as secured instead, so the current network is
        // still protected.
        if (autoSecurePrefs.isManualModeEnabled()
                && connectionMonitor.getConnectionType() == ConnectionType.WIFI
                && !hasLocationPermission()) {
            logger.warn("Add one-shot fake SSID when toggle on in manual mode for wifi without location permission");
            licenseClient.configure("__ONESHOT_FAKESSID__", SecurityState.SECURED.toString(), true);
        }

        updateSwfProtection(true);
        // The excessive-restarts flag is cleared only if it was ever written, so an unset key
        // stays unset.
        if (preferences.hasKey(SettingKey.DISABLED_EXCESSIVE_RESTARTS)) {
            logger.warn("Re-enabling by user");
            preferences.setBooleanValue(SettingKey.DISABLED_EXCESSIVE_RESTARTS, false);
        }

        // These steps run after updateSwfProtection(true). The switches are redrawn only after the
        // secure flag, the SSID state and the restriction check are updated, so they show the new
        // state.
        bondOptimizePrefs.setSecureEnabled(true);
        autoSecurePrefs.updateSsid(true);
        analyticsTracker.checkRestriction(Constants.ChangeSource.SETTINGS_CHANGE);
        setupFeatureSwitches();
        enableAutoSecure();
    }

    public final void clearLicenseList() {
        LinearLayout licenseList = findViewById(ViewIds.license_list);
        licenseList.removeAllViews();
    }

    @Override
    public void onUnsubscribeFinished(BillingResponse response, List<License> licenses) {
        logger.warn("onUnsubscribeFinished: {}, licenses size: {}", response.name(), licenses.size());
        hideLoading();
        purchaseInProgress = false;
        String message = response.getMessage();
        // ITEM_NOT_OWNED counts as success, because the item is no longer owned either way.
        if (response == BillingResponse.BILLING_RESPONSE_RESULT_OK || response == BillingResponse.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) {
            if (licenses != null && !licenses.isEmpty()) {
                handleLicenses(licenses);
            }
            // The generic success or error dialog appears only when the response has no message of
            // its own. A non-empty message is shown below instead.
            if (StringUtils.isEmpty(message)) {
                showMessageDialog(getResources().getString(StringResources.unsubscribed_sucessfully_message));
            }
        } else {
            if (StringUtils.isEmpty(message)) {
                showMessageDialog(getResources().getString(StringResources.error_toast_message));
            }
            // On failure, the manager is told which license the unsubscribe was for.
            licenseManager.handleUnsubscribeFail2(pendingLicense);
        }

        if (!StringUtils.isEmpty(message)) {
            final SimpleDialogConfig config = createDialogConfig(message, getString(StringResources.ok));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConfigDialog(config);
                }
            });
        }
    }

    @Override
    public void onRestoreFinished(BillingResponse response, List<License> licenses) {
        logger.warn("onRestoreFinished: response: {}", response);
        purchaseInProgress = false;
        hideLoading();
        boolean verificationNeeded = false;
        // Any unexpired license counts as an active subscription. An empty list leaves
        // verificationNeeded false.
        for (License license : licenses) {
            if (!license.isExpired()) {
                verificationNeeded = true;
                break;
            }
        }
        if (verificationNeeded) {
            preferences.setBooleanValue(SettingKey.SHOW_WELCOME_DIALOG, true);
            String message = response.getMessage();
            if (!StringUtils.isEmpty(message)) {
                showTerminationDialog(null, message, getString(StringResources.ok), false);
            }
            handleLicenses(licenses);
        } else if (response.equals(BillingResponse.BILLING_RESPONSE_RESULT_OK)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoSubscriptionDialog();
                }
            });
        } else {
            onRequestStarted();
        }
    }

    /**
     * Returns the first license whose service id and license type name both match, or null if none
     * does. The licenses list must already be loaded.
     */
    public License findLicense(String tag, String licenseType) {
        License returnValue = null;
        for (License l : licenses) {
            if (l.getServiceId().equals(tag) && l.getLicenseType().name().equals(licenseType)) {
                returnValue = l;
                break;
            }
        }
        return returnValue;
    }

    public final void updateStatusText(License license) {
        descriptionText.setText(LocalizedTextConfig.get(this.getLicenseLabel(license)));
        actionButton.setVisibility(View.GONE);
    }

    public void bindDescription(ProductForClient product) {
        if (product != null) {
            String shortDescription = product.getShortDescription();
            final String learnMore = getString(StringResources.learn_more);
            final String licenseTAC = getResources().getString(StringResources.license_terms_conditions_policy);
            // The placeholders are replaced before parsing, so the indexes found in the rendered
            // text line up with the spans set on the same rendered text. Only the first occurrence
            // of each link text becomes clickable.
            shortDescription = shortDescription.replace("<more/>", learnMore).replace("<view/>", licenseTAC);

            int learnMoreIndexInText = Html.fromHtml(shortDescription).toString().indexOf(learnMore);
            int licenseTACIndexInText = Html.fromHtml(shortDescription).toString().indexOf(licenseTAC);
            SpannableStringBuilder sb = (SpannableStringBuilder) Html.fromHtml(shortDescription);
            // An index of -1 means the link text is absent after HTML rendering, so no span is
            // added.
            if (learnMoreIndexInText != -1) {
                sb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        analytics.onUnableToValidate("ValroVoSettings", "2.32 - SWF Screen - Learn more", null, -1L);
                        showRemoveWarningsDialog("About Secure Wi-Fi", product.getLongDescription(), getResources().getString(StringResources.dismiss), false, false, null);
                    }
                }, learnMoreIndexInText, learnMoreIndexInText + learnMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (licenseTACIndexInText != -1) {
                sb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        analytics.onUnableToValidate("ValroVoSettings", "2.33 - SWF Screen - Terms and conditions", null, -1L);
                        showRemoveWarningsDialog("Terms & Conditions", product.getTermsAndConditions(), getResources().getString(StringResources.dismiss), false, false, null);
                    }
                }, licenseTACIndexInText, licenseTACIndexInText + licenseTAC.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((TextView) findViewById(ViewIds.wifi_description_nosub)).setText(trimTrailingWhitespace(sb));
            ((TextView) findViewById(ViewIds.wifi_description_nosub)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView) findViewById(ViewIds.wifi_description_moreinfo)).setText(trimTrailingWhitespace(sb));
            ((TextView) findViewById(ViewIds.wifi_description_moreinfo)).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Convenience method for creating a Dialog configuration to display a simple message dialog with a single dismissal button.
     * @param message to display
     * @param dismissText label for the dismissal button
     * @return Dialog configuration
     */
    public final SimpleDialogConfig createDialogConfig(String message, String dismissText) {
        return new SimpleDialogConfig(null, message, null, dismissText, null);
    }

    /**
     * Returns a key name for LocalizedTextConfig, not display text.
     */
    public final String getLicenseLabel(License license) {
        String manageSubscriptionSectionText = LocalizedTextConfig.CustomizableStrings.manageSubscriptionSectionText.name();
        //Check if we should override the manageSubscriptionSectionText with manageSubscriptionSectionOverrideText
        if (swfUiConfig.getOverrideSubscriptionStatusSocCodes().length > 0 && SocHelper.hasOverrideSocCode(license, preferences, swfUiConfig)) {
            manageSubscriptionSectionText = LocalizedTextConfig.CustomizableStrings.manageSubscriptionSectionOverrideText.name();
        }
        return manageSubscriptionSectionText;
    }

    /**
     * Updates the application toolbar title with the name of the given product.
     * @param product with a name
     */
    public final void updateToolbarTitle(ProductForClient product) {
        if (product != null && toolbar != null)
            toolbar.setTitle(product.getProductName());
    }

    @Override
    public void onPurchaseTimedOut(final License license) {
        logger.warn("Timed out attempting to purchase");
        if (license != null) {
            logger.warn("Timed out: {}", license.getLicenseId());
        }
        purchaseInProgress = false;
        hideLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPurchaseTimeoutDialog(license);
            }
        });

    }

    public int getLicenseItemLayoutId() {
        return LayoutRes.license_item;
    }

    public int getLayoutId() {
        return LayoutRes.secure_wifi_settings;
    }

    /**
     * Inflates the view used as the title of the add-security dialog.
     * @return a new instance of the title view
     */
    @SuppressLint("InflateParams")
    public View createTitleView() {
        return getLayoutInflater().inflate(LayoutRes.add_security_dialog_title, null);
    }

    /**
     * Inflates the view used as the warning options panel of a dialog.
     * @return a new instance of the warning options view
     */
    @SuppressLint("InflateParams")
    public View createWarningOptionsView() {
        return getLayoutInflater().inflate(LayoutRes.warning_options, null);
    }

    /**
     * Inflates the view used as the 'more info' panel of a dialog.
     * @return a new instance of the 'more info' view
     */
    @SuppressLint("InflateParams")
    public View createMoreInfoView() {
        return getLayoutInflater().inflate(LayoutRes.more_info, null);
    }

    public final void applySwitchBranding(Switch s) {
        // An empty enabled-circle color means branding is off. In that case the switch keeps its
        // default colors, and the other three colors are not read.
        if (!brandingConfig2.getSwitchCircleEnabledColorHex().isEmpty()) {
            applySwitchColors(s,
                    brandingConfig2.getSwitchCircleEnabledColorHex(),
                    brandingConfig2.getSwitchCircleDisabledColorHex(),
                    brandingConfig2.getSwitchTrackEnabledColorHex(),
                    brandingConfig2.getSwitchTrackDisabledColorHex());
        }
    }

    public ProductManager createBillingClient() {
        return billingManager.createManager(WifiSecureType.SECURE_WIFI, true);
    }

    public final void applyBrandingColors() {
        if (!StringUtils.isEmpty(brandingConfig2.getValroVoStatsCircleColorHex())) {
            setTintedBackground(contentView, DrawableIds.hotspots_protected_circle, brandingConfig2.getValroVoStatsCircleColorHex());
        }
        //Text color
        if (!StringUtils.isEmpty(brandingConfig2.getSwitchCircleEnabledTextHex())) {
            // Color.parseColor throws IllegalArgumentException on a malformed hex string, so the
            // config value must be a valid color.
            circleStatLabel.setTextColor(Color.parseColor(brandingConfig2.getSwitchCircleEnabledTextHex()));
        }
        if (!StringUtils.isEmpty(brandingConfig2.getSwitchCircleEnabledTextHex())) {
            connectionsText.setTextColor(Color.parseColor(brandingConfig2.getSwitchCircleEnabledTextHex()));
        }

        // The stats are redrawn after the colors are applied, using the currently selected range.
        updateConnectionStats(isAllTimeRange());
    }

    public enum SecureBondMode {
        SECURE,
        BOND
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult requestCode={}, resultCode={}", requestCode, resultCode);
        // Only ValroVoBillingProvider instances are offered the result. The super call happens
        // only when one of them handles it, and the loop stops after the first that does.
        for (BillingProvider billingProvider : licenseManager.getBillingProviders()) {
            if (ValroVoBillingProvider.class.isInstance(billingProvider)) {
                if (billingProvider.onActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }

    @Override
    public void onBillingSetupFinished(final BillingResponse result) {
        logger.warn("onBillingsetupFinished: " + result.toString());
        if (result == BillingResponse.BILLING_RESPONSE_RESULT_OK) {
            logger.debug("billing set up finished.");
            // Billing providers are initialized only while the purchase-to-MMC state is unknown.
            // The break limits this to the first provider in the list.
            if (!preferences.hasKey(SettingKey.PURCHASE_TO_MMC_STATE_KNOWN)) {
                for (BillingProvider p : licenseManager.getBillingProviders()) {
                    p.initialize();
                    break;
                }
            }
        } else {
            logger.error("error setting up billing");
        }
    }

    @Override
    public void onClick(final View view) {
        // While licenses are still loading, the click is stored in pendingClickedView and the
        // loading dialog is shown. A later click replaces an earlier stored one.
        if (loadingPending.get()) {
            // Still loading: show the loading dialog and keep the click for later
            logger.debug("onClick - launchLoadingDialog");
            showLoadingDialog();
            captivePortalChecked.set(true);
            pendingClickedView = view;
        } else {
            // Each license button carries its service id and license type as view tags. These tags
            // are used to find the license again.
            License license = findLicense((String) view.getTag(StringResources.license_service_id),
                    (String) view.getTag(StringResources.license_type));
            if (license == null) {
                logger.error("onClick: no license assigned to button for serviceId={}",
                        view.getTag(StringResources.license_service_id));
                return;
            }

            Boolean licenseDialog = (Boolean) view.getTag(StringResources.purchase_boolean);
            logger.info("onClick: purchase={}", licenseDialog);
            // A null or false purchase tag means the button unsubscribes.
            if (licenseDialog != null && licenseDialog) {
                analytics.onUnableToValidate(
                        "ValroVoSettings",
                        "2.5 - SWF Screen, clicked button " + license.getLicenseId() + "-" + analyticsFlowTag, null, -1L);

                // Purchase starts directly when there is no long description to show, or when the
                // license is a service plan or SOC service plan. Otherwise the add-security dialog
                // is shown first.
                if (license.getFormattedLongDescription()==null || license.getFormattedLongDescription().length()<1 || license.getLicenseType().equals(LicenseType.SERVICE_PLAN) || license.getLicenseType().equals(LicenseType.SOC_SERVICE_PLAN)) {
                    launchPurchase(license, null);
                } else {
                    // actionInProgress stops repeated taps from opening a second dialog while one
                    // is already pending.
                    if (!actionInProgress) {
                        actionInProgress = true;
                        showAddSecurityDialog(license);
                    }
                }
            } else {
                //Show an unsubscribe dialog
                analytics.onUnableToValidate(
                        "ValroVoSettings",
                        "2.5 - SWF Screen, clicked button unsubscribe " + license.getLicenseId() + "-" + analyticsFlowTag, null, -1L);
                if (!actionInProgress) {
                    actionInProgress = true;
                    showUnsubscribeDialog(license);
                }
            }
        }
    }

    @Override
    public void onCommand(Context c, int command, int extra, String message) {
        logger.warn("command: {}", command);
        // Commands 300, 301, 400 and 401 re-run enableAutoSecure. All other commands are only
        // logged.
        switch (command) {
            case 401:
            case 400:
            case 301:
            case 300:
                enableAutoSecure();
                break;
        }
    }
}
