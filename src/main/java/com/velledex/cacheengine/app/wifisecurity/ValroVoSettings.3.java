package com.velledex.cacheengine.app.wifisecurity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.cacheengine.permissions.PermissionsHelper;
import com.velledex.cacheengine.ui.MoboViewTooltip;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.smf.SwfUiConfig;
import com.velledex.proxyserver.CaptivePortalHandler;
import com.velledex.utilities.logging.MoboLogger;
import app.reminder.License;
import app.core.billing.analytics.AnalyticsTracker;
import app.core.billing.config.BillingSettings;
import app.billing.core.ProductManager;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseListener;
import billing.license.ServiceValidationListener;
import app.core.network.state.NetworkStateManager;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.StyleRes;
import app.resources.ViewIds;
import app.vpn.control.CommandListener;
import app.core.service.control.ConnectionController;
import app.permission.PermissionModule;
import app.core.settings.SettingDefaults;
import app.settings.SettingKey;
import app.core.settings.SettingsObserver;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.core.wifi.WifiProtectionManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ValroVoSettings extends PermissionsHelper.PermissionsBaseActivity implements View.OnClickListener, LicenseCallback,
        BillingSetupListener, CommandListener, SettingsObserver, SharedPreferences.OnSharedPreferenceChangeListener,
        LicenseCheckListener, LicenseListener, ServiceValidationListener {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ValroVoSettings.class.getName());

    public static final String[] keywords;

    @Inject
    public NetworkStateManager clientInfoProvider;

    @Inject
    public BillingSettings billingSettings;

    @Inject
    public AnalyticsTracker analytics;

    @Inject
    public ConnectionController connectionController;

    public Button buyButton;

    public MoboViewTooltip.TooltipView tooltipView;

    public AlertDialog loadingDialog;

    public Activity activity;

    public AlertDialog switchDialog;

    public View contentView;

    public TextView countText;

    @Inject
    public SettingsStore2 preferences;

    @Inject
    public WifiProtectionManager wifiProtection;

    public int selectedIndex = 0;

    public ProductManager licenseManager = null;

    public ProductForClient product = null;

    public List<License> licenses = null;

    public AtomicBoolean captivePortalChecked = new AtomicBoolean(false);

    public AtomicBoolean captivePortalTestStarted = new AtomicBoolean(false);

    public boolean purchaseInProgress = false;

    public SwfUiConfig swfUiConfig = MoboConfigInstance.get().getGlobal().getSwfUiConfig();

    public final Object dialogLock = new Object();

    public String analyticsFlowTag = "icon";

    public long switchDialogTime = 0L;

    public final Object switchDialogLock = new Object();

    public enum SecureBondMode {
        SECURE,
        BOND
    }

    /**
     * Shows the purchase offer for one license. The checkbox row of the shared layout is hidden,
     * and the dialog-shown flag is cleared on dismiss.
     */
    public final void showAddSecurityDialog(final License license) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogTitleView = createTitleView();
        ((TextView) dialogTitleView.findViewById(ViewIds.add_security_dialog_title_text)).setText(license.getFormattedLicenseName());
        /** add security dialog **/
        View alertDialogTwoButton = inflater.inflate(LayoutRes.add_security_dialog, null);
        // hide the checkbox option here
        LinearLayout checkBoxContainer = (LinearLayout) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_checkbox_parent);
        checkBoxContainer.setVisibility(View.GONE);
        TextView desc = (TextView) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_description);
        desc.setText(Html.fromHtml(license.getFormattedLongDescription()));
        Button addSecurityButton = (Button) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_add_button);
        addSecurityButton.setText(license.getFormattedPurchaseButtonTextInactive());
        TextView tvCancel = (TextView) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_decline_button);
        tvCancel.setText(StringResources.cancel_underline);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, StyleRes.myDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setCustomTitle(dialogTitleView)
                .setView(alertDialogTwoButton)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling with the back key and tapping the cancel text send the same
                        // analytics event.
                        analytics.trackEvent("ValroVoSettings", "9 - SMF, user cancelled purchase of " +
                                license.getLicenseId() + "-" + analyticsFlowTag, null, -1L);
                    }
                });


        // builder.show() returns the dialog that the buttons below dismiss, so the listeners are
        // attached after it is shown.
        final AlertDialog dialog = builder.show();

        addSecurityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launchPurchase dismisses this dialog itself, and only when no purchase is
                // already in progress.
                launchPurchase(license, dialog);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.trackEvent("ValroVoSettings", "9 - SMF, user cancelled purchase of " +
                        license.getLicenseId() + "-" + analyticsFlowTag, null, -1L);
                dialog.dismiss();
            }
        });


        // Reset the dialog-shown flag when the dialog is dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setDialogShown(ValroVoSettings.this, false);
            }
        });
    }

    /*
     * This routine shows the loading screen.  It should be called to force the loading screen
     * during potentially slow operations like checking a license.
     */
    public final void showLoadingDialog() {
        synchronized (dialogLock) {
            // The lock and the null check allow only one loading dialog. The field is set only
            // when the posted runnable runs on the UI thread, so it stays null until then.
            if (loadingDialog == null) {
                logger.warn("launchLoadingDialog...");
                getActivityContext();
                ContextThemeWrapper dialogContext = new ContextThemeWrapper(this, StyleRes.myDialog);
                final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext)
                        .setMessage(getString(StringResources.license_loading_dialog));

                // A Cancel button is offered only once the preferences store is initialized.
                // Before that, the dialog has no negative button.
                if (preferences.isInitialized()) {
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                }

                // builder.show() must run on the UI thread, so the dialog is built here but shown
                // and stored from the posted runnable.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logger.warn("launchLoadingDialog show on UI thread");
                        setLoadingDialog(ValroVoSettings.this, builder.show());
                    }
                });
            } else {
                logger.warn("launchLoadingDialog already exist, isShowing(): {}", loadingDialog.isShowing());
            }
        }
    }

    public final void checkCaptivePortal() {
        //check if a test has begun, only run this test when no test has run.
        if (captivePortalTestStarted.getAndSet(true)) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The network probe runs on this background thread. The dialog is posted back
                    // to the UI thread because dialogs may only be shown there. It is skipped once
                    // the captive portal has been marked as checked.
                    if (CaptivePortalHandler.isCaptivePortal() && !getCaptivePortalChecked(ValroVoSettings.this).get()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCaptivePortalDialog(ValroVoSettings.this);
                            }
                        });
                    }
                } catch (Exception e) {
                    //if anything bad happens, don't display dialog.
                    logger.error("error with captive portal test, exiting. ", e);
                } finally {
                    // The started flag is cleared in finally, even after an error, so a later call
                    // can run the test again. Without this, one failed probe would block every
                    // later test.
                    getCaptivePortalTestStarted(ValroVoSettings.this).set(false);
                }
            }
        }).start();
    }

    public void showSecurityLevelTooltip(SecureBondMode securityLevel) {
        switch (securityLevel) {
            case BOND:
                logger.warn("showing bond tool tip");
            case SECURE:
                logger.warn("showing bond tool tip");
                break;
            default:
                break;
        }
    }

    public boolean handleProviderTempError() {
        // Returns true only when a provider temp-error dialog is configured and has been posted to
        // the UI thread. Callers can fall back to other handling when it returns false.
        if (swfUiConfig.getProviderTempErrorDialog() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProviderTempErrorDialog(ValroVoSettings.this);
                }
            });
            return true;
        }
        return false;
    }

    public final void launchSwitchDialog() {
        synchronized (switchDialogLock) {
            // Only one switch dialog exists at a time. switchDialogTime records when this one
            // opened.
            if (switchDialog == null) {
                long now = switchDialogTime = System.currentTimeMillis();
                logger.warn("launchSwitchDialog...{}", now);
                getActivityContext();
                ContextThemeWrapper dialogContext = new ContextThemeWrapper(this, StyleRes.myDialog);
                // The dialog is not cancelable, so the scheduled task below is what removes it.
                switchDialog = new AlertDialog.Builder(dialogContext).setCancelable(false)
                        .setMessage(getString(StringResources.main_switch_updating_dialog)).show();
                // dismiss the switch dialog after 30 seconds
                TaskScheduler.INSTANCE.schedule(new Runnable() {
                    @Override
                    public void run() {
                        dismissSwitchDialog(ValroVoSettings.this);
                    }
                }, 30000L);
            }
        }
    }

    public CharSequence trimTrailingWhitespace(CharSequence source) {

        // A null source gives an empty string rather than null, so callers can always use the
        // result.
        if (source == null)
            return "";

        // Scan backwards from the last index. For "ab  " the loop stops at i = 1 and the method
        // returns "ab". An all-whitespace input ends with i = -1 and returns an empty sequence.
        int i = source.length();

        // loop back to the first non-whitespace character
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        return source.subSequence(0, i + 1);
    }

    public final void checkPermissions() {
        String permission = PermissionsHelper.getRequiredPermission();

        // The read-phone-state dialog is shown only when the required permission is not yet
        // granted.
        if (!PermissionModule.INSTANCE.getFactory().createHandler(this, preferences).checkPermission(permission)) {
            showReadPhoneStateDialog();
        }
    }

    /**
     * finishActivity and startActivity are independent. With both set, a new instance of this
     * activity starts, with the optional bundle as extras, and the current one finishes.
     */
    public void showRemoveWarningsDialog(String title, String desc, String button,
                                         final boolean finishActivity, final boolean startActivity, final Bundle bundle) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View titleView = inflater.inflate(LayoutRes.dialog_title, null);
        View dialogView = inflater.inflate(LayoutRes.remove_warnings_dialog, null);

        TextView descriptionTextView = (TextView) dialogView.findViewById(ViewIds.remove_warnings_dialog_description);
        descriptionTextView.setText(Html.fromHtml(desc));

        Button gotItButton = (Button) dialogView.findViewById(ViewIds.remove_warnings_dialog_gotit_button);
        gotItButton.setText(button);

        TextView titleTextView = (TextView) titleView.findViewById(ViewIds.dialog_title_text);
        titleTextView.setText(title);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleRes.myDialog));
        builder.setView(dialogView).setCustomTitle(titleView).setCancelable(true);

        final AlertDialog dialog = builder.show();

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before starting or finishing, so it does not outlive the
                // activity that owns it.
                dialog.dismiss();
                if (startActivity) {
                    ValroVoSettings.this.getActivityContext();
                    ValroVoSettings.this.getActivityContext();
                    Intent i = new Intent(ValroVoSettings.this, ValroVoSettings.this.getClass());

                    if (bundle != null) {
                        i.putExtras(bundle);
                    }

                    ValroVoSettings.this.startActivity(i);
                }

                if (finishActivity) {
                    ValroVoSettings.this.finish();
                }
            }
        });
    }

    /**
     * Reuses the add-security layout. The decline button becomes "unsubscribe" and the add button
     * becomes "keep security".
     */
    public final void showUnsubscribeDialog(final License license) {
        final View dialogTitleView = createTitleView();
        TextView title = (TextView) dialogTitleView.findViewById(ViewIds.add_security_dialog_title_text);
        LocalizedTextConfig.CustomizableStrings unsubscribeButtonText = LocalizedTextConfig.CustomizableStrings.unsubscribeButtonText;
        title.setText(LocalizedTextConfig.get(unsubscribeButtonText.name()));
        LayoutInflater inflater = getLayoutInflater();
        final View alertDialogTwoButton = inflater.inflate(LayoutRes.add_security_dialog, null);
        LinearLayout checkBoxContainer = (LinearLayout) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_checkbox_parent);
        checkBoxContainer.setVisibility(View.GONE);
        TextView desc = (TextView) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_description);
        desc.setText(StringResources.unsubscribe_detailed);
        TextView unsubscribe = (TextView) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_decline_button);
        unsubscribe.setText(LocalizedTextConfig.get(unsubscribeButtonText.name()));
        Button keepSecurity = (Button) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_add_button);
        keepSecurity.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.unsubscribeCancelButtonText.name()));
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, StyleRes.myDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setCustomTitle(dialogTitleView)
                .setView(alertDialogTwoButton)
                .setCancelable(true);
        final AlertDialog dialog = builder.show();
        // Unsubscribe handling lives in UnsubscribeClickListener, which is given this dialog so it
        // can close it.
        unsubscribe.setOnClickListener(new UnsubscribeClickListener(this, license, dialog));
        keepSecurity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                analytics.trackEvent("ValroVoSettings", "3.25 - SWF Screen, Keep security "
                        + license.getLicenseId() + "-" + analyticsFlowTag, null, -1L);
                dialog.dismiss();
            }
        });

        // Reset the dialog-shown flag when the dialog is dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setDialogShown(ValroVoSettings.this, false);
            }
        });
    }

    @Override
    public void onRestoreFailed() {
        logger.warn("onRestoreFinished: failed");
        cancelProgressDialog();
        // Clearing the flag here lets the user start a new purchase after a failed restore.
        purchaseInProgress = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If a provider temp-error dialog is configured, it is shown. Otherwise nothing
                // more is displayed.
                handleProviderTempError();
            }
        });
    }

    public final void initFreePeriod() {
        long expirationDate = 0;
        boolean freePeriod = false;
        // licenses and licenseManager must already be set. Only the first license whose id matches
        // the provider setting is looked at, and the loop breaks after it. With no match,
        // freePeriod stays false and no dialog is shown.
        for (License license : licenses) {
            if (license.getLicenseId().equals(licenseManager.getProviderSetting())) {
                logger.warn("PARTNER_FREE expiration date: {} ", license.getExpirationDate());
                logger.warn("Is Expired: {}", license.isExpired());

                // Go on if the license is still valid, or if it has no expiration date yet (0),
                // meaning the free period was never started.
                if (!license.isExpired() || license.getExpirationDate() == 0) {
                    // A free period applies only if one is configured (non-zero) or the license
                    // already carries an expiration date.
                    if (billingSettings.getFreePeriod() != 0 || license.getExpirationDate() != 0) {

                        // First use: no date yet and a positive configured period, so the manager
                        // starts the period and returns its expiration date.
                        if (license.getExpirationDate() == 0 && billingSettings.getFreePeriod() > 0) {
                            logger.warn("Free period needs setup getFreePeriod: {}", billingSettings.getFreePeriod());
                            expirationDate = licenseManager.initializeFreePeriod(license);
                            freePeriod = true;
                        } else if (!license.isExpired()) {
                            logger.warn("Free period already initialized");
                            expirationDate = license.getExpirationDate();
                            freePeriod = true;
                        }

                    } else {
                        logger.warn("Free period not allowed");
                    }
                } else {
                    logger.warn("Free period is expired");
                }
                break;
            }
        }

        // Only show this dialog once
        if (freePeriod && !(preferences.getBooleanValue(SettingKey.FREE_PERIOD_DIALOG_SHOWN))) {
            // Set flag to true so this dialog is not shown again
            preferences.setBooleanValue(SettingKey.FREE_PERIOD_DIALOG_SHOWN, true);
            showFreeTrialDialog(expirationDate);
        }
    }

    public void launchPurchase(License license, AlertDialog dialog) {
        // purchaseInProgress blocks a second purchase while one is pending. This method clears it
        // only where the purchase is refused. Otherwise a callback such as onRestoreFailed resets
        // it.
        if (!purchaseInProgress) {
            boolean canPurchase = true;
            purchaseInProgress = true;
            analytics.trackEvent("ValroVoSettings", "03 - SWF Screen, clicked " + license.getLicenseId(), null, -1L);
            if (dialog != null) {
                dialog.dismiss();
            }
            int requestCode = ProductManager.getRequestCode(license);
            // Type 100 goes through the "inapp" purchase flow. Types 200 and 300 go through the
            // "subs" flow. Type 400 is purchased directly. Any other type does nothing, and
            // purchaseInProgress stays true.
            if (license.getLicenseType() == 100) {
                for (License owned : licenses) {
                    // A purchase is refused while an owned subscription is cancelled but has not
                    // yet expired. The user is shown the date until which it stays valid,
                    // formatted as MM/dd/yyyy.
                    if (!isSubscriptionCancelledButNotExpired(license, owned)) {
                        continue;
                    }
                    logger.warn("subscriptionCancelledButNotExpired");
                    DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                    format.format(new Date(owned.getExpirationDate()));
                    showMessageDialog(getResources().getString(StringResources.cancelled_subscription_is_valid)
                            + format.format(new Date(owned.getExpirationDate())));
                    purchaseInProgress = false;
                    canPurchase = false;
                    break;
                }
                if (canPurchase) {
                    logger.debug("launchInAppPurchaseFlow");
                    // The purchase callbacks go to the activity field, cast to LicenseCallback,
                    // and the purchase timeout comes from the global billing config. The loading
                    // dialog covers the wait for the result.
                    licenseManager.launchPurchaseFlow(product, license, "inapp", requestCode, (LicenseCallback) activity,
                            MoboConfigInstance.get().getGlobal().getBillingConfig().getPurchaseTimeoutMS());
                    logger.debug("purchase - launchLoadingDialog");
                    showLoadingDialog();
                }
                return;
            }
            if (license.getLicenseType() == 200 || license.getLicenseType() == 300) {
                for (License owned : licenses) {
                    if (!isSubscriptionCancelledButNotExpired(license, owned)) {
                        continue;
                    }
                    logger.warn("subscriptionCancelledButNotExpired");
                    DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                    format.format(new Date(owned.getExpirationDate()));
                    showMessageDialog(getResources().getString(StringResources.cancelled_subscription_is_valid)
                            + format.format(new Date(owned.getExpirationDate())));
                    purchaseInProgress = false;
                    canPurchase = false;
                    break;
                }
                if (canPurchase) {
                    logger.debug("launchSubscriptionPurchaseFlow");
                    licenseManager.launchPurchaseFlow(product, license, "subs", requestCode, (LicenseCallback) activity,
                            MoboConfigInstance.get().getGlobal().getBillingConfig().getPurchaseTimeoutMS());
                    logger.debug("launchSubscriptionPurchaseFlow - launchLoadingDialog");
                    showLoadingDialog();
                }
                return;
            }
            if (license.getLicenseType() == 400) {
                showLoadingDialog();
                purchaseDirectly(license);
            }
        }
    }

    public final void updateAoidView() {
        SettingKey key = SettingKey.AOID;
        long aoid = preferences.getLongValue(key);
        // The AOID section is shown only when the stored value differs from the key's default,
        // which is the case once an AOID has been set.
        if (aoid != new SettingDefaults().forKey(key).getLongDefault()) {
            ((TextView) findViewById(ViewIds.aoid_view_aoid)).setText(String.valueOf(aoid));
            try {
                ((TextView) findViewById(ViewIds.aoid_view_version))
                        .setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // the version text stays unset
            }
            findViewById(ViewIds.secure_wifi_settings_aoid_parent).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ViewIds.aoid_view_aoid)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap on the AOID text adds to a counter. Once it reaches 8, each
                    // further tap sets the dev-options flag again.
                    incrementAoidClickCount(ValroVoSettings.this);
                    // enough taps on the AOID enable the client developer options
                    if (getAoidClickCount(ValroVoSettings.this) >= 8) {
                        preferences.setBooleanValue(SettingKey.ENABLE_CLIENT_DEV_OPTIONS, true);
                    }
                }
            });
        } else {
            findViewById(ViewIds.secure_wifi_settings_aoid_parent).setVisibility(View.GONE);
        }
    }

    public void requestPermissions() {
        // Missing permissions are requested first. The location prompt follows only if
        // shouldPromptPermission(true) allows it.
        PermissionsHelper.requestMissingPermissions(this, preferences);
        requestLocationPermission();
    }

    /**
     * Retry goes back through launchPurchase, so the in-progress guard also applies to retries.
     */
    public void showPurchaseTimeoutDialog(final License license) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogTitleView = inflater.inflate(LayoutRes.dialog_title, null);
        View alertDialogTwoButton = inflater.inflate(LayoutRes.two_button_dialog, null);
        ((TextView) alertDialogTwoButton.findViewById(ViewIds.dialog_description))
                .setText(Html.fromHtml(getResources().getString(StringResources.purchase_timeout)));
        Button retryButton = (Button) alertDialogTwoButton.findViewById(ViewIds.button1);
        retryButton.setText(getResources().getString(StringResources.retry_button));
        Button cancelButton = (Button) alertDialogTwoButton.findViewById(ViewIds.button2);
        cancelButton.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()));
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleRes.myDialog)).setView(alertDialogTwoButton)
                .setCustomTitle(dialogTitleView).show();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchase(license, dialog);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.trackEvent("ValroVoSettings", "9 - SMF, user cancelled purchase of " +
                        license.getLicenseId() + "-" + analyticsFlowTag, null, -1L);
                dialog.dismiss();
            }
        });
    }

    public final void updateSwfProtection(boolean checked) {

        // Turning protection off always sets the temporarily-disabled flag, even when not
        // connected to Wi-Fi.
        if (checked == false) {
            // SWF was toggled off by the user
            preferences.setBooleanValue(SettingKey.SWF_TEMPORARILY_DISABLED_FOR_SSID, true);
        }

        // The per-SSID settings change only when secure-Wi-Fi protection is on and the current
        // network is a connected Wi-Fi network. Otherwise only the flag above is written.
        if (preferences.getBooleanValue(SettingKey.PROTECT_SECURE_WIFIS)
                && clientInfoProvider.getCurrentNetwork().getConnectionType().equals(ConnectionType.WIFI)
                && clientInfoProvider.getCurrentNetwork().isConnected()) {
            final WifiProtectionManager wifiProtection = this.wifiProtection;
            wifiProtection.setSsidProtection(wifiProtection.getSettings(), clientInfoProvider.getCurrentNetwork().getSsid(),
                    checked);
            // Turning off disables the current SSID for the manager's disable duration. Turning on
            // clears any temporary disable.
            if (!checked) {
                wifiProtection.disableForSsid(wifiProtection.getSettings(),
                        clientInfoProvider.getCurrentNetwork().getSsid(),
                        this.wifiProtection.getDisableDuration());
            } else {
                wifiProtection.resetTemporaryDisable(wifiProtection.getSettings());
            }
        }

    }

    public void requestLocationPermission() {
        if (shouldPromptPermission(true)) {
            logger.warn("prompt for location permission");
            showLocationPermissionPrompt(null);
        }
    }
}
