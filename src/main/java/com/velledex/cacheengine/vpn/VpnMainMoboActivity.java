/*
 * Runs the main screen of a VPN client. On every resume it shows a screen cover, and on the first
 * run only a timed splash. It then handles deep links, reads the install referrer, checks whether
 * the client is disabled or the version is supported, checks trial expiry and decides whether to
 * redirect to the setup wizard. After that it sends the activation email or prompts for
 * permissions, starts the VPN service and offers trial surveys. Steps that need device
 * registration wait behind a progress dialog until the AOID preference changes, and
 * onSharedPreferenceChanged then finishes the deferred step. License checks run from a scheduled
 * callback, force a refresh at most once every five minutes, and send an unlicensed user back to
 * the setup wizard.
 */
package com.velledex.cacheengine.vpn;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.app.main.MainMoboActivity;
import com.velledex.cacheengine.app.main.survey.SurveyActivity;
import com.velledex.cacheengine.app.main.web.WebViewActivity;
import com.velledex.cacheengine.app.misc.SendSupportRequestActivity;
import com.velledex.cacheengine.app.trial.SimpleIconTextActivity;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.SetupStepPermissionsConfig;
import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.common.config.trial.TrialPhaseConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;

import app.foreground.ServiceStarter;
import app.foreground.UiHelper;
import app.settings.LogUtils;
import app.settings.MmcClient;
import app.settings.SettingKey;
import app.settings.TaskScheduler;
import app.settings.WifiSecureType;
import app.settings.StringUtils;
import app.billing.provider.BillingProviderFactory;
import app.color.ColorUtils;
import app.support.ProblemReportSharer;
import app.permission.PermissionUtils;
import app.inject.AppBootstrap;
import app.inject.MelvinorContextHolder;
import app.inject.CcpaRequestNotifier;
import app.engine.client.vpn.ActivationEmailHelper;
import app.cache.vpn.VpnPermissionHelper;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.billing2.SetupWizard;
import app.cache.store3.ResourceStore;
import app.billing.core.ProductManager;
import billing.license.LicenseState;
import billing.license.ProductHolderListener;
import app.activation.ActivationManager;
import app.activation.LicenseUtils;
import app.api.OperationStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also listens for shared preference changes so that registration, client-disable and
 * version-support events can take effect while the screen is open, and receives runtime permission
 * results.
 */
