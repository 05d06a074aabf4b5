/*
 * Runs one subscribe, resubscribe or unsubscribe flow for a product license inside a dialog-only
 * activity. createActionIntent packs the action, a fromUI flag and an optional License, and
 * onCreate reads them back from saved state or intent extras, injects dependencies and gets a
 * ProductManager. onResume calls resumeBillingFlow, which picks the license with
 * loadProductLicense and shows a subscribe or unsubscribe dialog whose confirm path starts the
 * billing call. The outcome returns through onPurchaseFinished or onUnsubscribeFinished, which
 * update settings, show a toast or alert and finish. hasClickedAction and purchaseHandled are
 * shared across these steps and decide whether a dialog dismissal or a resume closes the activity.
 */
package com.velledex.cacheengine.app.misc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velledex.common.config.BillingConfig;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.billing.product.DeviceInfo;
import app.billing.core.ProductManager;
import app.billing.core.ProductManagerFactory;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import app.billing.license.BillingResponse;
import app.status.ActivationUi;
import app.billing.provider.BillingProviderFactory;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.inject.FeatureManager;
import app.inject.ServerInfo;
import app.support.AddSecurityDialog;
import app.support.AddSecurityDialogListener;
import app.vpn.control.VpnBase;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.settings.WifiSecureType;
import app.foreground.LoadingDialog;
import app.foreground.UiHelper;
import app.settings.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Dialog-only activity that shows the subscribe, resubscribe or unsubscribe prompt
 * for a product license and runs the matching billing flow.
 */
