package com.velledex.cacheengine.app.wifisecurity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.reminder.License;
import app.activation.LicenseUtils;
import app.billing.core.ProductManager;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseListener;
import billing.license.LicenseLookup;
import billing.license.ServiceValidationListener;
import app.billing.smf.SmfWrapperException;
import app.billing.product.DeviceInfo;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.StyleRes;
import app.resources.ViewIds;
import app.settings.Asserts;
import app.settings.CcpaRequests;
import app.settings.Feature;
import app.settings.NetworkRedirectListener;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.common.util.text.StringUtils;
import app.vpn.control.CommandListener;
import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.cacheengine.permissions.PermissionsHelper;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.utils.SimpleDialogConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ValroVoSettings extends PermissionsHelper.PermissionsBaseActivity implements View.OnClickListener,
        LicenseCallback, BillingSetupListener, CommandListener, NetworkRedirectListener,
        SharedPreferences.OnSharedPreferenceChangeListener, ServiceValidationListener, LicenseListener,
        LicenseCheckListener {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ValroVoSettings.class.getName());

    @Inject
    public DeviceInfo model;

    // UI elements
    public TextView descriptionText;
    public Button actionButton;
    public Button purchaseButton;
    public Button restorePurchaseButton;
    public Button manageSubscriptionButton;
    public Button privacyPolicyButton;
    public Button termsButton;
    public Button helpButton;
    public Button aboutButton;
    public Button feedbackButton;
    public Button ccpaButton;
    public Button settingsButton;

    public View contentView;
    public BrandingConfig m_branding;

    @Inject
    public SettingsStore2 _prefs;

    public ProductManager licenseManager = null;
    public List<License> licenses = null;

    public AtomicBoolean captivePortalChecked = new AtomicBoolean(false);

    public AlertDialog activeDialog = null;
    public boolean shouldLoadFromServer = false;
    public g.b.c_2 licenseLoader = null;
    public g.b.j.b_2 activeTask = null;

    /**
     * Shows the CCPA dialog that lets the user ask to know or delete their data.
     */
    public final void showCcpaDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, StyleRes.myDialog));
        dialog.setTitle(getString(StringResources.ccpa_request_toolbar_title));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int buttonId) {
                CcpaRequests.CcpaRequestType request = null;
                String requestStr = null;
                switch (buttonId) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        logger.warn("CCPA: user select delete");
                        request = CcpaRequests.CcpaRequestType.CCPA_DELETE;
                        requestStr = CcpaRequests.describeRequest(request);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        logger.warn("CCPA: user cancelled dialog");
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        logger.warn("CCPA: user select know more");
                        request = CcpaRequests.CcpaRequestType.CCPA_KNOW;
                        requestStr = CcpaRequests.describeRequest(request);
                        break;
                    default:
                        Asserts.assertWithMessage(false, "Not possible");
                }

                // Only the delete and know choices set requestStr, so cancel starts nothing and
                // request is non-null here.
                if (requestStr != null) {
                    Intent intent = new Intent(getApplicationContext(), model.getActivityClass());
                    intent.putExtra("description", requestStr);
                    intent.putExtra("action", request.getAction());
                    startActivity(intent);
                }
            }
        };
        dialog.setPositiveButton(getString(StringResources.ccpa_request_to_know_radio_txt), listener);
        dialog.setNeutralButton(
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()), listener);
        dialog.setNegativeButton(getString(StringResources.ccpa_delete_radio_txt), listener);
        logger.warn("show CCPA dialog");
        showAlertDialog(dialog);
    }

    /**
     * Show the welcome dialog described by the global welcome configuration, if there is one.
     */
    public final void showWelcomeDialog() {
        logger.warn("showWelcomeDialog");
        // clear the flag so the dialog is shown only once
        _prefs.setBooleanValue(SettingKey.SHOW_WELCOME_DIALOG, false);
        SimpleDialogConfig dialogCfg = MoboConfigInstance.get().getGlobal().getWelcomeConfig();
        if (dialogCfg != null) {
            logger.warn("showWelcomeDialog with dialogconfig: {}", dialogCfg);
            showSimpleDialog(dialogCfg, true);
        }
    }

    /**
     * Add the licenses to the screen and update what has been received.
     *
     * @param licenses List of licenses to show the user.
     */
    public final void addLicenses(List<License> licenses) {
        logger.warn("number of licenses to add: {}", licenses.size());
        LinearLayout licenseContainer = (LinearLayout) findViewById(ViewIds.license_list);
        boolean serverReachable = _prefs.hasKey(SettingKey.LICENSES_SERVER_REACHABLE);
        LicenseLookup licenseLookup = new LicenseLookup(licenses);
        License freeLicense = licenseLookup.findActiveFreeLicense(licenseManager.getProviderSetting());
        boolean isUsingFreePeriod = freeLicense != null;
        License subscription = licenseLookup.findActiveRecurringSubscription();
        boolean hasSubscription = subscription != null;
        License socRecurringSubscription = licenseLookup.findActiveSocSubscription();
        boolean hasSocRecurringSubscription = socRecurringSubscription != null;
        boolean hasServicePlan = licenseLookup.hasActiveServicePlan();
        logger.warn(
                "isUsingFreePeriod: {} hasSubscription: {} hasServicePlan: {} hasSOC: {}",
                isUsingFreePeriod, hasSubscription, hasServicePlan, hasSocRecurringSubscription);

        // The price list stays visible only when none of these is active; a free period, recurring
        // subscription, SOC subscription or service plan each turns it off.
        boolean showSubscriptionUI = isUsingFreePeriod || hasSubscription || hasServicePlan
                || hasSocRecurringSubscription;
        logger.warn("showSubscriptionUI: {}", showSubscriptionUI);

        // the button text is kept from one license to the next unless a branch below sets it
        String buttonText = null;
        boolean licenseAdded = false;
        for (License license : licenses) {
            // make a new license button and set all the necessary fields.
            boolean enable = true;
            boolean purchase = true;

            // skip hidden licenses
            if (license.isHidden())
                continue;

            // Skip unknown license type
            if (!ProductManager.isKnownLicenseType(license))
                continue;

            // skip the singleActive license if subscription is already active
            if (isLicenseEligible(license)) {
                continue;
            }

            // Skip disabled products
            if (ProductManager.isBillingMethodDisabled(license.getProductBillingMethod(), _prefs))
                continue;

            // Check if we have the format available for the license
            if (license.getLicenseType().equals(LicenseType.SOC_SUBSCRIPTION)) {
                // For SOC_SUBSCRIPTION, a false result from removeLicense skips the license as not
                // available on this device.
                if (!licenseManager.removeLicense(license)) {
                    logger.warn("{} not available on device, skipping", license.getLicenseId());
                    continue;
                }
            }

            LicenseType type = license.getLicenseType();
            String description = license.getFormattedShortDescription();
            if (type.equals(LicenseType.SINGLE_REGULAR)) {
                // An expired day pass is offered for purchase again, unless a free period is
                // active. Otherwise it is shown disabled with its expiry time, for example
                // "Expires: Mar-5, 2024 3:07 PM".
                if (license.isExpired() && !isUsingFreePeriod) {
                    buttonText = license.getFormattedPurchaseButtonTextActive();
                    purchase = true;
                    enable = true;
                } else {
                    buttonText = license.getFormattedPurchaseButtonTextInactive();
                    String expires = "Expires: "
                            + new SimpleDateFormat("MMM-d, yyyy h:mm a").format(new Date(license.getExpirationDate()));
                    description = "<html><body><h2>24-hour Secure Wi-Fi</h2><p><expires></p></body></html>"
                            .replace("<expires>", expires);
                    purchase = false;
                    enable = false;
                }
            }

            if (type.equals(LicenseType.SUBSCRIPTION) || type.equals(LicenseType.SOC_SUBSCRIPTION)) {
                if (license.getExpirationDate() <= 0) {
                    // A zero or negative expiration date means the subscription was never bought.
                    // The buy text is shown unless both a free period and a subscription are
                    // active.
                    if (!isUsingFreePeriod || !hasSubscription) {
                        buttonText = license.getFormattedPurchaseButtonTextActive();
                        purchase = true;
                    }
                } else if (license.getCancelledDate() > 0) {
                    String expires = String.format(
                            "Expires: %s",
                            new SimpleDateFormat(getString(StringResources.exp_date_format)).format(new Date(
                                    license.getExpirationDate())));
                    buttonText = getString(StringResources.re_subscribe_btn).replace(
                            getString(StringResources.re_subscribe_btn_exp), expires);
                    purchase = true;
                } else {
                    if (license.isExpired() && !license.isResubscribed() && !hasSubscription) {
                        buttonText = license.getFormattedPurchaseButtonTextActive();
                        purchase = true;
                    } else {
                        buttonText = license.getFormattedPurchaseButtonTextInactive();
                        logger.debug("subscription expiration date > 0 and not expired. hasSubscription=true");
                        purchase = false;
                    }
                }

                // A subscription row is disabled only when all four hold: the server is
                // unreachable, the license is expired, it has a positive expiration date, and it
                // bills through SPRINT_BOKU_SERVICE.
                enable = serverReachable || !license.isExpired()
                        || license.getExpirationDate() <= 0
                        || license.getProductBillingMethod()
                        != ProductBillingMethod.SPRINT_BOKU_SERVICE;
            }

            // When a higher-level subscription was cancelled but has not yet expired, this license
            // is offered for purchase again, overriding the text and flags set above. Licenses on
            // the same level are skipped so one never compares with itself.
            if (!isUsingFreePeriod) {
                for (License dependentLicense : licenses) {
                    if (dependentLicense.getLicenseLevel() == license.getLicenseLevel()) {
                        continue;
                    }
                    if (isCancelledSubscription(license, dependentLicense)) {
                        logger.warn("subscriptionCancelledButNotExpired");
                        buttonText = license.getFormattedPurchaseButtonTextActive();
                        purchase = true;
                        enable = true;
                        break;
                    }
                }
            }

            // Until the purchase-to-MMC state is known, SPRINT_BOKU_SERVICE licenses are always
            // disabled, even if a branch above enabled them.
            if (!_prefs.hasKey(SettingKey.PURCHASE_TO_MMC_STATE_KNOWN)
                    && license.getProductBillingMethod() == ProductBillingMethod.SPRINT_BOKU_SERVICE) {
                enable = false;
            }

            // && binds tighter than ||, so this matches either the active recurring SUBSCRIPTION
            // or the active SOC_SUBSCRIPTION by license id. Only that license drives the main
            // action button and description text.
            if (type.equals(LicenseType.SUBSCRIPTION) && hasSubscription
                    && license.getLicenseId().equals(subscription.getLicenseId())
                    || type.equals(LicenseType.SOC_SUBSCRIPTION) && hasSocRecurringSubscription
                    && license.getLicenseId().equals(socRecurringSubscription.getLicenseId())) {
                // new button for subscrption
                actionButton.setTag(StringResources.license_service_id, license.getServiceId());
                actionButton.setTag(StringResources.license_type, license.getLicenseType().name());

                descriptionText.setText(trimTrailingWhitespace(Html.fromHtml(description)));

                actionButton.setText(buttonText);
                applyButtonColors(actionButton);
            }

            if (licenseLookup.isAvailableFor(license, _prefs)) {
                // get new button text based on license type. If the user had a free trial and hit the button they
                // should be prompted to pay
                if (type.equals(LicenseType.SUBSCRIPTION) && !hasSubscription && license.getTrialPeriodMs() > 0
                        && !_prefs.hasKey(SettingKey.HAS_USED_FREE_TRIAL)) {
                    buttonText = getString(StringResources.free_trial);
                }

                logger.warn(
                        "addLicense - buttonText={}, licenseID={}, serviceId={}, enable={}, purchase={}, promoText={}",
                        buttonText,
                        license.getLicenseId(),
                        license.getServiceId(),
                        enable,
                        purchase,
                        license.getFormattedPromoText01());
                // add the button to the screen
                addLicenseOption(licenseContainer, description, buttonText, license.getServiceId(), enable,
                        purchase, license.getFormattedPromoText01(), license.getLicenseType(),
                        license.getTrialPeriodMs());
                licenseAdded = true;
            }
        }

        logger.warn("addLicense: updateLicensesVisibility: showSubUi: {}", showSubscriptionUI);
        updateLicensesVisibility(showSubscriptionUI);
        // The status text shows the service plan only when no subscription of either kind is
        // active. A missing plan here contradicts hasServicePlan, so it is asserted.
        if (hasServicePlan && !hasSubscription && !hasSocRecurringSubscription) {
            try {
                updateStatusText(licenseLookup.getActiveServicePlan());

            } catch (NotFoundException exception) {
                Asserts.assertWithMessage(
                        false, "hasServicePlan set with no license detected");
            }
        } else if (isUsingFreePeriod && freeLicense != null) {
            if (!hasSubscription && !hasSocRecurringSubscription) {
                String expires = String.format("Expires: %s",
                        new SimpleDateFormat("MMM-d, yyyy h:mm a").format(new Date(freeLicense.getExpirationDate())));
                descriptionText.setText(Html.fromHtml(expires));
                actionButton.setVisibility(View.GONE);
            }
        } else if (hasSubscription) {
            if (subscription.isHidden()) {
                updateStatusText(subscription);
            }
        }

        // When nothing was added and no subscription UI is shown, the service plan section is the
        // fallback. An empty license list shows the load error instead.
        if (!licenseAdded && licenses.size() > 0 && !showSubscriptionUI) {
            licenseAdded = addServicePlanSection(licenses, licenseContainer);
            if (!licenseAdded) {
                logger.warn("!licenseAdded");
                showNoLicensesAddedError();
            } else {
                logger.warn("licenseAdded");
            }
        } else if (licenses.size() == 0) {
            showLicenseError();
        }
    }

    /**
     * Tells the user that the network is behind a captive portal and offers to open the web browser
     * to sign in.
     */
    public final void showCaptivePortalDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View title = inflater.inflate(LayoutRes.dialog_title, null);
        ((TextView) title.findViewById(ViewIds.dialog_title_text)).setText(StringResources.behind_captive_portal);

        View theOnlyTwoButtonDialog = inflater.inflate(LayoutRes.two_button_dialog, null);
        ((TextView) theOnlyTwoButtonDialog.findViewById(ViewIds.dialog_description)).setText(
                StringResources.behind_captive_portal_body);

        TextView tv = (TextView) theOnlyTwoButtonDialog.findViewById(ViewIds.button2);
        tv.setText(StringResources.open_browser);

        tv = (TextView) theOnlyTwoButtonDialog.findViewById(ViewIds.button1);
        tv.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()));

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, StyleRes.myDialog));
        builder.setCustomTitle(title)
                .setView(theOnlyTwoButtonDialog)
                .setCancelable(false);
        // The dialog is kept in activeDialog so the button handlers below can dismiss it.
        activeDialog = builder.show();

        Button openBrowser = (Button) theOnlyTwoButtonDialog.findViewById(ViewIds.button2);
        openBrowser.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActiveDialog(ValroVoSettings.this).dismiss();
                openCaptivePortalSignin(ValroVoSettings.this);
            }
        });

        Button cancel = (Button) theOnlyTwoButtonDialog.findViewById(ViewIds.button1);
        // Cancel skips the browser sign-in and starts loading licenses right away over the current
        // network.
        cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActiveDialog(ValroVoSettings.this).dismiss();
                logger.debug("onResume - launchCaptivePortalDialog (" + android.os.Process.myPid() + ")");
                startLicenseLoader(ValroVoSettings.this, licenseManager.isBillingAvailable(_prefs));
            }
        });

        // Dismissing the dialog by either button clears the sync flag, so the captive portal check
        // can run again later.
        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                getSyncFlag(ValroVoSettings.this).set(false);
            }
        });

    }

    /**
     * Subscribes to the license loader unless a subscription is still active.
     *
     * @param loadFromServer Whether or not to load from the server.
     */
    public final void subscribeOnLicenseLoader(boolean loadFromServer) {
        logger.warn("subscribeOnLicenseLoader() shouldLoadFromServer={}, licenseLoaderDisposible={}",
                loadFromServer, activeTask == null ? "null" : activeTask.g());
        shouldLoadFromServer = loadFromServer;
        createLicenseLoaderObservable();
        // A new subscription is made only when there is no running task or the previous one is
        // disposed, so repeated calls do not stack loaders.
        if (activeTask == null || (activeTask != null && activeTask.g())) {
            // The load runs under the configured license timeout. A timeout reaches the error
            // callback as a TimeoutException and is handled apart from other errors.
            licenseLoader.g(g.b.p.a.b())
                    .d(g.b.i.b.a.a())
                    .h(MoboConfigInstance.get().getGlobal().getBillingConfig()
                                    .getLoadLicenseTimeoutMS(), TimeUnit.MILLISECONDS)
                    .a(new g.b.g_2<List<License>>() {
                        @Override
                        public void a() {
                            logger.warn("onComplete");
                            getLoadingFlag(ValroVoSettings.this).set(false);
                            dismissLoadingDialog();
                            getLoaderSubscription(ValroVoSettings.this).d();
                            setLoaderSubscription(ValroVoSettings.this, null);
                            // A click made while licenses were loading is replayed once here.
                            // getAndSet clears the flag so it cannot fire twice.
                            if (getPendingClickFlag(ValroVoSettings.this).getAndSet(false) == true) {
                                onClick(getPendingClickedView(ValroVoSettings.this));
                                dismissLoadingDialog();
                            }
                            if (licenses != null) {
                                refreshLicenseList(ValroVoSettings.this);
                            }
                            logger.debug("licenseLoaderObservable - onComplete elapsedTime(ms)={}",
                                    (System.currentTimeMillis() - getLoadStartTime(ValroVoSettings.this)));
                        }

                        @Override
                        public void b(Throwable e) {
                            logger.error("licenseLoaderObservable - Error", e);
                            onLoaderError(ValroVoSettings.this);
                            if (e instanceof SmfWrapperException) {
                                logLicenseError((SmfWrapperException) e);
                            } else if (e instanceof TimeoutException) {
                                onLicenseLoadTimeout();
                            } else {
                                // If no licenses are shown yet, show the user an error
                                if (licenses == null || licenses.size() <= 0) {
                                    showLicenseError();
                                }
                            }
                        }

                        @Override
                        public void c(List<License> result) {
                            logger.warn("licenseLoaderObservable - onNext - size={}, elapsedTime(ms)={}",
                                    result.size(), (System.currentTimeMillis() - getLoadStartTime(ValroVoSettings.this)));

                            // An empty result keeps the loading dialog and flag, so the user still
                            // sees loading until completion or error.
                            if (result.size() > 0) {
                                logger.warn("licenseLoaderObservable - dismissLoadingDialog");
                                dismissLoadingDialog();
                                getLoadingFlag(ValroVoSettings.this).set(false);
                            }
                            onLicensesLoaded(ValroVoSettings.this, result);
                        }

                        @Override
                        public void e(g.b.j.b_2 dispo) {
                            logger.warn("licenseLoaderObservable - onSubscribe");
                            getLoadingFlag(ValroVoSettings.this).set(true);
                            setLoaderSubscription(ValroVoSettings.this, dispo);
                            // The loading dialog appears only if no licenses are on screen yet. A
                            // reload over a filled list does not cover it.
                            if (licenses == null || licenses.size() <= 0) {
                                logger.warn("licenseLoaderObservable - launchLoadingDialog");
                                launchLoadingDialog(ValroVoSettings.this);
                            }
                        }
                    });
        }
    }

    /**
     * Launch a login using the Web browser. This is intended to work behind a
     * captive portal.
     */
    public final void launchCaptivePortalSignin() {
        logger.warn("launchCaptivePortalSigninDialog");
        // This URL is a public connectivity check page. Behind a captive portal the request is
        // redirected to the portal's sign-in page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gstatic.com/generate_204"));
        startActivity(intent);
    }

    /**
     * True when the dependent license is a higher-level SUBSCRIPTION that was cancelled (cancelled
     * date > 0) but has not yet expired.
     */
    public final boolean isCancelledSubscription(License license, License dependentLicense) {
        return license.getLicenseLevel() < dependentLicense.getLicenseLevel()
                && dependentLicense.getLicenseType() == LicenseType.SUBSCRIPTION
                && dependentLicense.getCancelledDate() > 0
                && !dependentLicense.isExpired();
    }

    /**
     * Branding colors are applied only when set; a blank value keeps the button's theme color.
     * Color.parseColor throws IllegalArgumentException for a malformed hex string.
     */
    public final void applyButtonColors(Button button) {
        if (!StringUtils.isBlank(m_branding.getButtonEnabledBackgroundColorHex())) {
            button.setBackgroundColor(Color.parseColor(m_branding.getButtonEnabledBackgroundColorHex()));
        }
        if (!StringUtils.isBlank(m_branding.getButtonEnabledTextColorHex())) {
            button.setTextColor(Color.parseColor(m_branding.getButtonEnabledTextColorHex()));
        }
    }

    public void launchLicenseLoadErrorDialog() {
        logger.error("launchLicenseLoadErrorDialog");
        LayoutInflater inflater = LayoutInflater.from(this);
        /* Title */
        View title = inflater.inflate(LayoutRes.dialog_title, null);
        View theOnlyTwoButtonDialog = inflater.inflate(LayoutRes.two_button_dialog, null);
        ((TextView) theOnlyTwoButtonDialog.findViewById(ViewIds.dialog_description)).setText(Html
                .fromHtml(getResources().getString(StringResources.license_load_timeout)));
        // restart login
        Button retryButton = (Button) theOnlyTwoButtonDialog.findViewById(ViewIds.button1);
        retryButton.setText(getResources().getString(StringResources.retry_button));
        // exit
        Button exitButton = (Button) theOnlyTwoButtonDialog.findViewById(ViewIds.button2);
        exitButton.setText(getResources().getString(StringResources.exit_button));

        final AlertDialog errorDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, StyleRes.myDialog))
                .setView(theOnlyTwoButtonDialog)
                .setCustomTitle(title)
                .setCancelable(false)
                .show();
        retryButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorDialog != null) {
                    if (errorDialog.isShowing()) {
                        errorDialog.dismiss();
                    }
                }
                getActivityContext();
                getActivityContext();
                // Retry restarts this activity with a new intent. The current one finishes only if
                // settings are not initialized.
                Intent intent2 = new Intent(ValroVoSettings.this, ValroVoSettings.this.getClass());
                startActivity(intent2);
                if (!_prefs.isInitialized()) {
                    finish();
                }
            }
        });
        exitButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                if (!_prefs.isInitialized()) {
                    finish();
                }
            }
        });
    }

    /**
     * Both the ENCRYPT feature and the WIFI_PRIVACY key are required; either one alone gives
     * false.
     */
    public final boolean isWifiPrivacyEnabled() {
        boolean encryptEnabled = LicenseUtils.isFeatureEnabled(_prefs, Feature.ENCRYPT);
        boolean wifiPrivacy = _prefs.hasKey(SettingKey.WIFI_PRIVACY);
        return encryptEnabled && wifiPrivacy;
    }

}