public class VpnMainMoboActivity extends MainMoboActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Delay, counted from the moment the splash dialog is shown, before the splash is dismissed
     * and the resume flow continues in onSplashFinished.
     */
    private static final long SPLASH_DURATION_MILLIS = 3000;
    /**
     * Drawable resource names looked up at runtime; a lookup result of 0 means no such drawable,
     * so the main image falls back to the app logo.
     */
    private static final String SPLASH_IMAGE_MAIN_OVERRIDE_NAME = "splash_main_override";
    /**
     * When this drawable is absent (id 0) the bottom image view is hidden instead of left empty.
     */
    private static final String SPLASH_IMAGE_BOTTOM_NAME = "splash_bottom";

    /**
     * Set to true in onNewIntent and reset to false at the end of onResumeAux, so the intent
     * carries whether it has already been through one resume pass.
     */
    private static final String KEY_IS_NEW_INTENT = "isNewIntent";

    /**
     * Request codes tell results apart in onActivityResult and onRequestPermissionsResult, so each
     * must stay distinct from the others.
     */
    private static final int REQUEST_CODE_VPN = 118;
    private static final int REQUEST_CODE_SURVEY = 117;
    private static final int REQUEST_POST_NOTIFICATION_ID = 119;

    /**
     * 5 × 60 × 1000 = 300000 ms; a forced license refresh happens at most once per this window,
     * and calls inside it only read the stored license flag.
     */
    private static final long CHECK_LICENSE_INTERVAL_MILLIS = 300000; // 5 minutes
    /**
     * Cleared when the user cancels the VPN consent screen and set again on every onPause, so a
     * cancel suppresses the consent prompt only until the activity next pauses.
     */
    private boolean showVpnDialog = true;
    /**
     * An AOID preference equal to this value means the device is not yet registered;
     * waitForRegistration and onSharedPreferenceChanged both compare against it.
     */
    private long defaultAOID = -1;
    /**
     * Re-read from the "show_survey" intent extra on every resume; it selects which trial phase
     * getPhaseForMode returns and which progress message is used.
     */
    private boolean showSurveyFromNotification;

    /**
     * Built once in onCreate and reused, so promptForDataUsagePermission can check isShowing and
     * avoid stacking duplicate dialogs.
     */
    private Dialog usagePermissionPrompt;
    /**
     * Starts at 0, so the first checkLicenseState call always sees a gap far above the interval
     * and forces a refresh.
     */
    private long lastLicenseCheckMillis;
    /**
     * Once set, this class never clears it, so one activity instance launches the survey at most
     * once; a successful survey result restarts the activity to get a fresh instance.
     */
    public boolean showingSurvey = false;
    /**
     * Set after the phase-complete feedback dialog is shown; on later resumes the flow goes
     * straight to showTrialSurveyIfNeeded instead of showing the dialog again.
     */
    public boolean promptedFeedback = false;
    /**
     * Set when the user accepts the feedback dialog, so showTrialSurveyIfNeeded asks
     * getPhaseForMode for the same phase as a notification-triggered survey.
     */
    public boolean showSurveyFeedback = false;
    /**
     * Kept in a field so the asynchronous connection listener can pass the same client to
     * getInstallReferrer.
     */
    private InstallReferrerClient referrerClient;
    private ActivationEmailHelper emailHelper;
    /**
     * Lets a later resume proceed past the supported-version check once the upgrade notice has
     * been raised; onStop clears it so the notice is raised again in the next visible session.
     */
    private boolean supportedVersionDialogShown = false;

    /**
     * Registration wait dialog; created by waitForRegistration and dismissed by
     * onSharedPreferenceChanged once an AOID arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Records which deferred step (activation email or survey) to run once registration completes;
     * reset to NOT_WAITING after that step runs.
     */
    private VpnSimpleWelviZaActivity.PendingRegistrationReason pendingRegistrationReason =
            VpnSimpleWelviZaActivity.PendingRegistrationReason.NOT_WAITING;
    /**
     * True while a registration dialog is up; it keeps repeated waitForRegistration calls from
     * opening a second dialog or overwriting the pending reason.
     */
    private boolean waitingForRegistration = false;

    /**
     * getAndSet makes the first goToSetupWizard call the only one that launches the wizard, even
     * when resume and the license callback both try.
     */
    private final AtomicBoolean hasGoneToSetupWiz = new AtomicBoolean(false);

    /**
     * Collects into a set to remove duplicates. The notification permission is added only on
     * Android 13 or later, only when it is not yet granted and only when it is not marked
     * never-ask. The result may be empty.
     */
    private List<String> getNeededPermissions() {
        Set<String> neededPermissions = new HashSet<>();

        // Request notification permission
        if (PermissionUtils.isAndroid13OrLater() &&
                !PermissionUtils.hasPermission(this, Manifest.permission.POST_NOTIFICATIONS) &&
                !PermissionUtils.isNeverAskPermission(Manifest.permission.POST_NOTIFICATIONS, moboSharedPrefs)) {
            neededPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        LOGGER.warn("PERM: getNeededPermissions={}", neededPermissions);
        return new ArrayList<>(neededPermissions);
    }

    // Resets the prompt state of a granted permission; returns whether the permission was prompted.
    private boolean checkSetupWizardPermission(SetupStepPermissionsConfig.SetupWizardPermissions permission) {
        String androidPermission;
        try {
            androidPermission = PermissionUtils.toAndroidPermission(permission);
        } catch (NotFoundException e) {
            return false;
        }
        if (PermissionUtils.hasPermission(this, androidPermission)) {
            PermissionUtils.setNeverAskPermission(androidPermission, false, moboSharedPrefs);
            PermissionUtils.setPermissionPrompted(androidPermission, false, moboSharedPrefs);
        }
        return PermissionUtils.isNeverAskPermission(androidPermission, moboSharedPrefs);
    }

    /**
     * The adapters below match the SimpleCallbackAPI<Void> shape, ignore the null result and
     * continue the flow step they name.
     */
    private void onPermissionsSetupCallback(Void result) {
        handlePermissionsAux();
    }

    private void onAuthReadyCallback(Void result) {
        startVpnService();
    }

    private void onSplashFinished(Void result) {
        onResumeAux();
    }

    private void onLicenseCheckCallback(Void result) {
        checkLicenseState();
    }

    /**
     * Does nothing once the activity is finishing or destroyed; isDestroyed exists only from API
     * 17, hence the version test. Each call has its own catch, so a failed dismiss still lets the
     * callback run.
     */
    private void dismissDialogAndCallback(Dialog dialog, SimpleCallbackAPI<Void> callback) {
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            try {
                callback.callback(null);
            } catch (Exception e) {
            }
        }
    }

    private void onSplashDialogShown(Dialog splashDialog, SimpleCallbackAPI<Void> callback, DialogInterface dialogInterface) {
        // The Handler binds to the current thread's looper; onShow runs on the UI thread, so the
        // dismiss and callback also run there after SPLASH_DURATION_MILLIS.
        new Handler().postDelayed(() -> dismissDialogAndCallback(splashDialog, callback), SPLASH_DURATION_MILLIS);
    }

    /**
     * Skipped for good once HAS_CONSUMED_INSTALL_REFERRER is set. The connection is asynchronous
     * and only an OK response reads the referrer. FEATURE_NOT_SUPPORTED, SERVICE_UNAVAILABLE or a
     * disconnect only log and leave the flag unset, so the next resume tries again.
     */
    private void checkInstallReferrer() {
        if (moboSharedPrefs.getBooleanValue(SettingKey.HAS_CONSUMED_INSTALL_REFERRER)) {
            return;
        }

        referrerClient = InstallReferrerClient.newBuilder(this).build();
        try {
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            getInstallReferrer(referrerClient);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app
                            LOGGER.error("Referrer: checkInstallReferrer.onInstallReferrerSetupFinished() FEATURE_NOT_SUPPORTED");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established
                            LOGGER.error("Referrer: checkInstallReferrer.onInstallReferrerSetupFinished() SERVICE_UNAVAILABLE");
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    LOGGER.error("Referrer: checkInstallReferrer.onInstallReferrerServiceDisconnected()");
                }
            });
        } catch (Exception e) {
            // A failed connection start is logged and not retried in this pass; the unset flag
            // makes the next resume try again.
            LOGGER.error("checkInstallReferrer() referrerClient.startConnection exception", e);
        }
    }

    /**
     * Does nothing when no paid features exist. Example: if the last forced check was at 1,000,000
     * ms and now is 1,200,000 ms, the gap is 200,000 < 300,000, so only the stored flag is read.
     * At 1,400,000 ms the gap is 400,000, so billing is refreshed.
     */
    private void checkLicenseState() {
        if (!LicenseUtils.hasPaidFeatures()) {
            return;
        }

        long currentMillis = System.currentTimeMillis();
        if (currentMillis - lastLicenseCheckMillis < CHECK_LICENSE_INTERVAL_MILLIS) {
            checkForActiveLicense();
        } else {
            LOGGER.warn("Billing: forcing license update");
            // The timestamp is stamped before the asynchronous load starts, so resumes during the
            // load fall into the cached branch instead of starting a second refresh.
            lastLicenseCheckMillis = System.currentTimeMillis();

            ((BillingProviderFactory) productManagerFactory).setActivity(this);
            ProductManager productManager = productManagerFactory.getProductManager(WifiSecureType.SECURE_WIFI, true);

            productManager.forwardLicenseUpdate(null);
            // Success, load error and validation failure all lead to checkForActiveLicense, so a
            // failed refresh still falls back to the stored LICENSE_ACTIVE flag.
            productManager.getProductHolderAsync(true, new ProductHolderListener() {
                @Override
                public void onProductHolderLoaded(LicenseState state) {
                    LOGGER.warn("Billing: checkLicenseState onProductHolderLoaded={}", state);
                    onLicenseResolved();
                }

                @Override
                public void onProductHolderLoadError(Exception error) {
                    LOGGER.error("Billing: checkLicenseState onProductHolderLoadError", error);
                    onLicenseResolved();
                }

                @Override
                public void unableToValidateService(String errorDescription, String errorCode, String resultCode) {
                    LOGGER.error("Billing: checkLicenseState unableToValidateService errorDescription={}, errorCode={}", errorDescription, errorCode);
                    onLicenseResolved();
                }

                public final void onLicenseResolved() {
                    checkForActiveLicense();
                }
            });
        }
    }

    /**
     * REQUEST_CODE_VPN is handed to the helper; when the helper returns false, startVpn runs only
     * after onActivityResult receives an OK result for that code.
     */
    private void checkVpn() {
        if (VpnPermissionHelper.checkVpn(this, moboSharedPrefs, true,
                REQUEST_CODE_VPN, serviceManagerState.getNetworkTrafficRedirectingState())) {
            startVpn();
        }
    }

    /**
     * A blank referrer still marks the referrer consumed. A non-blank one goes to the resource
     * store: if handling it throws, the flag is stored false and the next resume retries. If no
     * handler exists (NotFoundException), the referrer still counts as consumed. Any other failure
     * skips both the flag write and endConnection.
     */
    private  void getInstallReferrer(InstallReferrerClient referrerClient) {
        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String referrerUrl = response.getInstallReferrer();
            LOGGER.warn("Referrer: getInstallReferrer() referrerUrl={}", referrerUrl);

            boolean shouldSet = true;

            if (!StringUtils.isBlank(referrerUrl)) {
                try {
                    ResourceStore deepLinkHandler = deepLinkHandlerFactory.handle();
                    try {
                        deepLinkHandler.removeResource(referrerUrl);
                        // Reached only when removeResource did not throw, so capture is turned off
                        // only for a referrer that was handled.
                        authManager.setCaptureEnabled(false);
                        LOGGER.warn("Referrer: getInstallReferrer() refreshing auth providers");
                    } catch (Exception e) {
                        LOGGER.error("Referrer: getInstallReferrer() Error handling referrerUrl string={} error={}", referrerUrl, e);
                        shouldSet = false;
                    }
                } catch (NotFoundException e) {
                }
            }

            moboSharedPrefs.setBooleanValue(SettingKey.HAS_CONSUMED_INSTALL_REFERRER, shouldSet);
            // Ends the connection only after the flag is written; the outer catch covers failures
            // from the client itself.
            referrerClient.endConnection();
        } catch (Exception e) {
            LOGGER.error("Referrer: getInstallReferrer() error", e);
        }
    }

    /**
     * Returns early when canContinue is false. The deep-link data of the incoming intent is copied
     * onto the launch intent so the wizard receives it. The current screen is finished so the
     * wizard replaces it.
     */
    private void goToSetupWizard(Intent intent) {
        if (!canContinue()) {
            return;
        }

        LOGGER.warn("goToSetupWizard() intent={}, hasGoneToSetupWiz={}", intent, hasGoneToSetupWiz.get());
        if (!hasGoneToSetupWiz.getAndSet(true)) {
            Intent startIntent = new Intent(this, clientContext.getAlarmClass());
            if (intent != null) {
                startIntent.setData(intent.getData());
            }
            startActivity(startIntent);
            finish();
        }
    }

    /**
     * Works in two passes. First it prompts for the collected permissions that are still
     * promptable. If nothing was prompted, it re-prompts over the names from prHelper. If that
     * list is also empty, it may show the usage-access dialog. Each call leads to at most one kind
     * of prompt.
     */
    private void handlePermissionsAux() {
        // Collect permissions
        List<String> perms = PermissionUtils.collectPermissions(this::getNeededPermissions, telephonyManager, gpsLocation, featureManager, prHelper, activityManager);

        // Keep only permissions that may be prompted for
        perms = PermissionUtils.filterPromptablePermissions(perms, moboSharedPrefs, this);
        LOGGER.warn("PERM: handlePermissions perms={}", perms);

        // promptPermissions is only called for a non-empty list; a false return from it also falls
        // through to the second pass.
        if (!perms.isEmpty() && PermissionUtils.promptPermissions(this, perms, moboSharedPrefs, permResultHandlerFactory)) {
            LOGGER.warn("PERM: Prompting for permissions {}", Arrays.toString(perms.toArray(new String[0])));
        } else {
            perms = PermissionUtils.filterPromptablePermissions(prHelper.getNames(), moboSharedPrefs, this);
            LOGGER.warn("DZ: filterPromptablePermissions perms={}", perms);

            if (!perms.isEmpty()) {
                LOGGER.warn("PERM: Re-prompting for permission {}", perms);
                PermissionUtils.promptPermissionsIfNeeded(this, perms, moboSharedPrefs, true, permResultHandlerFactory);
            } else if (prHelper.needsUsageAccessPrompt()) {
                LOGGER.warn("PERM: Prompting for datausage permission");
                promptForDataUsagePermission();
            }
        }
    }

    /**
     * A link with no query string opens the support request form; a link with a query is submitted
     * as a report using the full URI text.
     */
    private void handleSendPr(Uri data) {
        if (StringUtils.isBlank(data.getQuery())) {
            startActivity(new Intent(this, SendSupportRequestActivity.class));
        } else {
            problemReportHelper.submitReport(this, data.toString(), objectStoreManager, moboSharedPrefs, problemReporterSubmitter);
        }
    }

    /**
     * Returns true while a permission request is in flight; its callback runs handlePermissionsAux
     * afterwards. When nothing needs requesting, it runs handlePermissionsAux itself and returns
     * false. Setup permissions that cannot be mapped to Android permissions are skipped silently.
     */
    private boolean handleSetupWizPermissions() {
        List<String> permissions = new ArrayList<>();

        for (SetupStepPermissionsConfig.SetupWizardPermissions p : SetupWizard.getPermissionsToRequest(false,this::checkSetupWizardPermission)) {
            String perm;
            try {
                perm = PermissionUtils.toAndroidPermission(p);
                if (!PermissionUtils.hasPermission(this, perm)) {
                    permissions.add(perm);
                }
            } catch (NotFoundException e) {
            }
        }

        if (permissions.isEmpty()) {
            handlePermissionsAux();
        } else {
            PermissionUtils.requestPermissions(permissions, this, moboSharedPrefs, result -> onPermissionsSetupCallback(result));
            return true;
        }
        return false;
    }

    /**
     * Accepting leads to the trial survey through onFeedbackNeeded. Declining or tapping outside
     * only closes the dialog, and the caller still records that feedback was prompted.
     */
    private void launchFeedbackDialog(ReminderConfig reminderConfig) {
        // Create an alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setTitle(reminderConfig.getNotification().getTitle())
                .setMessage(reminderConfig.getNotification().getBody())
                .setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.feedbackDialogBtnYes.name()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onFeedbackNeeded();
                    }
                })
                .setNegativeButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.feedbackDialogBtnNo.name()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Setting the flag before the call makes showTrialSurveyIfNeeded request the survey phase for
     * the feedback mode.
     */
    private void onFeedbackNeeded() {
        LOGGER.warn("Feedback: onFeedbackNeeded");
        showSurveyFeedback = true;
        showTrialSurveyIfNeeded();
    }

    /**
     * With an empty configured message, only a log line is written and the screen stays usable.
     * Otherwise the presenter is told and a non-cancelable dialog appears whose only button
     * finishes the activity.
     */
    private void onMMCClientDisable() {
        if (!MoboConfigInstance.get().getGlobal().getMmcClientDisableMessage().isEmpty()) {
            LOGGER.warn("WIZ: DISABLE: MMC_CLIENT_DISABLED message: {}", MoboConfigInstance.get().getGlobal().getMmcClientDisableMessage());
            getPresenter().onClientDisabled();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(MoboConfigInstance.get().getGlobal().getMmcClientDisableMessage()).setCancelable(false).setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            LOGGER.warn("DISABLE: No MMC client disable messsge found");
        }
    }

    /**
     * Main resume flow, reached directly or after the splash. The old-UI setting short-circuits
     * everything. Otherwise deep links are read first, then referrer, client-disable, version and
     * trial checks, then the wizard or permission routing, then the survey, and finally the screen
     * cover is removed unless a wizard was launched.
     */
    private void onResumeAux() {
        if (moboSharedPrefs.getBooleanValue(SettingKey.SHOW_OLD_UI)) {
            super.onResume();

            startActivity(new Intent(this, clientContext.getProviderClass()));
            finish();
        } else {
            // Check for updated license state, then kick off the next step if it changes
            TaskScheduler.INSTANCE.submitCallback(result -> onLicenseCheckCallback(result));

            Intent intent = getIntent();
            // The wizard's completion extra counts once: it is removed right after being read, so
            // later resumes rely on shouldShowWizard alone.
            boolean fromWizard = intent.getBooleanExtra("setup_wizard_done", false);
            boolean setupWizardComplete = !VpnSetupWizardActivity.shouldShowWizard(getApplicationContext(), serviceManagerState, moboSharedPrefs) || fromWizard;
            intent.removeExtra("setup_wizard_done");

            boolean showingWizard = false;
            Uri data = intent.getData();

            // Check for deep link
            boolean devOptions = false;
            // Deep links are handled only when both scheme and host are present; other intent data
            // falls through untouched.
            if (data != null && data.getScheme() != null && data.getHost() != null) {
                String sendPrPath = MoboConfigInstance.get().getGlobal().getProblemReportConfig().getDeepLinkPathSendProblemReport();
                String reportPrPath = MoboConfigInstance.get().getGlobal().getProblemReportConfig().getDeepLinkPathProblemReportForm();

                // Custom-scheme links are routed by host; "featurescreen" is not matched here and
                // is handled near the end of this method.
                if ("sampleapp".equals(data.getScheme())) {
                    switch (data.getHost()) {
                        case "sharepr":
                            LOGGER.warn("PR: deep link share");
                            // Sharing a problem report ends this resume early: the data is cleared
                            // and none of the later checks, VPN start or cover removal run.
                            super.onResume();
                            try {
                                ProblemReportSharer.shareProblemReport(this, uiHelper, objectStoreManager, problemReportHelper, moboSharedPrefs);
                            } catch (NotFoundException e) {
                                CcpaRequestNotifier.INSTANCE.showResultDialog(this, OperationStatus.FAILURE, e.getMessage());
                            }
                            intent.setData(null);
                            return;

                        case "6770":
                            LOGGER.warn("test msisdn deep link");
                            String path = data.getPath();
                            // Takes everything after the leading slash; for example, path "/12345"
                            // stores "12345", while a bare "/" is ignored.
                            if (path != null && path.length() > 1 && path.startsWith("/")) {
                                String testMsisdn = path.substring(1);
                                LOGGER.warn("testMsisdn: {}", testMsisdn);
                                moboSharedPrefs.setStringValue(SettingKey.BILLING_TEST_MSISDN, testMsisdn);
                            }
                            break;

                        case "devops":
                            String path2 = data.getPath();
                            // Developer paths are honoured only in debuggable builds; in other
                            // builds the link is ignored.
                            boolean debuggableBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                            if (debuggableBuild && path2 != null && path2.length() > 1 && path2.startsWith("/")) {
                                String remoteConfigPathValue = path2.substring(1);

                                // The path is compared as a literal string, and each known value
                                // triggers one action: showing developer options for this resume,
                                // pointing the client at another address, or storing a
                                // developer-mode level.
                                switch (remoteConfigPathValue) {
                                    case "562344":
                                        LOGGER.warn("Showing dev options but not enabling");
                                        devOptions = true;
                                        break;
                                    case "290029":
                                        LOGGER.warn("Deeplink switch to QA MMC");
                                        MmcClient.configureAddress(moboSharedPrefs);
                                        break;
                                    case "280028":
                                        LOGGER.warn("Enabling dev options");
                                        moboSharedPrefs.setIntValue(SettingKey.DEVELOPER_MODE, 9);
                                        // Set data to null to prevent duplicate deeplink from being handled
                                        intent.setData(null);
                                        break;
                                    default:
                                        LOGGER.error("Deep Link unknown devops path, data={}", data.toString());
                                }
                            }
                            break;

                        default:
                            LOGGER.error("Deep Link unknown host, data={}", data.toString());
                    }
                } else {
                    // Other schemes are matched by exact path against the configured
                    // problem-report paths, before the activation-link check.
                    if (reportPrPath.equals(data.getPath())) {
                        startActivity(WebViewActivity.createIntent(this, data.toString(), LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.reportProblem.name())));
                    } else if (sendPrPath.equals(data.getPath())) {
                        handleSendPr(data);
                    } else {
                        // Try the deep link handler; ignore the exception if none is available.
                        try {
                            // A link the resource store recognises is saved as the activation link
                            // for the setup wizard; a missing handler (NotFoundException) leaves
                            // the link unhandled.
                            boolean handled = deepLinkHandlerFactory.handle().hasResource(data.toString());
                            if (handled) {
                                LOGGER.warn("Activation deeplink opened. uri={}", LogUtils.maskSensitive(data));
                                SetupWizard.saveActivationLink(moboSharedPrefs, data.toString());
                                // Set data to null to prevent duplicate deeplink from being handled
                                intent.setData(null);
                            }
                        } catch (NotFoundException e) {
                        }
                    }
                }
            }

            // Runs on every resume until the referrer has been consumed.
            checkInstallReferrer();

            showSurveyFromNotification = intent.getBooleanExtra("show_survey", false);

            LOGGER.warn("onResume: setupWizardCompleted={} MMC_DISABLE={}", setupWizardComplete, moboSharedPrefs.getBooleanValue(SettingKey.MMC_CLIENT_DISABLED));
            // A disabled client skips the whole block below, including the VPN service start and
            // the consent check.
            if (moboSharedPrefs.getBooleanValue(SettingKey.MMC_CLIENT_DISABLED)) {
                onMMCClientDisable();
            } else {
                // Proceeds when the version is supported, or when the upgrade notice was already
                // raised in this visible session.
                if (moboSharedPrefs.getBooleanValue(SettingKey.IS_SUPPORTED_VERSION) || supportedVersionDialogShown) {
                    // An expired trial whose current phase can be entered shows the end-of-trial
                    // screen and stops; otherwise the flow continues normally.
                    if (trialUtils.isTrialActive() && trialUtils.isExpired()) {
                        super.onResume();
                        if (trialUtils.canEnterPhase(trialUtils.getCurrentPhase())) {
                            startEndOfTrialActivity();
                            return;
                        }
                    }

                    // A developer-options link skips the wizard redirect so the options screen can
                    // open.
                    if (!setupWizardComplete && !devOptions) {
                        LOGGER.warn("WIZ: start setup wizard");
                        goToSetupWizard(intent);
                        showingWizard = true;
                    } else {
                        // The activation email is sent only when recipients are configured and no
                        // email was sent before. If registration is still pending, sending waits
                        // until onSharedPreferenceChanged sees an AOID. On this path permissions
                        // are not prompted in this pass.
                        if (MoboConfigInstance.get().getGlobal().getActivationEmailConfig().getRecipients().length > 0 && !moboSharedPrefs.getBooleanValue(SettingKey.ACTIVATION_EMAIL_SENT)) {
                            LOGGER.warn("WIZ: setup is complete, sending email");
                            if (emailHelper == null) {
                                emailHelper = new ActivationEmailHelper(moboSharedPrefs, this);
                            }
                            if (!waitForRegistration(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.registrationProgressDialogEmail.name()),
                                    VpnSimpleWelviZaActivity.PendingRegistrationReason.ACTIVATION_EMAIL)) {
                                emailHelper.sendActivationEmail();
                            }
                            LOGGER.warn("WIZ: Activation email required.");
                        } else {
                            handlePermissions();
                        }
                    }

                    // The service is started whether or not the wizard was just launched.
                    startVpnService();

                    // Consent is checked only when the VPN is enabled and either it was not
                    // cancelled since the last pause or a forced check was requested, and never
                    // while the wizard is starting.
                    if (moboSharedPrefs.getBooleanValue(SettingKey.ENABLED) && (showVpnDialog || shouldForceCheckVpn())) {
                        if (!showingWizard) {
                            LOGGER.warn("VpnSimpleActivity: checkVpn()");
                            checkVpn();
                        }
                    }
                } else {
                    // Raises the upgrade notice once; the flag makes the next resume take the
                    // normal branch.
                    authManager.notifyUpgradeRequired(this);
                    supportedVersionDialogShown = true;
                }
            }

            // A null message skips the registration wait. Otherwise waitForRegistration decides:
            // when it returns false (already registered, or the trial has not ended), the survey
            // logic runs now; when it returns true, onSharedPreferenceChanged runs it after
            // registration.
            if (trialUtils.getCurrentPhase() != null) {
                String registrationProgressMessage;
                if (trialUtils.getPhaseForMode(showSurveyFromNotification) != null) {
                    registrationProgressMessage = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.registrationProgressDialogTrialSurvey.name());
                } else {
                    registrationProgressMessage = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.registrationProgressDialog.name());
                }

                if (!showingWizard && (registrationProgressMessage == null ||
                        !waitForRegistration(registrationProgressMessage, VpnSimpleWelviZaActivity.PendingRegistrationReason.SURVEY))) {
                    // A notification request or an earlier feedback prompt goes straight to the
                    // survey; a completed phase first asks with the feedback dialog and marks it
                    // prompted.
                    if (showSurveyFromNotification || promptedFeedback) {
                        showTrialSurveyIfNeeded();
                    } else if (trialUtils.isPhaseComplete(trialUtils.getCurrentPhase())) {
                        launchFeedbackDialog(trialUtils.getCurrentPhase().getSurvey().getReminder());
                        promptedFeedback = true;
                    } else {
                        showTrialSurveyIfNeeded();
                    }
                }
            }

            if (!devOptions) {
                // Can launch the wizard even after setup counted as complete, when auth capture is
                // off and the activation wait has not timed out.
                showingWizard = checkAuthProvidersReady(showingWizard, setupWizardComplete, data);
            }

            // Deep-link actions that need the main screen run only when no wizard was launched;
            // the data is then cleared so the next resume does not repeat them.
            if (!showingWizard && data != null) {
                if ("sampleapp".equals(data.getScheme()) && "featurescreen".equals(data.getHost())) {
                    // open the requested feature screen
                    getPresenter().handleDeepLink(data.getPath());
                } else if (devOptions) {
                    // show the developer options
                    getPresenter().openDevOptions();
                }

                // Set data to null to prevent duplicate deeplink from being handled
                intent.setData(null);
            }

            // On wizard paths the cover stays, because the activity is finishing anyway.
            if (showingWizard == false) {
                hideScreenCover();
                initStatsCollection();
            }

            intent.putExtra(KEY_IS_NEW_INTENT, false);
        }
    }

    /**
     * Read from the "enable_and_close" extra; when true, the screen finishes right after the VPN
     * starts or consent is cancelled.
     */
    private boolean shouldCloseActivity() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("enable_and_close", false);
    }

    /**
     * Read from the "force_check_vpn" extra; it forces the consent check even after the user
     * cancelled it earlier in this session.
     */
    private boolean shouldForceCheckVpn() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("force_check_vpn", false);
    }

    /**
     * True until showSplashDialog stores the shown flag, so the splash appears on the first resume
     * only.
     */
    private boolean shouldShowSplash() {
        return !moboSharedPrefs.getBooleanValue(SettingKey.HAS_SHOWN_SPLASH_SCREEN);
    }

    /**
     * Uses the splash colour when one is configured and the general background colour otherwise;
     * Color.parseColor throws IllegalArgumentException on malformed hex. The once-only flag is
     * stored before show(), so an interrupted splash is not repeated.
     */
    private void showSplashDialog(SimpleCallbackAPI<Void> callback) {
        final Dialog splashDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = splashDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        View splashInflatedView = LayoutInflater.from(this).inflate(LayoutRes.activity_splash_simple, null, false);
        View background_color_view = splashInflatedView.findViewById(ViewIds.v_background);
        ImageView mimgSplash = (ImageView) splashInflatedView.findViewById(ViewIds.logo);
        ImageView bottomImg = (ImageView) splashInflatedView.findViewById(ViewIds.imgBottom);

        int backgroundColor;
       if (!StringUtils.isBlank(MoboConfigInstance.get().getGlobal().getBrandingConfig().getSplashBackgroundColorHex())) {
            backgroundColor = Color.parseColor(MoboConfigInstance.get().getGlobal().getBrandingConfig().getSplashBackgroundColorHex());
        } else {
            backgroundColor = Color.parseColor(MoboConfigInstance.get().getGlobal().getBrandingConfig().getBackgroundColorHex());
        }

        background_color_view.setBackgroundColor(backgroundColor);

        int overrideMainImageId = UiHelper.getDrawableResId(getApplicationContext(), SPLASH_IMAGE_MAIN_OVERRIDE_NAME);

        if (overrideMainImageId == 0) {
            // A background that is not dark requests the logo variant for a light background.
            int mainImgId = clientContext.getAppLogoRes(!ColorUtils.isDark(backgroundColor));
            mimgSplash.setImageResource(mainImgId);
        } else {
            mimgSplash.setImageResource(overrideMainImageId);
        }

        int bottomImageId = UiHelper.getDrawableResId(getApplicationContext(), SPLASH_IMAGE_BOTTOM_NAME);

        if(bottomImageId == 0){
            bottomImg.setVisibility(View.GONE);

        } else {
            bottomImg.setVisibility(View.VISIBLE);
            bottomImg.setImageResource(bottomImageId);
        }



        splashDialog.setContentView(splashInflatedView);

        wlp.gravity = Gravity.CENTER;
        // Clears the blur-behind flag so the content behind the full-screen splash is not blurred.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        splashDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // show the splash only once
        moboSharedPrefs.setBooleanValue(SettingKey.HAS_SHOWN_SPLASH_SCREEN, true);

        // back button doesn't dismiss the splash.
        splashDialog.setCancelable(false);
        splashDialog.setOnShowListener(dialog -> onSplashDialogShown(splashDialog, callback, dialog));
        splashDialog.show();
    }

    private void showTrialSurveyIfNeeded() {
        // Needs an active trial and no survey already launched; the mode passed combines the
        // notification and feedback requests.
        if (trialUtils.isTrialActive() && !showingSurvey) {
            TrialPhaseConfig surveyConfig = trialUtils.getPhaseForMode(showSurveyFromNotification || showSurveyFeedback);
            if (surveyConfig != null) {
                startWebSurveyActivity(surveyConfig);
                showingSurvey = true;
            }
        }
    }

    /**
     * The start is sent as a command to the VPN service; a launch made only to enable the VPN then
     * closes this screen.
     */
    private void startVpn() {
        // Start vpn in the VPN service
        ServiceManager.sendCommand(this, ServiceManager.CMD_START);

        if (shouldCloseActivity()) {
            finish();
        }
    }

    /**
     * Started through ServiceStarter with the platform restrictions and client context; it runs
     * from onCreate's callback and from every non-disabled resume.
     */
    private void startVpnService() {
        // Start vpn service
        ServiceStarter.startServiceSafely(this,
                new Intent(getApplicationContext(), VpnCacheService.class), platformRestrictions, clientContext);
    }

    private void startWebSurveyActivity(TrialPhaseConfig surveyConfig) {
        // Guarded separately so direct calls also launch the survey at most once; the result
        // returns under REQUEST_CODE_SURVEY.
        if (!showingSurvey) {
            SurveyActivity.startSurveyForResult(this, surveyConfig, REQUEST_CODE_SURVEY);
            showingSurvey = true;
        }
    }

    /**
     * Returns true only when the AOID is still -1 and the trial has ended. Example: AOID -1 with
     * the trial ended opens the dialog, stores the reason and returns true. AOID 42 returns false
     * at once. Later calls while waiting return true without a new dialog and keep the first
     * reason.
     */
    private boolean waitForRegistration(String message, VpnSimpleWelviZaActivity.PendingRegistrationReason reason) {
        boolean pendingRegistration = moboSharedPrefs.getLongValue(SettingKey.AOID) == defaultAOID;
        if (!pendingRegistration) {
            LOGGER.warn("survey: AOID has been set: {} ", moboSharedPrefs.getLongValue(SettingKey.AOID) != defaultAOID);
            return false;
        }

        if (!trialUtils.isTrialEnded()) {
            LOGGER.warn("survey: no pending survey so deferring device registration");
            return false;
        }

        if (!waitingForRegistration) {
            LOGGER.warn("launchRegistrationDialog");
            // The waiting preference is only set here; this class never clears it.
            moboSharedPrefs.setBooleanValue(SettingKey.MMC_WAITING_FOR_REGISTRATION, true);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
            waitingForRegistration = true;
            pendingRegistrationReason = reason;
        }

        return waitingForRegistration;
    }

    /**
     * Adds the activation-link step when capture is enabled or the activation wait has timed out
     * and the config has a validation key step. Otherwise it removes the step and treats setup as
     * incomplete. Its wizard launch is not guarded by hasGoneToSetupWiz. Returns whether a wizard
     * is now showing.
     */
    public boolean checkAuthProvidersReady(boolean showingWizard, boolean setupWizardCompleted, Uri data) {
        boolean setupWizActivationWaitExceeded = moboSharedPrefs.getBooleanValue(SettingKey.SETUP_WIZARD_AUTO_ACTIVATION_TIMEOUT);
        LOGGER.debug("WIZ: checkAuthProvidersReady() showingWizard={}, isSetupWizardCompleted={}, setupWizActivationWaitExceeded={}", showingWizard, setupWizardCompleted, setupWizActivationWaitExceeded);

        // Verify AuthProviders are ready; otherwise remove the activation link step.
        if (authManager.isCaptureEnabled() || setupWizActivationWaitExceeded) {
            if (MoboConfigInstance.get().getGlobal().getSetupWizardConfig().hasValidationKeyStep()) {
                // This adds the Validation Key step to the config.
                ActivationManager.addActivationLinkStep(moboSharedPrefs);
            }
        } else {
            // This removes the Validation Key step from the config.
            ActivationManager.removeActivationLinkStep(moboSharedPrefs);
            setupWizardCompleted = false;
        }

        if (!showingWizard && !setupWizardCompleted) {
            LOGGER.warn("WIZ: checkAuthProvidersReady() start setup wizard");
            Intent intent = new Intent(this, clientContext.getAlarmClass());
            intent.setData(data);
            startActivity(intent);
            finish();
            showingWizard = true;
        }
        return showingWizard;
    }

    /**
     * Redirects only when paid features exist and the stored license flag is false; it first
     * clears the purchase-completed mark so the wizard's purchase step is offered again.
     */
    public void checkForActiveLicense() {
        boolean isLicensingEnabled = LicenseUtils.hasPaidFeatures();
        boolean isLicensed = moboSharedPrefs.getBooleanValue(SettingKey.LICENSE_ACTIVE);
        LOGGER.warn("Billing: checkForActiveLicense() isLicensingEnabled={}, isLicensed={}", isLicensingEnabled, isLicensed);
        if (isLicensingEnabled && !isLicensed) {
            SetupWizard.unmarkPurchaseCompleted(moboSharedPrefs);
            goToSetupWizard(null);
        }
    }

    /**
     * The VPN prompt takes priority and is shown once per process, because this class only ever
     * sets the static skipPermissions flag to true. Otherwise setup-wizard permissions come first,
     * and general permissions run only when no setup request is in flight.
     */
    public void handlePermissions() {
        UIHelper.hideKeyboard(this);

        // Prompt VPN if needed
        if (VpnSetupWizardActivity.shouldShowVpnPrompt(this, serviceManagerState, moboSharedPrefs) && !SetupWizard.skipPermissions) {
            SetupWizard.skipPermissions = true;

            // Carries the same extras this activity reads in shouldCloseActivity and
            // shouldForceCheckVpn.
            Intent intent = new Intent(this, VpnPromptActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("enable_and_close", true);
            intent.putExtra("force_check_vpn", true);

            startActivity(intent);
            LOGGER.warn("Prompting VPN from main UI");

            return;
        } else {
            if (handleSetupWizPermissions()) {
                return;
            }
        }

        handlePermissionsAux();
    }

    @Override
    public void injectDependencies() {
            // Fills the injected fields used throughout (preferences, managers, helpers) from the
            // application-level context holder.
            MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).inject(this);
    }

    /** Builds the dialog prompting the user to enable the usage access permission. */
    public Dialog makeUsagePermissionPromptDialog() {
        // Every "${APP_NAME}" in the configured text is replaced with the app's label.
        String promptBody = MoboConfigInstance.get().getGlobal().getUsagePermissionPromptConfig().getDialogText().replace("${APP_NAME}", AppBootstrap.getAppLabel(this));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(MoboConfigInstance.get().getGlobal().getUsagePermissionPromptConfig().getDialogTitle())
                .setMessage(promptBody)
                .setCancelable(false)
                .setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // The dialog cannot be cancelled; its only button opens the system
                                // usage-access settings.
                                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                            }
                        });

        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK consent result records that VPN permission exists and starts the VPN. A cancel
        // suppresses the consent prompt until the next pause and closes a screen launched only to
        // enable the VPN.
        if (requestCode == REQUEST_CODE_VPN) {
            if (resultCode == RESULT_OK) {
                // Update preference state
                LOGGER.warn("HASVPN to true");
                moboSharedPrefs.setBooleanValue(SettingKey.HASVPN, true);
                startVpn();
            }
            else if (resultCode == RESULT_CANCELED) {
                // Don't show the dialog again
                showVpnDialog = false;

                if (shouldCloseActivity()) {
                    finish();
                }
            }
        } else if (requestCode == REQUEST_CODE_SURVEY) {
            if (resultCode == RESULT_OK) {
                // restart the activity
                Intent intent = getIntent();
                // A successful survey restarts this screen with the same intent, which gives a
                // fresh instance whose survey flags are reset.
                finish();
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turned off whenever the main screen is created.
        moboSharedPrefs.setBooleanValue(SettingKey.ALLOW_DISABLE, false);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // Built up front so promptForDataUsagePermission can reuse a single dialog instance.
        usagePermissionPrompt = makeUsagePermissionPromptDialog();

        // Watch for auth ready, then start the VPN service
        authManager.disconnect(result -> onAuthReadyCallback(result));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            intent.putExtra(KEY_IS_NEW_INTENT, true);
        }
        setIntent(intent);
    }

    @Override
    public void onPause() {
        // Re-arms the consent prompt, so a cancel suppresses it only until the user leaves and
        // returns.
        showVpnDialog = true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_POST_NOTIFICATION_ID -> {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Permission was granted
                        LOGGER.warn("POST NOTIFICATION permission granted");
                    } else {
                        // Permission was denied
                        LOGGER.warn("POST NOTIFICATION permission denied");
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LOGGER.warn("DPI: dm={}", dm.toString());

        // Show a screen cover; it is removed in onResumeAux().
        showScreenCover();

        if (shouldShowSplash())
            showSplashDialog(result -> onSplashFinished(result));
        else
            onResumeAux();

        super.onResume();
    }

    /**
     * The key is compared without case. A new AOID dismisses the registration dialog, runs the
     * deferred email or survey and resets the waiting state. Setting the disabled flag shows the
     * disable dialog. A version flag turning false raises the upgrade notice.
     */
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equalsIgnoreCase(SettingKey.AOID.getKey()) && moboSharedPrefs.getLongValue(SettingKey.AOID) != defaultAOID) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (pendingRegistrationReason == VpnSimpleWelviZaActivity.PendingRegistrationReason.ACTIVATION_EMAIL) {
                LOGGER.warn("WIZ: AOID changed: {}", moboSharedPrefs.getLongValue(SettingKey.AOID));
                if (emailHelper == null) {
                    emailHelper = new ActivationEmailHelper(moboSharedPrefs, this);
                }
                emailHelper.sendActivationEmail();
            } else if (pendingRegistrationReason == VpnSimpleWelviZaActivity.PendingRegistrationReason.SURVEY) {
                showTrialSurveyIfNeeded();
            }

            waitingForRegistration = false;
            pendingRegistrationReason = VpnSimpleWelviZaActivity.PendingRegistrationReason.NOT_WAITING;
        } else if (key.equalsIgnoreCase(SettingKey.MMC_CLIENT_DISABLED.getKey()) && moboSharedPrefs.getBooleanValue(SettingKey.MMC_CLIENT_DISABLED)) {
            onMMCClientDisable();
        } else if (key.equalsIgnoreCase(SettingKey.IS_SUPPORTED_VERSION.getKey()) && !moboSharedPrefs.getBooleanValue(SettingKey.IS_SUPPORTED_VERSION)) {
            LOGGER.warn("Unsupported version: pref change detected. ");
            authManager.notifyUpgradeRequired(this);
        }
    }

    @Override
    public void onStop() {
        LOGGER.warn("onStop");
        // Cleared so the unsupported-version notice is raised again the next time the screen is
        // shown.
        supportedVersionDialogShown = false;

        super.onStop();
    }

    public void promptForDataUsagePermission() {
        // Prevents a second show while the same dialog is already visible.
        if (usagePermissionPrompt.isShowing()) {
            return;
        }

        usagePermissionPrompt.show();
    }

    public void startEndOfTrialActivity() {
        // Shows the configured end-of-trial text with the launcher icon, then finishes this
        // screen.
        SimpleIconTextActivity.start(this, DrawableIds.ic_launcher, trialUtils.getTrialConfig().getEndDisplayText());
        finish();
    }
}