public class SubscriptionsActivity extends AppCompatActivity implements LicenseCallback, LicenseCheckListener,
        BillingSetupListener {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(SubscriptionsActivity.class.getSimpleName());
    /**
     * Extra key for the boolean that finishWithResult puts in the result intent; it is true only
     * for a new purchase and false for an already-owned one.
     */
    private static final String DID_PURCHASE = "didPurchase";
    /**
     * Flipped once with getAndSet in onPurchaseFinished, so only the first purchase callback acts.
     * onResume also reads it. It starts false on every new instance because onSaveInstanceState
     * does not write it.
     */
    public final AtomicBoolean purchaseHandled = new AtomicBoolean(false);

    /**
     * Set just before a billing call starts. Once it is true, a dialog dismissal no longer
     * finishes the activity and onResume no longer restarts the flow. It is kept across recreation
     * under the key "hasClickedAction".
     */
    public boolean hasClickedAction = false;
    /**
     * The action to perform:
     * <ul>
     * <li><code>subscribe</code>: purchase a product license</li>
     * <li><code>unsubscribe</code>: cancel an active product license</li>
     * <li><code>resubscribe</code>: re-enable a previously cancelled product license</li>
     * </ul>
     */
    public String action;
    /**
     * When false, finishWithResult opens the activity class given by navigator.getBroadcastClass()
     * before closing.
     */
    public boolean fromUi;
    /**
     * Comes from the extras or the saved state. When it is non-null, loadProductLicense returns it
     * as is, and both dialog builders overwrite it with the license they show.
     */
    public License productLicense;
    /**
     * Holds the most recently built dialog; isDialogShowing and onBackPressed read it, and it is
     * null until a dialog is built.
     */
    public Dialog dialog;

    // dependencies
    @Inject
    public ProductManagerFactory billing;
    @Inject
    public SettingsStore2 settings;
    /**
     * Assigned in onCreate from the injected factory, so it is null until onCreate has run.
     */
    public ProductManager licenseManager;
    @Inject
    public DeviceInfo navigator;
    @Inject
    public VpnBase styleConfig;
    @Inject
    public FeatureManager dialogContentFactory;

    /**
     * Created in onCreate. finish() and every billing callback call hideProgress on it, so they
     * depend on onCreate having completed.
     */
    public ActivationUi loadingIndicator;

    /**
     * Used when the activity opens and again after each finish, so it fades in and out with no
     * slide.
     */
    public final void overrideFadeTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Returns false while no dialog has been built yet.
     */
    public final boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public final void showLicenseNotFoundDialog() {
        UiHelper.showAlertDialog(this, getString(StringResources.subscription_license_not_found_title),
                getString(StringResources.subscription_license_not_found_message), android.R.string.ok, true);
    }

    /**
     * A license passed in the extras wins. Otherwise it scans the database licenses in order and
     * returns the first one that fits the action. Unknown actions and an empty or null list fall
     * through to the NotFoundException. Example: with action "unsubscribe", a license expiring
     * tomorrow with cancelledDate 0 is returned, while one with a non-zero cancelledDate is
     * skipped.
     */
    public final License loadProductLicense(@NonNull String action) throws NotFoundException {
        if (productLicense != null) {
            LOGGER.warn("Billing: loadProductLicense got productLicense from bundle={}", productLicense);
            return productLicense;
        }

        // Hands this activity to the product manager before the database read.
        licenseManager.forwardLicenseUpdate(this);

        // Now get the actual license object being purchased or unpurchased; the database gives
        // null rather than an empty list when it holds no licenses.
        List<License> licenses = this.licenseManager.getLicensesFromDatabase();
        for (License license : licenses == null ? Collections.<License>emptyList() : licenses) {
            switch (action) {
                case "subscribe":
                    // For subscribe any license qualifies, so the first one in the list is taken.
                    return license;
                case "unsubscribe":
                    // Active means the expiry lies in the future and no cancellation time has been
                    // recorded (0).
                    if (System.currentTimeMillis() < license.getExpirationDate() && license.getCancelledDate() == 0) {
                        return license;
                    }
                    break;
                case "resubscribe":
                    // Matches license IDs stored under CANCELLED_LICENSES. markLicenseActive
                    // clears that set, so after a successful purchase no license qualifies for
                    // resubscribe.
                    if (settings.getStringSetValue(SettingKey.CANCELLED_LICENSES).contains(license.getLicenseId())) {
                        return license;
                    }
                    break;
            }
        }

        // resumeBillingFlow catches this and shows the not-found alert.
        throw new NotFoundException("License not found for action: " + action);
    }

    /**
     * @param activity a source activity
     * @param action   to pass on to the billing
     * @param license  the license to act on, may be null
     * @param fromUI   if this is opened by user action
     * @return intent to start this activity, never null
     */
    public static Intent createActionIntent(@NonNull Context activity,
                                            @NonNull String action,
                                            @Nullable License license,
                                            final boolean fromUI) {
        // The extra keys here must match the ones onCreate reads; it throws if "action" is empty.
        final Intent intent = new Intent(activity, SubscriptionsActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("fromUI", fromUI);
        // may be null
        intent.putExtra("productLicense", license);
        return intent;
    }

    /**
     * Passes no license, so loadProductLicense picks one from the database according to the
     * action.
     */
    public static Intent createIntentWithoutLicense(@NonNull Context activity, @NonNull String action, final boolean fromUI) {
        return createActionIntent(activity, action, null, fromUI);
    }

    /**
     * hasClickedAction is set before dismiss so the dialog's onDismiss does not finish the
     * activity while billing runs. The cast requires the injected factory to be a
     * BillingProviderFactory, otherwise ClassCastException. The result arrives in
     * onPurchaseFinished, which hides the progress shown here.
     */
    public final void proceedWithSubscribe() {
        hasClickedAction = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        ((BillingProviderFactory) this.billing).setActivity(this);
        this.licenseManager.subscribePremiumFeature(this, productLicense);
        this.loadingIndicator.showProgress();
    }

    /**
     * Same ordering as proceedWithSubscribe, but the unsubscribe call runs through TaskScheduler.
     * The result comes back in onUnsubscribeFinished, which posts its alert with runOnUiThread.
     */
    public final void onUnsubscribeClicked(License license) {
        LOGGER.warn("Billing: onUnsubscribeClicked");
        hasClickedAction = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        loadingIndicator.showProgress();
        ((BillingProviderFactory) billing).setActivity(this);
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                licenseManager.unsubscribe(license, SubscriptionsActivity.this);
            }
        });
    }

    /**
     * Always sets RESULT_OK and carries the didPurchase flag to the caller. When the activity was
     * not opened from the UI, it first starts the navigator's class with CLEAR_TOP and NEW_TASK so
     * there is a screen left to land on.
     */
    public final void finishWithResult(boolean didPurchase) {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra(DID_PURCHASE, didPurchase);
        setResult(RESULT_OK, resultIntent);
        if (!fromUi) {
            final Intent intent = new Intent(this, navigator.getBroadcastClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        this.finish();
    }

    /**
     * Marks the license active and empties the cancelled set, which also stops later "resubscribe"
     * lookups from matching.
     */
    public final void markLicenseActive() {
        settings.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);
        settings.setStringSetValue(SettingKey.CANCELLED_LICENSES, Collections.emptySet());
    }

    /**
     * Entry point from onResume. For subscribe or resubscribe, a license that is neither expired
     * nor cancelled skips the dialog. Example: a license expiring next month with cancelledDate 0
     * goes to onPurchaseFinished as ALREADY_OWNED with a null list, which marks it active and
     * finishes with didPurchase false. An expired or cancelled license gets the subscribe dialog,
     * and unsubscribe gets its own dialog.
     */
    public final void resumeBillingFlow() {
        License license = null;

        // Now get the actual license object being purchased or unpurchased
        try {
            license = loadProductLicense(action);
        } catch (NotFoundException e) {
            LOGGER.error("Billing: product license not found.");
            showLicenseNotFoundDialog();
        }

        if (license != null) {
            // if the premium feature is not purchased, add it, otherwise remove it
            if ("subscribe".equals(action) || "resubscribe".equals(action)) {
                if (!license.isExpired() && (license.getCancelledDate() == 0)) {
                    LOGGER.warn("Billing: attempting to repurchase license that is not expired and not cancelled.");
                    onPurchaseFinished(
                            BillingResponse.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED,
                            null
                    );
                } else {
                    LOGGER.warn("Billing: showDialog for: {}", license.getServiceId());
                    showSubscribeDialog2(license);
                }
            } else if ("unsubscribe".equals(action)) {
                showUnsubscribeDialog2(license);
            }
        } else {
            LOGGER.error("Billing: product license not found.");
            showLicenseNotFoundDialog();
        }
    }

    /**
     * Fails with IllegalStateException when the billing config is missing. Colours come from the
     * billing config's subscribe overrides when non-empty, otherwise from the branding's
     * enabled-button colours. Color.parseColor throws IllegalArgumentException on a string it
     * cannot parse. Confirm starts the purchase, decline sets RESULT_CANCELED and dismisses, and a
     * dismissal without a click finishes the activity.
     */
    public final void showSubscribeDialog2(@NonNull License productLicense) {
        LOGGER.warn("Billing: show subscription dialog, license={}", productLicense);
        this.productLicense = productLicense;
        final GlobalConfig global = MoboConfigInstance.get().getGlobal();
        final BillingConfig billingConfig = global.getBillingConfig();
        final BrandingConfig branding = global.getBrandingConfig();

        if (billingConfig == null) {
            throw new IllegalStateException(SubscriptionsActivity.class.getSimpleName() + ".showSubscribeDialog() billingConfig is NULL");
        }
        final String buttonColorHex = !StringUtils.isEmpty(billingConfig.getSubscribeButtonColorHexOverride())
                ? billingConfig.getSubscribeButtonColorHexOverride()
                : branding.getButtonEnabledBackgroundColorHex();
        final String buttonTextColorHex = !StringUtils.isEmpty(billingConfig.getSubscribeButtonTextColorHexOverride())
                ? billingConfig.getSubscribeButtonTextColorHexOverride()
                : branding.getButtonEnabledTextColorHex();

        // true requests the subscribe variant of the dialog data; the unsubscribe dialog passes
        // false.
        final ServerInfo info = dialogContentFactory.getSubscriptionDialogData(productLicense, true);
        dialog = AddSecurityDialog.createAddSecurityDialog(
                this,
                info.getUrl(),
                info.getTitle(),
                DrawableIds.secure_wifi,
                info.getLabel(),
                Color.parseColor(buttonColorHex),
                Color.parseColor(buttonTextColorHex),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()),
                billingConfig.isButtonRound(),
                styleConfig,
                !billingConfig.isHideSubscribeTermsLinkInUI(),
                new AddSecurityDialogListener() {
                    @Override
                    public void onConfirm() {
                        proceedWithSubscribe();
                    }

                    @Override
                    public void onDecline() {
                        LOGGER.warn("Billing: onSubButtonClicked dismiss");
                        // Decline leaves hasClickedAction false, so the onDismiss path closes the
                        // activity.
                        setResult(RESULT_CANCELED);
                        dialog.dismiss();
                    }

                    @Override
                    public void onDismiss() {
                        LOGGER.warn("Billing: dialog onDismissed");
                        // Skipped after confirm, because the purchase is running and its callback
                        // finishes the activity instead.
                        if (!hasClickedAction) {
                            finish();
                        }
                    }
                });
    }

    /**
     * In this dialog the button roles are swapped compared with the subscribe dialog. Confirm
     * keeps the subscription (RESULT_CANCELED and dismiss), while decline runs
     * onUnsubscribeClicked. Colours default to the branding's disabled-button colours unless the
     * unsubscribe overrides are non-empty. The second button's text comes from the dialog data
     * rather than the localized cancel string.
     */
    public final void showUnsubscribeDialog2(@NonNull final License license) {
        this.productLicense = license;
        final GlobalConfig global = MoboConfigInstance.get().getGlobal();
        final BillingConfig billingConfig = global.getBillingConfig();
        final BrandingConfig branding = global.getBrandingConfig();

        if (billingConfig == null) {
            throw new IllegalStateException("Billing: showUnsubscribeDialog() billingConfig is NULL");
        }
        final ServerInfo info = dialogContentFactory.getSubscriptionDialogData(productLicense, false);

        final String unsubscribeButtonColorHex = !StringUtils.isEmpty(billingConfig.getUnsubscribeButtonColorHexOverride())
                ? billingConfig.getUnsubscribeButtonColorHexOverride()
                : branding.getButtonDisabledBackgroundColorHex();
        final String unsubscribeButtonTextColorHex = !StringUtils.isEmpty(billingConfig.getUnsubscribeButtonTextColorHexOverride())
                ? billingConfig.getUnsubscribeButtonTextColorHexOverride()
                : branding.getButtonDisabledTextColorHex();

        dialog = AddSecurityDialog.createAddSecurityDialog(
                this,
                info.getUrl(),
                info.getTitle(),
                DrawableIds.secure_wifi,
                info.getPath(),
                Color.parseColor(unsubscribeButtonColorHex),
                Color.parseColor(unsubscribeButtonTextColorHex),
                info.getHost(),
                billingConfig.isButtonRound(),
                styleConfig,
                !billingConfig.isHideUnsubscribeTermsLinkInUI(),
                new AddSecurityDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm here means keep the subscription, so nothing is sent to billing.
                        setResult(RESULT_CANCELED);
                        dialog.dismiss();
                    }

                    @Override
                    public void onDecline() {
                        // Sets hasClickedAction before dismissing, so this dialog's onDismiss then
                        // leaves the activity open.
                        onUnsubscribeClicked(license);
                    }

                    @Override
                    public void onDismiss() {
                        if (!hasClickedAction) {
                            finish();
                        }
                    }
                });
    }

    //  - - - - - - - - - - - - - - - - -  Billing callbacks  - - - - - - - - - - - - - - - - -

    @Override
    public void onPurchaseFinished(BillingResponse billingResponse, List<License> licenses) {
        // Progress is hidden on every call, but only the first call does any work. OK and
        // ALREADY_OWNED mark the license active and finish with a result. UNAVAILABLE toasts and
        // finishes without setting a result. Other responses with a message show an alert and keep
        // the activity open; without a message they finish.
        LOGGER.warn("Billing: onPurchaseFinished response={}, hasHandledPurchase={}", billingResponse, purchaseHandled.get());
        loadingIndicator.hideProgress();
        // Example: a second callback after an OK result only hides progress and logs, so the toast
        // and finishWithResult do not run twice.
        if (!purchaseHandled.getAndSet(true)) {
            final String responseMessage = billingResponse.getMessage();
            switch (billingResponse) {
                case BILLING_RESPONSE_RESULT_OK:
                    LOGGER.warn("Billing: sub activity: purchase finished: ");
                    markLicenseActive();
                    UiHelper.showToast(this,
                            LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.subscriptionSuccess.name()),
                            Toast.LENGTH_LONG);
                    finishWithResult(true);
                    break;
                case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                    LOGGER.warn("Billing: sub activity: already owned: ");
                    markLicenseActive();
                    UiHelper.showToast(this,
                            LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.billingResponseMessageAlreadyOwned.name()),
                            Toast.LENGTH_LONG);
                    finishWithResult(false);
                    break;
                case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                    LOGGER.warn("Billing: not available ");
                    UiHelper.showToast(this, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.subscriptionLicenseNotFoundMessage.name()), Toast.LENGTH_LONG);
                    // Finishes without setResult, so the caller gets whatever result was last set,
                    // which by default is RESULT_CANCELED.
                    finish();
                    break;
                case BILLING_RESPONSE_RESULT_INSUFFICIENT_FUNDS:
                    LOGGER.warn("Billing: insufficient funds ");
                    if (!StringUtils.isEmpty(responseMessage)) {
                        final String s = responseMessage;
                        // The alert is posted to the main thread, and the activity stays open
                        // behind it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiHelper.showAlertDialog(SubscriptionsActivity.this, null,
                                        s, android.R.string.ok, true);
                            }
                        });
                    } else {
                        // Without a provider message, the localized insufficient-funds text is
                        // toasted and the activity closes.
                        UiHelper.showToast(this, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.subscriptionLicenseInsufficientFunds.name()), Toast.LENGTH_LONG);
                        finish();
                    }
                    break;
                default:
                    LOGGER.warn("Billing: default response: {}", billingResponse.name());
                    if (!StringUtils.isEmpty(responseMessage)) {
                        final String s = responseMessage;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiHelper.showAlertDialog(SubscriptionsActivity.this, null,
                                        s, android.R.string.ok, true);
                            }
                        });
                    } else {
                        LOGGER.warn("Billing: On Purchase finished: {}", billingResponse);
                        finish();
                    }
            }
        }
    }

    @Override
    public void onFinished() {
        // Only hides progress and logs; the activity stays in its current state.
        loadingIndicator.hideProgress();
        LOGGER.warn("Billing: Subscription provider sync issue");
    }

    /**
     * Every close path comes through here, including the dialogs' onDismiss, so progress is hidden
     * before the activity finishes.
     */
    @Override
    public void finish() {
        loadingIndicator.hideProgress();
        super.finish();
        overrideFadeTransition();
    }

    @Override
    public void onUnsubscribeFinished(BillingResponse billingResponse, List<License> revokedLicenses) {
        // Unlike the purchase callback, this is not guarded by purchaseHandled. The provider's
        // message takes precedence, and each case supplies a localized fallback when it is empty.
        // The finish branch below is therefore reached only when both are empty.
        LOGGER.warn("Billing: onUnsubscribeFinished response={}, hasHandledPurchase={}", billingResponse, purchaseHandled.get());
        loadingIndicator.hideProgress();
        String message = billingResponse.getMessage();
        switch (billingResponse) {
            case BILLING_RESPONSE_RESULT_OK:
                LOGGER.warn("Billing: unsubscribe finished: BILLING_RESPONSE_RESULT_OK");
                if (StringUtils.isEmpty(message)) {
                    message = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.unsubscribedSuccessfullyMessage.name());
                }
                break;
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                LOGGER.warn("Billing: unsubscribe finished: BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED");
                if (StringUtils.isEmpty(message)) {
                    message = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.noPurchaseFound.name());
                }
                break;
            default:
                LOGGER.warn("Billing: unsubscribe finished: unknown response: {}", billingResponse);
                if (StringUtils.isEmpty(message)) {
                    message = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.unknownBillingResponseMessage.name());
                }
                break;
        }

        if (!StringUtils.isEmpty(message)) {
            final String s = message;
            // The result alert is shown on the main thread, and the activity is not finished here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiHelper.showAlertDialog(SubscriptionsActivity.this, null,
                            s, android.R.string.ok, true);
                }
            });
        } else {
            LOGGER.warn("Billing: onUnsubscribeFinished: {}", billingResponse);
            finish();
        }
    }

    @Override
    public void onPurchaseTimedOut(License license) {
        // Only hides progress and logs the license ID; nothing is finished or retried.
        loadingIndicator.hideProgress();
        LOGGER.warn("Billing: Subscription timed out: {}", license.getLicenseId());
    }

    //  - - - - - - - - - - - - - - - - -  Life Cycle  - - - - - - - - - - - - - - - - -

    @Override
    public void onBackPressed() {
        // back only dismisses the dialog
        if (isDialogShowing()) {
            // super is never called, so Back never finishes directly. Closing happens through the
            // dialog's onDismiss when no action was clicked.
            dialog.dismiss();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResponse billingResponse) {
        // Nothing is done with the setup result beyond logging.
        LOGGER.warn("Billing: setup finished, we may need to delay showing UPGRADE button here");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dependencies must be injected before billing.getProductManager runs near the end of this
        // method.
        super.onCreate(savedInstanceState);
        overrideFadeTransition();
        final AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE
                .requireContext(getApplicationContext())
                .getComponent();
        component.injectSubscriptions(this);
        // Saved state is preferred over the intent extras, so after recreation the saved
        // hasClickedAction and license replace the launch values.
        Bundle intentExtras = savedInstanceState;
        final Intent intent = getIntent();
        if (intentExtras == null && intent != null) {
            intentExtras = intent.getExtras();
        }

        // Unpack activity configuration or error
        action = intentExtras != null ? intentExtras.getString("action") : null;
        // An empty or missing action aborts creation. When the bundle is null, action is also
        // null, so the bundle reads below are never reached with a null bundle.
        if (StringUtils.isEmpty(action)) {
            throw new IllegalStateException("action is empty");
        }
        fromUi = intentExtras.getBoolean("fromUI", false);
        productLicense = intentExtras.containsKey("productLicense")
                ? (License) intentExtras.getSerializable("productLicense")
                : null;
        // Only the saved state carries this key, so a fresh launch starts with false.
        hasClickedAction = intentExtras.getBoolean("hasClickedAction", false);
        setContentView(LayoutRes.subscriptions_activity);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Fixes the product manager to SECURE_WIFI; all billing calls in this class go through it.
        this.licenseManager = this.billing.getProductManager(WifiSecureType.SECURE_WIFI, true);
        this.loadingIndicator = new LoadingDialog(this);
    }

    /**
     * Runs after onCreate and re-reads the same four keys. A missing or null license becomes null
     * here.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        this.action = savedInstanceState.getString("action");
        this.fromUi = savedInstanceState.getBoolean("fromUI");
        this.productLicense = (savedInstanceState.containsKey("productLicense")
                && savedInstanceState.getSerializable("productLicense") != null)
                ? (License) savedInstanceState.getSerializable("productLicense")
                : null;
        this.hasClickedAction = savedInstanceState.getBoolean("hasClickedAction");
    }

    /**
     * Example traces: the first resume, with no dialog and no click, starts the flow. Returning
     * from the billing screen with hasClickedAction true and no purchase callback yet finishes. A
     * resume while the dialog is still showing and purchaseHandled is false also finishes. Once
     * purchaseHandled is true, a resume does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isDialogShowing() && !hasClickedAction) {
            resumeBillingFlow();
        } else if (!purchaseHandled.get()) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same four keys that onCreate and onRestoreInstanceState read; purchaseHandled
        // is not among them.
        super.onSaveInstanceState(outState);
        outState.putString("action", this.action);
        outState.putBoolean("fromUI", this.fromUi);
        outState.putSerializable("productLicense", this.productLicense);
        outState.putBoolean("hasClickedAction", this.hasClickedAction);
    }

    @Override
    public void onStop() {
        // Only defers to the superclass; no billing state is released here.
        super.onStop();
    }
}
