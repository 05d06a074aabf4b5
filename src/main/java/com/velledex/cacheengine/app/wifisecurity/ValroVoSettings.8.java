package com.velledex.cacheengine.app.wifisecurity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.manager.CacheStateReceiver;
import com.velledex.cacheengine.permissions.PermissionsHelper;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.smf.MccMncBrandsConfig;
import com.velledex.common.config.smf.SwfUiConfig;
import com.velledex.common.config.utils.SimpleDialogConfig;
import com.velledex.manager.EventBus;
import com.velledex.utilities.Constants;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.api.CacheManager;
import app.billing.product.DeviceInfo;
import e.g.t.licenseevents.LicenseEventListener;
import app.billing.core.ProductManager;
import app.billing.core.ProductManagerFactory;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseListener;
import billing.license.ServiceValidationListener;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.cache.file.AbstractConnectionManager;
import app.inject.AppBootstrap;
import app.inject.PreferenceChangeBridge;
import app.inject.WifiUtils;
import app.permission.HandlerProvider;
import app.permission.PermissionModule;
import app.permission.PermissionResultHandler;
import app.permission.PermissionUtils;
import app.vpn.control.CommandListener;
import app.vpn.control.ManualModeController;
import app.vpn.control.NetworkTrafficRedirectingListener;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;
import platform.compat.PendingIntents;
import app.billing.provider.BillingProviderFactory;
import app.resources.StringResources;
import app.resources.StyleRes;
import app.settings.NetworkRedirectListener;
import app.settings.PromptPolicy;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StateHandler;
import app.core.text.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ValroVoSettings extends PermissionsHelper.PermissionsBaseActivity implements View.OnClickListener,
        LicenseCallback, BillingSetupListener, CommandListener, NetworkRedirectListener, SharedPreferences.OnSharedPreferenceChangeListener, ServiceValidationListener, LicenseListener, LicenseCheckListener {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ValroVoSettings.class.getName());

    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    @Inject
    public AbstractConnectionManager connectionMonitor;
    @Inject
    public PrivacyToggle cacheHelper;
    @Inject
    public StoreManager storeClient;

    @Inject
    public StateHandler eventTracker;

    @Inject
    public DaoRegistry cacheDatabase;

    @Inject
    public SettingsStore2 preferences;

    @Inject
    public SettingsDaoProvider connectionRepository;

    @Inject
    public VpnBase licenseRefresher;

    @Inject
    public HandlerProvider layoutReader;

    public int selectedIndex = 0;
    public View contentView;
    public ProductManager licenseManager = null;

    public ProductForClient product = null;

    public List<License> licenses = null;

    public AtomicBoolean busyFlag = new AtomicBoolean(false);
    public boolean purchaseInProgress = false;
    public AlertDialog activeDialog = null;

    public int mode;
    public boolean connectedFlag = false;
    public boolean enabledFlag = false;

    public String lastActivityTransition = null;

    public View rootView;
    public CacheStateReceiver cacheStateReceiver;

    public PreferenceChangeBridge dialogView;

    public LicenseLoadTask licenseLoadTask;
    public AlertDialog loadingDialog;

    public TextView connectionsText;
    public int pendingLicenseCount;

    @Inject
    public ManualModeController autoSecurePrefs;

    public boolean doNotWarnOpened = false;
    public boolean handlingClientException = false;

    public enum SecureBondMode {SECURE, BOND}

    public enum HistoryRange {LAST_30_DAYS, ALL_TIME}

    @Inject
    public ProductManagerFactory billingManager;

    @Inject
    public DeviceInfo activityRouter;
    public NetworkTrafficRedirectingListener licenseAdapter;
    public boolean performingPrereq = true;
    @Inject
    public CacheManager cacheManager;

    @Inject
    public LicenseEventListener analytics;
    @Inject
    public EventBus eventBus;

    public SwfUiConfig swfUiConfig = MoboConfigInstance.get().getGlobal().getSwfUiConfig();

    @Inject
    public ProtectionService analyticsTracker;

    public HistoryRange historyRange = HistoryRange.LAST_30_DAYS;

    @Override
    public void onDestroy() {
        logger.warn("onDestroy");
        analyticsTracker.setSsidState(getClass().getSimpleName(), false);
        if (licenseManager != null) {
            licenseManager.reset();
            licenseManager = null;
        }
        unregisterListeners();
        super.onDestroy();
    }

    public class LicenseLoadTask extends UIHelper.StatsUpdateTask {
        public LicenseLoadTask(Context ctx, Logger logger,
                        SettingsStore2 preferences, DaoRegistry cache,
                        StoreManager client, SettingsDaoProvider scanData,
                        boolean allTime, CacheManager cacheManager) {
            super(ctx, logger, preferences, cache, client, scanData, false, allTime,
                    cacheManager);
        }

        @Override
        public void onPostExecute(String err) {

            ValroVoSettings.onLicenseTaskFinished(ValroVoSettings.this);

        }
    }

    @Override
    public void onNetworkTrafficRedirectingStateChange(NetworkTrafficRedirectingState state) {
        logger.warn("state: " + state);
        updateConnectionState();
        enableAutoSecure();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getOrder() == 0)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        logger.warn("onPause() - lastActivityTransition={}", lastActivityTransition);
        lastActivityTransition = "onPause";
        busyFlag.set(true);
        analyticsTracker.setSsidState(getClass().getSimpleName(), false);
        PendingIntents.unregisterReceiverSafely(this, cacheStateReceiver);
        eventBus.unregister(licenseAdapter);
        eventBus.unregister(dialogView);

        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null && data.getScheme() != null && data.getScheme().equals("melvinor")) {
            if (data.getHost() != null && data.getHost().equals("sswf")) {
                if (data.getPath() != null && data.getPath().equals("/devops/" + 280028)) {
                    logger.warn("Enabling dev options");
                    preferences.setIntValue(SettingKey.DEVELOPER_MODE, 9);
                    intent.setData(null);
                }
            }
        }
        boolean completedPrereq = intent.getBooleanExtra("setup_wizard_prereq_done",
                false);

        if (completedPrereq) {
            logger.warn("onResume: completed prereq");

            performingPrereq = true;
            if (StringUtils.equals(MoboConfigInstance.get().getGlobal().getMccMncBrandsConfig().getBrandOverride(), MccMncBrandsConfig.SMF_BRANDS.MAG.name()) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                checkPermissions();
            activityRouter.flush();
        }

        logger.warn("in onResume - lastTransitionWasOnPause={}", lastActivityTransition);
        String previousEvent = lastActivityTransition;
        lastActivityTransition = "onResume";

        ((BillingProviderFactory) billingManager).setActivity(this);

        mode = 0;
        pendingLicenseCount = 0;

        // Handling the battery optimizations
        // Doze mode is enabled for Android M and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            String packString = getPackageName();

            // If power save mode is on and the app is not exempt from battery optimizations
            if (powerManager.isPowerSaveMode() && !powerManager.isIgnoringBatteryOptimizations(packString) && isWifiPrivacyEnabled()) {
                UIHelper.showBatterySaverDialog(this);
                cacheHelper.setEnabled(true);
            }
        }

        purchaseInProgress = false;

        busyFlag.set(false);

        analyticsTracker.setSsidState(getClass().getSimpleName(), true);
        analytics.onError(getClass().getSimpleName());

        analyticsTracker.sendEvent(Constants.ServiceEvent.UI_OPENED);
        showAoidInfo();

        setSelectedIndex(selectedIndex);
        licenseLoadTask = new LicenseLoadTask(this, logger,
                preferences, cacheDatabase, storeClient, connectionRepository,
                isAllTimeRange(), cacheManager);
        licenseLoadTask.execute();

        final Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.getBoolean("enable_secure_wifi", false)) {
            setValroVoEnabled(bundle.getBoolean("enable_secure_wifi", false));
        }

        if (connectionMonitor.isCaptive()) {
            checkCaptivePortal();
        } else {
            if (doNotWarnOpened) {
                logger.warn("Resume from UI activity, do not reload licenses.");
            } else if (!performingPrereq) {
                logger.warn("performingPrereq: do not reload licenses");
            } else if (this.isWifiSecured()) {
                logger.warn("completedWizard: do not reload licenses");
            } else if (loadingDialog != null && loadingDialog.isShowing()) {
                logger.warn("onResume - subscribeOnLicenseLoader already loading license, !subscribeOnLicenseLoader");
            } else {
                logger.warn("onResume - subscribeOnLicenseLoader ({}), lastActivityTransition={}, previousEvent= {}, isCompletedPrereq: {}, isHandlingPermissions: {}", Process.myPid(), lastActivityTransition, previousEvent, completedPrereq, connectedFlag);
                subscribeOnLicenseLoader2((completedPrereq || connectedFlag) && licenseManager.isBillingAvailable(preferences));
            }
            doNotWarnOpened = false;
        }
        connectedFlag = false;

        registerReceiver(cacheStateReceiver, cacheStateReceiver.stateChangeFilter);

        enableAutoSecure();


        eventBus.register(licenseAdapter);
        eventBus.register(dialogView);

        updateButtonVisibility();
        // Show the new features dialog when the config provides one
        if (MoboConfigInstance.get().getGlobal().getNewFeatureConfig() != null) {
            SimpleDialogConfig config = MoboConfigInstance.get().getGlobal().getNewFeatureConfig().getDialogConfig();
            if (preferences.hasKey(SettingKey.INTRO_NEW_FEATURES) && config != null) {
                showNewFeatures(config);
                eventTracker.onNewFeaturesShown();
            }
        }

        if (preferences.hasKey(SettingKey.SHOW_WELCOME_DIALOG)) {
            showWelcomeDialog();
        }

        if (intent.getBooleanExtra("show_user_messaging_dialog", false)) {
            intent.removeExtra("show_user_messaging_dialog");
            logger.warn("showing userMessaging dialog from intent");
            showUserMessaging(true);
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        logger.warn("key: {}", key);
        if (key.equalsIgnoreCase(SettingKey.WIFI_PRIVACY.getKey()) || key.equalsIgnoreCase(SettingKey.FEATURE_OVERRIDE_SECURE.getKey()) || key.equalsIgnoreCase(SettingKey.LICENSE_ACTIVE.getKey())
                || key.equalsIgnoreCase(SettingKey.VPN_REVOKED.getKey()) || key.equalsIgnoreCase(SettingKey.VPN_USER_CANCELLED.getKey())) {
            enableAutoSecure();
        } else if (key.equalsIgnoreCase(SettingKey.AOID.getKey())) {
            showAoidInfo();
        } else if (key.equalsIgnoreCase(SettingKey.MMC_ADDRESS.getKey())) {
            // nothing to refresh for this key
        } else if (key.equalsIgnoreCase(SettingKey.UPGRADE_SERVICE_PLAN_FIX.getKey()) && preferences.hasKey(SettingKey.UPGRADE_SERVICE_PLAN_FIX)) {
            logger.warn("Service plans fixed, refresh UI", key);
            startActivity(new Intent(this, activityRouter.getWorkerClass()));
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        analyticsTracker.setSsidState(getClass().getSimpleName(), false);
        logger.warn("onStop() - lastActivityTransition={}", lastActivityTransition);
        lastActivityTransition = "onStop";
    }

    public void logLicenseError(final Exception e) {
        logger.warn("could not retrieve license from server: {}", e);
    }


    public boolean shouldPromptPermission(boolean userPing) {
        boolean isPermAvailable = hasPermissionGranted();


        boolean exceededDailyInterval = PromptPolicy.shouldPromptDaily(preferences, SettingKey.LAST_LOCATION_PERMISSION_PROMPT_MILLS);
        boolean isAllowedIfNotPrompted = userPing || preferences.getLongValue(SettingKey.LAST_LOCATION_PERMISSION_PROMPT_MILLS) == 0;
        logger.debug("isPermAvailable={}, isHandlingClientException={}, allowedIfNotPrompted={}, exceededDailyInterval={}", isPermAvailable, handlingClientException, isAllowedIfNotPrompted, exceededDailyInterval);

        return !isPermAvailable;
    }

    public void handlePermissions2(final String permission) {
        if (connectedFlag) {
            logger.warn("Already handling permissions");
            return;
        }
        logger.warn("smf: handlePermissions: {}", permission);

        if (permission.equals(Manifest.permission.READ_PHONE_STATE) || permission.equals(Manifest.permission.READ_PHONE_NUMBERS)) {
            if (!PermissionModule.INSTANCE.getFactory().getHandler(this, preferences).isGranted(Manifest.permission.READ_PHONE_STATE)) {
                if (PermissionUtils.isNeverAskAgain(Manifest.permission.READ_PHONE_STATE, preferences)) {
                    logger.warn("smf: showSettings page for RPS");
                    showPermissionSettingsDialog(); // user chose never ask again, so point them to the app settings
                } else {
                    PermissionUtils.requestPermission(Manifest.permission.READ_PHONE_STATE, this, preferences, new PermissionResultHandler.PermissionResultCallback() {
                        @Override
                        public void callback(PermissionResultHandler.PermissionResult result) {
                            logger.warn("smf: checkPermissionState, grant result: {}", result.getGrantResult());
                            if (result.getGrantResult() == PackageManager.PERMISSION_GRANTED) {
                                showMessage(permission);
                            } else {
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(ValroVoSettings.this, permission)) {
                                    PermissionUtils.setNeverAskAgain(Manifest.permission.READ_PHONE_STATE, true, preferences);
                                    logger.warn("User chose never ask for {}", Manifest.permission.READ_PHONE_STATE);
                                }
                            }
                        }
                    });
                }
                connectedFlag = true;
            } else {
                logger.warn("Have permission {}", Manifest.permission.READ_PHONE_STATE);
                PermissionUtils.setNeverAskAgain(Manifest.permission.READ_PHONE_STATE, false, preferences);
            }
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            logger.warn("Background location permissions");

            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

            getActivityContext();
            PermissionUtils.requestPermissions(this, permissions, preferences, true, this.layoutReader);
            connectedFlag = true;
        }
    }


    public final boolean addServicePlanSection(List<License> licenseList, LinearLayout entryLayout) {
        License servicePlan = null;
        boolean shownServicePlan = false;
        for (License license1 : licenseList) {
            if (license1.getProductBillingMethod().equals(LicenseType.SOC_SERVICE_PLAN) || license1.getProductBillingMethod().equals(LicenseType.SERVICE_PLAN)) {
                shownServicePlan = true;
                servicePlan = license1;
                break;
            }
        }

        if (shownServicePlan) {
            addLicenseOption(entryLayout, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.checkSubscriptionText.name()),
                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.checkSubscriptionButton.name()), servicePlan.getLicenseId(),
                    true, true, "", servicePlan.getProductBillingMethod(), 0);
        }
        return shownServicePlan;
    }

    public boolean hasActiveSubscription() {
        return false;
    }

    public final boolean isAllTimeRange() {
        return historyRange == HistoryRange.ALL_TIME;
    }

    public void showTerminationDialog(final String title, final String msg, final String okbtn, final boolean finishOnClose) {
        logger.error("showAppTerminationDialog: {}, message: {}", title, msg);
        final AlertDialog.Builder builder;

        getActivityContext();
        builder = new AlertDialog.Builder(this).setMessage(Html.fromHtml(msg)).setCancelable(false)
                .setTitle(title).setPositiveButton(okbtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                        if (finishOnClose && !preferences.isInitialized()) {
                            finish();
                        }
                    }
                });

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(builder);
            }

        });
    }

    public final void reloadUI() {
        logger.warn("smf: reloadUI");
        if (!isSecureModeActive()) {
            clearLicenseList();
            addLicenses(licenses);
            updateToolbarTitle(product);
            bindDescription(product);

            requestPermissions();

            enableAutoSecure();
            preferences.setBooleanValue(SettingKey.MAIN_UI_SHOWN_WITH_LICENSE, true);

            if (preferences.hasKey(SettingKey.SHOW_WELCOME_DIALOG)) {
                showWelcomeDialog();
            }

            showUserMessaging(false);

            if (!MoboConfigInstance.get().getGlobal().getSwfUiConfig().isReadPhoneStatePromptCancellable()) {
                checkPermissions();
            }
        } else {
            // Skip reloading while secure mode is active
            doNotWarnOpened = true;
        }
    }


    public final void showFreeTrialDialog(long expiry) {
        Calendar now = Calendar.getInstance();
        Calendar expiryCal = Calendar.getInstance();
        expiryCal.setTimeInMillis(expiry);
        long days = (expiryCal.getTimeInMillis() - now.getTimeInMillis()) / (86400 * 1000);
        String freeTrialDesc = licenseRefresher.resolveHost(getString(StringResources.free_trial_message));
        getActivityContext();
        int styleResourceAlertDialog = StyleRes.myDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, styleResourceAlertDialog))
                .setCancelable(false)
                .setTitle(StringResources.free_trial)
                .setMessage(String.format(freeTrialDesc, (int) days))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                });
        builder.show();
    }

    public boolean hasPermissionGranted() {
        getActivityContext();
        boolean hasLocationPermission = WifiUtils.hasLocationPermission(this, preferences);
        autoSecurePrefs.setCanGetSsids(hasLocationPermission);
        return hasLocationPermission;
    }

    public void showNewFeatures(SimpleDialogConfig config) {
        preferences.setBooleanValue(SettingKey.INTRO_NEW_FEATURES, false);
        showSimpleDialog(config, false);
    }

    public void showLicenseError() {
        if (!connectedFlag && !enabledFlag && !handlingClientException) {

            if (preferences.hasKey(SettingKey.LICENSES_SERVER_REACHABLE)) {
                showNotAvailableDialog();

            } else {
                logger.error("showNoLicensesDialog: unable to retrieve");
                Runnable dialog = new Runnable() {
                    public void run() {
                        showRemoveWarningsDialog("Secure Wi-Fi", getResources().getString(StringResources.unable_to_retrieve), getResources().getString(StringResources.ok), !preferences.isInitialized(), false, null);
                    }
                };
                runOnUiThread(dialog);
            }
        } else {
            logger.error("PERM: handling Permission, ");
        }
    }

    @Override
    public void unableToValidateService(String title, String message, String buttonText) {
        logger.warn("unableToValidateService");

    }

    public void showNoSubscriptionDialog() {
        SimpleDialogConfig noSubscriptionFoundDialog = swfUiConfig.getNoSubscriptionFoundDialog();
        if (noSubscriptionFoundDialog != null) {
            final String title = LocalizedTextConfig.get(noSubscriptionFoundDialog.getTitle());
            final String msg = LocalizedTextConfig.get(noSubscriptionFoundDialog.getBody());
            final String okbtn = LocalizedTextConfig.get(noSubscriptionFoundDialog.getBtnText());
            logger.warn("showNoSubscriptionFoundDialog");
            getActivityContext();

            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(msg)).setCancelable(true)
                    .setTitle(title)
                    .setPositiveButton(okbtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!preferences.isInitialized()) {
                                finish();
                            }
                        }
                    });

            showAlertDialog(builder);
        }
    }

    public void showNotAvailableDialog() {
        logger.error("showNotAvailableDialog");

        getActivityContext();
        int styleResourceAlertDialog = StyleRes.myDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, styleResourceAlertDialog))
                .setCancelable(false)
                .setTitle(getString(StringResources.not_available_title));
        String body = getString(StringResources.not_available_body);
        getActivityContext();
        builder.setMessage(String.format(body, AppBootstrap.getAppLabel(this)))
                .setPositiveButton(getString(StringResources.not_supported_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!preferences.isInitialized()) {
                            finish();
                        }
                    }
                });
        builder.show();
    }

    public final void showNotSupportedDialog() {
        logger.error("showNotSupportedDialog");
        showTerminationDialog(getString(StringResources.not_supported_title), licenseRefresher.resolveHost(getString(StringResources.not_supported_body)), getString(StringResources.not_supported_btn), true);
    }


    public final void showPermissionSettingsDialog() {
        getActivityContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(ValroVoSettings.this);
        String message = getString(StringResources.need_read_phone_state_permission);
        getActivityContext();
        builder.setMessage(String.format(message, AppBootstrap.getAppLabel(this)))
                .setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        doNotWarnOpened = false;
                        startActivity(intent);

                    }
                })
                .setNegativeButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setCancelable(MoboConfigInstance.get().getGlobal().getSwfUiConfig().isReadPhoneStatePromptCancellable() || preferences.isInitialized());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showConfigDialog(SimpleDialogConfig config) {
        showSimpleDialog(config, false);
    }
}
