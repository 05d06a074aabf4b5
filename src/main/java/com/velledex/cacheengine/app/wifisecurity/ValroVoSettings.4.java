package com.velledex.cacheengine.app.wifisecurity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.permissions.PermissionsHelper;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.utils.SimpleDialogConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.Asserts;
import app.settings.ConnectionGate;
import app.settings.NetworkRedirectListener;
import app.settings.Feature;
import app.settings.SettingsProvider;
import app.settings.SettingsStore2;
import app.util.StringUtils;
import app.reminder.License;
import app.cache.file.ConnectionInfoManager;
import app.vpn.control.ManualModeController;
import app.vpn.control.ProtectionService;
import app.vpn.control.CommandListener;
import app.vpn.control.VpnBase;
import app.inject.AppBootstrap;
import app.inject.FeatureManager;
import app.billing.core.ProductManager;
import app.billing.license.BillingResponse;
import e.g.t.licenseevents.LicenseEventListener;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.api.AgentSettings;
import app.api.CacheManager;
import app.resources.ViewIds;
import app.resources.StringResources;
import app.activation.LicenseUtils;
import app.permission.PermissionUtils;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseListener;
import billing.license.ProductLookup;
import billing.license.ServiceValidationListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;

/*
 * Secure Wi-Fi settings screen: permission prompts, feature switches, license loading from the
 * database and server, purchase results, dialogs and statistics display.
 */
public class ValroVoSettings extends PermissionsHelper.PermissionsBaseActivity implements
        View.OnClickListener, LicenseCallback, BillingSetupListener, CommandListener,
        NetworkRedirectListener,
        SharedPreferences.OnSharedPreferenceChangeListener,  ServiceValidationListener,
        LicenseListener
        , LicenseCheckListener
{
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ValroVoSettings.class.getName());

    /**
     * This selects the statistics window for LicenseLoadTask. ALL_TIME makes the task request all
     * data.
     */
    public enum HistoryRange{ LAST_30_DAYS, ALL_TIME }

    public LinearLayout licenseLayout;
    public LinearLayout contentLayout;
    public LinearLayout optionsLayout;
    public LinearLayout footerLayout;
    public ImageView headerImage;
    public View headerView;
    public TextView connectionsText;
    public TextView statusText;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public View detailsPanel;

    public Switch autoSecureOptionsSwitch;
    public Switch autoUpdateOptionsSwitch;
    public Switch bondSwitch;
    public Switch autoSwitch;

    public Button buyButtonG;
    public Button buyButtonN1;
    public Button buyButtonO1;
    public Button buyButtonP1;
    public Button buyButtonQ1;
    public Button buyButtonR1;
    public Button alertsButton;
    public Button buyButtonT1;
    public Button buyButtonU1;
    public Button buyButtonV1;
    public Button buyButtonW1;
    public Button buyButtonX1;
    public Button backButton;
    public Button buyButtonZ1;
    public Button cancelButtonA;
    public Button blockButton;
    public Button addLicenseToResubscribeButton;
    public Button buyButtonD;
    public Button buyButtonE;
    public Button buyButtonF;
    public Button buyButtonH;
    public Button buyButtonI;
    public Button buyButtonJ;
    public Button buyButtonK;
    public Button aboutButton;
    public Button activateAllLicensesButton;
    public Button buyButtonN;
    public Button buyButtonO;
    public Button buyButtonP;
    public Button buyButtonQ;
    public Button buyButtonR;
    public Button buyButtonS;
    public Button buyButtonT;
    public Button buyButtonU;
    public Button buyButtonV;
    public Button buyButtonW;
    public Button autoSecureButton;
    public Button buyButtonY;

    @Inject public ProtectionService protectionService;

    @Inject public SettingsStore2 preferences;

    @Inject public ConnectionGate featureFlags;

    @Inject public StoreManager storeManager;

    @Inject public DaoRegistry daoRegistry;

    @Inject public VpnBase licenseRefresher;

    @Inject public SettingsDaoProvider connectionRepository;

    @Inject public CacheManager cacheManager;

    @Inject public ConnectionInfoManager clientInfoProvider;

    @Inject public AgentSettings agentSettings;

    @Inject public ManualModeController autoSecurePrefs;

    @Inject public FeatureManager bondOptimizePrefs;

    @Inject public LicenseEventListener analytics;

    public LicenseLoadTask licenseLoadTask;

    public ProductManager licenseManager = null;
    public ProductForClient product = null;

    /**
     * This is a plain flag that is not synchronized. It is meant for UI-thread use only.
     */
    public boolean loadingFlag = false;

    public boolean finishOnPurchase = false;

    /**
     * AtomicBoolean is used because the flag may be read and set from more than one thread.
     */
    public AtomicBoolean captivePortalChecked = new AtomicBoolean(false);

    public boolean purchaseInProgress = false;
    public boolean readPhoneStateDialogShown = false;
    public boolean shouldLoadFromServer = false;
    public String lastActivityTransition = null;
    public g.b.c_2 licenseLoader = null;
    public Activity activity;
    public BrandingConfig brandingConfig2;

    public HistoryRange historyRange = HistoryRange.LAST_30_DAYS;

    public int selectedIndex = 0;

    /**
     * This task loads statistics in the background and, when done, hands back to the activity
     * through onStatsLoaded on the UI thread.
     */
    public class LicenseLoadTask extends UIHelper.StatsUpdateTask {
        public LicenseLoadTask(final Context context, final Logger logger,
                        final SettingsStore2 preferences,
                        final DaoRegistry daoRegistry,
                        final StoreManager storeManager,
                        final SettingsDaoProvider connectionRepository,
                        final boolean getAllData,
                        final CacheManager cacheManager) {
            super(context, logger, preferences, daoRegistry, storeManager,
                    connectionRepository, false, getAllData, cacheManager);
        }

        @Override
        public void onPostExecute(final String result) {
            ValroVoSettings.onStatsLoaded(ValroVoSettings.this);
        }
    }

    public void showReadPhoneStateDialog(){
        logger.warn("Q: launchReadPhoneStateSettingsDialog");
        readPhoneStateDialogShown = true;
        resetBusyState();
        getActivityContext();
        final AlertDialog.Builder readPhoneStateDialog = new AlertDialog.Builder(this);
        final String token = PermissionsHelper.getPermissionToken();
        String title = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.permissionReadPhoneDialogTitle.name());
        String body = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.permissionReadPhoneDialogBody.name());

        // The localized config strings take priority. Built-in resources are used only when they
        // are blank, and the fallback body gets the app label through String.format.
        if (StringUtils.isBlank(title)) title = getString(StringResources.permission_dialog_title);
        if (StringUtils.isBlank(body)) {
            final String bodyFormat = getString(StringResources.rps_permission_dialog_text);
            getActivityContext();
            body = String.format(bodyFormat, AppBootstrap.getAppLabel(this));
        }

        readPhoneStateDialog.setMessage(Html.fromHtml(body))
                .setTitle(title)
                .setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Once the permission has been prompted before, the user is sent to the
                        // app's system settings page instead of being asked again. The usual
                        // reason is that another request may no longer show the system prompt.
                        if (PermissionUtils.wasPermissionPrompted(Manifest.permission.READ_PHONE_STATE, preferences)) {
                            logger.warn("smf: showSettings page for RPS");
                            final Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            final Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } else {
                            // The connected flag is cleared before the permission request is
                            // retried with the token captured when this dialog was built.
                            setConnectedFlag(ValroVoSettings.this,false);

                            handlePermissions2(token);
                        }
                        dialog.cancel();
                    }
                });

        // The cancel button exists only when the config allows it. Otherwise the dialog cannot be
        // dismissed with back or an outside tap, and OK is the only way out.
        if(MoboConfigInstance.get().getGlobal().getSwfUiConfig().isReadPhoneStatePromptCancellable()) {
            readPhoneStateDialog.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    logger.warn("user cancel RPS request dialog");
                    // onResume is called directly so the screen state is evaluated again after the
                    // user declines.
                    ValroVoSettings.this.onResume();
                }
            });
        } else {
            readPhoneStateDialog.setCancelable(false);
        }


        // Building the dialog is allowed off the UI thread, but showing it is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readPhoneStateDialog.create().show();
            }
        });

        // The prompt time is stored when the dialog is scheduled, not when the user answers it.
        preferences.setLongIfChanged(SettingKey.READ_PHONE_STATE_PERMISSION_PROMPT_MILLS, System.currentTimeMillis());
    }

    public final void updateButtonVisibility() {

        final int setBtnVisibility;

        if (preferences.isInitialized()){
            setBtnVisibility = View.VISIBLE;
        } else {
            setBtnVisibility = View.GONE;
        }
        buyButtonG.setVisibility(setBtnVisibility);
        buyButtonN1.setVisibility(setBtnVisibility);
        buyButtonP1.setVisibility(setBtnVisibility);
        buyButtonQ1.setVisibility(setBtnVisibility);
        buyButtonR1.setVisibility(setBtnVisibility);
        alertsButton.setVisibility(setBtnVisibility);
        buyButtonT1.setVisibility(setBtnVisibility);
        buyButtonU1.setVisibility(setBtnVisibility);
        buyButtonV1.setVisibility(setBtnVisibility);
        buyButtonW1.setVisibility(setBtnVisibility);
        // This overrides the VISIBLE set just above. buyButtonQ1 appears only when the preferences
        // are initialized and featureFlags reports connected.
        final int qVisibility = (featureFlags.isConnected()) ? setBtnVisibility : View.GONE;
        buyButtonQ1.setVisibility(qVisibility);
        buyButtonX1.setVisibility(setBtnVisibility);
        cancelButtonA.setVisibility(setBtnVisibility);
        buyButtonZ1.setVisibility(setBtnVisibility);
        buyButtonF.setVisibility(setBtnVisibility);
        backButton.setVisibility(setBtnVisibility);
        addLicenseToResubscribeButton.setVisibility(setBtnVisibility);
        buyButtonD.setVisibility(setBtnVisibility);
        buyButtonE.setVisibility(setBtnVisibility);
        buyButtonH.setVisibility(setBtnVisibility);
        buyButtonI.setVisibility(setBtnVisibility);
        buyButtonJ.setVisibility(setBtnVisibility);
        buyButtonK.setVisibility(setBtnVisibility);
        aboutButton.setVisibility(setBtnVisibility);
        activateAllLicensesButton.setVisibility(setBtnVisibility);
        buyButtonN.setVisibility(setBtnVisibility);
        buyButtonO.setVisibility(setBtnVisibility);
        buyButtonP.setVisibility(setBtnVisibility);
        buyButtonQ.setVisibility(setBtnVisibility);
        buyButtonR.setVisibility(setBtnVisibility);
        buyButtonS.setVisibility(setBtnVisibility);
        buyButtonT.setVisibility(setBtnVisibility);
        buyButtonU.setVisibility(setBtnVisibility);
        buyButtonV.setVisibility(setBtnVisibility);
        buyButtonO1.setVisibility(setBtnVisibility);
        blockButton.setVisibility(setBtnVisibility);
        buyButtonW.setVisibility(setBtnVisibility);
        autoSecureButton.setVisibility(setBtnVisibility);
        buyButtonY.setVisibility(setBtnVisibility);

        // The rating prompt path runs only when the buttons were made visible, which means only
        // once the preferences are initialized.
        maybeShowRatingPrompt(setBtnVisibility == View.VISIBLE);

        // The dev-options key overrides the shared visibility, so blockButton is shown even when
        // the preferences are not initialized.
        if (preferences.hasKey(SettingKey.ENABLE_CLIENT_DEV_OPTIONS)){
            blockButton.setVisibility(View.VISIBLE);
        }
    }

    public List<License>loadLicensesFromDB2(){
        logger.debug("loadLicensesFromDB()");
        final long startMs = System.currentTimeMillis();
        List<License> licenses = null;
        try {
            licenses = licenseManager.getLicensesFromDatabase();

            // The preferred product is looked up only when the database returned at least one
            // license. Otherwise product keeps its earlier value.
            if (licenses != null && licenses.size() > 0) {
                ProductLookup productLookup = new ProductLookup(licenseManager.getCachedProducts());
                product = productLookup.findPreferredProduct();
            }
        } catch(Exception ex){
            logger.warn("could not retrieve licenses from db ", ex);
        }
        logger.debug("loadLicensesFromDB elapsedTime(ms)={}", (System.currentTimeMillis() - startMs));
        return licenses;
    }

    public final void setupFeatureSwitches(){

        {
            Switch s;
            final View bondFeatureLayout = detailsPanel.findViewById(ViewIds.bond_feature_switch_layout);
            if ((LicenseUtils.isFeatureEnabled(preferences, Feature.BOND))) {
                bondFeatureLayout.setVisibility(View.VISIBLE);
                s = detailsPanel.findViewById(ViewIds.bond_feature_switch);
                bondSwitch = s;
                applySwitchColors(s);

                // The listener is detached before setChecked so that restoring the stored state
                // does not fire onCheckedChanged and open the disable dialog; it is attached again
                // only after the switch shows the saved value.
                s.setOnCheckedChangeListener(null);
                s.setChecked(bondOptimizePrefs.isBondActive());

                s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    private void applyBondChange(Boolean isChecked) {
                        bondOptimizePrefs.setBondEnabledWithFilter(isChecked, null);
                        refreshFeatureState(ValroVoSettings.this);
                    }

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        showDisableDialog(ValroVoSettings.this, ValroVoSettings.getBondSwitch(ValroVoSettings.this),
                                this,
                                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.disableBondDialogTitle.name()),
                                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.disableBondDialogText.name()),
                                isChecked, (SimpleCallbackAPI<Boolean>) (Boolean isNowChecked) -> applyBondChange(isNowChecked));
                    }
                });
            } else {
                bondFeatureLayout.setVisibility(View.GONE);
            }
        }
        {
            final View optimizeFeatureLayout = detailsPanel.findViewById(ViewIds.optimize_feature_switch_layout);
            if ((LicenseUtils.isFeatureEnabled(preferences, Feature.OPTIMIZE))) {
                optimizeFeatureLayout.setVisibility(View.VISIBLE);
                autoSwitch = detailsPanel.findViewById(ViewIds.optimize_feature_switch);
                applySwitchColors(autoSwitch);
                // The listener is cleared first for the same reason as the bond switch, so that
                // loading the saved optimize state is not treated as a user toggle.
                autoSwitch.setOnCheckedChangeListener(null);
                boolean oc = bondOptimizePrefs.isOptimizeActive();
                autoSwitch.setChecked(oc);
                autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    private void applyOptimizeChange(Boolean isChecked) {
                        bondOptimizePrefs.setOptimizeEnabled(isChecked);
                        refreshFeatureState(ValroVoSettings.this);
                    }

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        showDisableDialog(ValroVoSettings.this, ValroVoSettings.getOptimizeSwitch(ValroVoSettings.this),
                                this,
                                getString(StringResources.optimize_feature_disable_title), getString(StringResources.optimize_feature_disable_body),
                                isChecked, (SimpleCallbackAPI<Boolean>) (Boolean isNowChecked) -> applyOptimizeChange(isNowChecked));
                    }
                });
            } else {
                optimizeFeatureLayout.setVisibility(View.GONE);
            }
        }
    }

    public void recordLicenseCheckTime() {
        // This writes the ZERO_TIME default rather than the current time, so the stored check time
        // is reset instead of stamped.
        preferences.setLongIfChanged(SettingKey.LAST_LICENSE_CHECK_TIME, SettingsProvider.ZERO_TIME.getTimeMillis());
    }

    public final List<License> loadLicensesFromServer2() {
        logger.debug("loadLicensesFromServer()");

        List<License> licenses = null;
        try {
            final Runnable doHandlePermissions = new Runnable() {
                @Override
                public void run() {
                    final String permToken = PermissionsHelper.getPermissionToken();
                    logger.warn("doHandlePermissions: {}", permToken);
                    ValroVoSettings.this.handlePermissions(permToken);
                }
            };

            logger.warn("Smf upgrade: swfsettings getlic from server");
            // The permission runnable is handed to the license manager, which may run it during
            // the server call. The cast requires activity to implement ServiceValidationListener.
            licenses = licenseManager.getLicensesFromServer(doHandlePermissions, true, (ServiceValidationListener) ValroVoSettings.this.activity);

            // Unlike the database path, the product is refreshed whenever cached products exist,
            // even if the server returned no licenses.
            if (licenseManager.getCachedProducts() != null) {
                ProductLookup productLookup = new ProductLookup(licenseManager.getCachedProducts());
                product = productLookup.findPreferredProduct();
            }
        } catch (Exception ex) {
            // Errors are logged through logLicenseError and null is returned, so the loader emits
            // nothing for the server step.
            logLicenseError(ex);
        }
        return licenses;
    }

    public void updateLicensesVisibility(boolean visibile) {
        logger.warn("updateLicensesVisibility: {}", visibile);
        final View reportSpinnerParent = findViewById(ViewIds.protection_report_spinner_parent);
        final View reportParent = findViewById(ViewIds.protection_report_parent);
        final View sessionStatsLayout = findViewById(ViewIds.wifi_session_stats);
        final View licensesLayout = findViewById(ViewIds.license_list);
        final View wifiDescriptionNoSub = findViewById(ViewIds.wifi_description_nosub);
        final View wifiDescriptionMoreInfo = findViewById(ViewIds.wifi_description_moreinfo);

        // The two description views are optional in the layout and are null-checked. The other
        // views are required and are dereferenced directly.
        if (visibile) {
            if (wifiDescriptionNoSub != null) wifiDescriptionNoSub.setVisibility(View.GONE);
            if (wifiDescriptionMoreInfo != null)  wifiDescriptionMoreInfo.setVisibility(View.VISIBLE);
            reportSpinnerParent.setVisibility(View.VISIBLE);
            reportParent.setVisibility(View.VISIBLE);
            licenseLayout.setVisibility(View.VISIBLE);
            sessionStatsLayout.setVisibility(View.GONE);
            licensesLayout.setVisibility(View.GONE);
        } else {
            if (wifiDescriptionNoSub != null) wifiDescriptionNoSub.setVisibility(View.VISIBLE);
            // The more-info text is hidden only without an active subscription. With one, it keeps
            // whatever visibility it had before.
            if (wifiDescriptionMoreInfo != null && !hasActiveSubscription()) wifiDescriptionMoreInfo.setVisibility(View.GONE);
            reportSpinnerParent.setVisibility(View.GONE);
            reportParent.setVisibility(View.GONE);
            licenseLayout.setVisibility(View.GONE);
            sessionStatsLayout.setVisibility(View.VISIBLE);
            licensesLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPurchaseFinished2(BillingResponse responseCode, List<License> licenses) {
        logger.warn("onPurchaseFinished() - response={} licenses size: {}", responseCode.name(), (licenses != null) ? licenses.size() : 0);
        purchaseInProgress = false;
        SimpleDialogConfig config = null;
        resetBusyState();

        String message = responseCode.getMessage();

        // An already-owned item is handled like a fresh purchase: protection is enabled, the
        // success dialog is shown and the licenses are processed.
        if (responseCode == BillingResponse.BILLING_RESPONSE_RESULT_OK || responseCode == BillingResponse.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            getActivityContext();
            ServiceManager.enableOnLicenseChange(preferences, this, protectionService);
            logger.warn("onPurchaseFinished() -response: {}", responseCode.name());
            agentSettings.configure(agentSettings.getVersion(), clientInfoProvider.getNetworkInfo().getNetworkName(), true);

            if (licenses != null) {
                for (License license : licenses) {
                    // The free-trial flag is set only by subscription licenses with a positive
                    // trial period. It is never cleared here, so a later purchase without a trial
                    // leaves it true.
                    if (license.getLicenseType() == LicenseType.SUBSCRIPTION) {
                        if (license.getTrialPeriodMs() > 0) {
                            preferences.setBooleanValue(SettingKey.HAS_USED_FREE_TRIAL, true);
                        }
                    }
                }
            }

            String dialogText = getResources().getString(StringResources.secure_wifi_protection);
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The SSID is appended only on a connected, unmetered Wi-Fi network. In every other
            // case the generic purchase-successful text replaces the whole message.
            if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType() && networkInfo.isConnected()
                    && !clientInfoProvider.getNetworkInfo().isMetered()) {
                WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                dialogText += info.getSSID();
            } else {
                dialogText = getResources().getString(StringResources.purchase_successful);
            }

            bondOptimizePrefs.setSecureEnabled(true);

            // A non-blank message from the billing response takes precedence over the local text.
            // It is shown later as a config dialog on the UI thread instead of through
            // showMessageDialog.
            if (StringUtils.isBlank(message)) {
                showMessageDialog(dialogText);
            } else {
                config = createDialogConfig(message, getString(StringResources.ok));
            }

            preferences.setBooleanValue(SettingKey.WIFI_PRIVACY, true);

            // With finishOnPurchase set, the activity closes and the returned licenses are not
            // passed to handleLicenses.
            if (finishOnPurchase) {
                finish();
            } else {
                handleLicenses(licenses);
            }
        } else if (responseCode == BillingResponse.BILLING_RESPONSE_RESULT_USER_CANCELED) {
            final String eventFrom = "ValroVoSettings";
            final String eventTo = "09 \u2013 Boku payment panel \u2013 user cancelled";
            final String msg = null;
            final long startTime = -1L;
            analytics.onUnableToValidate(eventFrom, eventTo, msg, startTime);
            // A user cancel only reports the analytics event and returns early, so no dialog is
            // shown. The busy state was already reset above.
            return;
        } else if (responseCode == BillingResponse.BILLING_RESPONSE_RESULT_NO_FUNDS) {
            logger.error("error with purchase, no funds");
            if (StringUtils.isBlank(message)) {
                showMessageDialog(getResources().getString(StringResources.insufficient_funds_message));
            } else {
                config = createDialogConfig(message, getString(StringResources.ok));
            }
        } else {
            logger.error("error with purchase");

            if (StringUtils.isBlank(message)) {
                showMessageDialog(getResources().getString(StringResources.error_toast_message));
            } else {
                config = createDialogConfig(message, getString(StringResources.ok));
            }
        }

        // Only the branches that received a non-blank billing message reach this point with a
        // config.
        if (config != null) {
            // A final copy is needed because the anonymous Runnable can capture only effectively
            // final locals.
            final SimpleDialogConfig _config = config;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConfigDialog(_config);
                }
            });
        }
    }

    public void showAlertDialog(AlertDialog.Builder debugBuilder) {
        // If the activity is finishing, the dialog is refused, because showing a window for a
        // finishing activity can fail. The assert flags it in checked builds.
        if (isFinishing()) {
            Asserts.assertWithMessage(false, "Can't launch dialog due to main activity no longer available");
            logger.error("UI finishing: can't configureAndShowAlertDialog");
            return;
        }

        final AlertDialog dialog = debugBuilder.create();

        // Links inside the message become clickable. Before show() the message view may not exist
        // yet, so a null is tolerated.
        TextView view = (TextView) dialog.findViewById(android.R.id.message);
        if (view != null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }

        final String textColorHex = brandingConfig2.getAlertDialogButtonTextColorHex();
        if (!StringUtils.isBlank(textColorHex)) {
            // Button colours are applied in onShow because the dialog buttons exist only after the
            // dialog is shown. A blank hex keeps the theme colours.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(textColorHex));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(textColorHex));
                }
            });
        }

        dialog.show();
    }

   public final void confirmAutoSecureDisable() {
       // Turning the switch off only asks for confirmation. The preference is changed on OK, and
       // Cancel re-checks the switch so the UI matches the stored value.
       if(!autoSecureOptionsSwitch.isChecked()){
           String title = getResources().getString(StringResources.auto_secure_disable_title);
           String message = getResources().getString(StringResources.auto_secure_disable_description);
           String ok = getResources().getString(StringResources.auto_secure_disable_ok);
           String cancel = getResources().getString(StringResources.auto_secure_disable_cancel);

           final AlertDialog.Builder settingsDialog = new AlertDialog.Builder(this);
           settingsDialog.setMessage(message).setTitle(title)
                   .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                           getAutoSecureSwitch(ValroVoSettings.this).setChecked(false);
                           autoSecurePrefs.setAutoProtection(false);
                           refreshFeatureState(ValroVoSettings.this);
                       }
                   })
                   .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                           getAutoSecureSwitch(ValroVoSettings.this).setChecked(true);
                       }
                   });

           logger.warn("show disable auto secure dialog");
           showAlertDialog(settingsDialog);
       } else {
           // Turning the switch on applies at once without a dialog.
           autoSecureOptionsSwitch.setChecked(true);
           autoSecurePrefs.setAutoProtection(true);
           enableAutoSecure();
       }
    }

    public final void setStatsPeriod(final HistoryRange range) {
        // Selecting the current range again does nothing. Any other range cancels the running task
        // and starts a new one, because a task cannot be executed twice.
        if (this.historyRange != range) {
            this.historyRange = range;
            licenseLoadTask.cancel(true);
            this.licenseLoadTask = null;
            // The all-time flag becomes getAllData. The parent is always given false for its other
            // flag.
            this.licenseLoadTask = new LicenseLoadTask(this, logger, preferences, daoRegistry, storeManager, connectionRepository, isAllTimeRange(), cacheManager);
            licenseLoadTask.execute();
        }
    }

    public final void maybeShowRatingPrompt(final boolean buttonsVisible) {
        if (buttonsVisible) {
            if (FeatureManager.isBondEnabled(preferences)) {
                licenseRefresher.notifyListeners(this);
            }
        }
    }

    public final void saveAutoUpdateSetting() {
        preferences.setBooleanValue(SettingKey.AUTOUPDATE_ENABLED, this.autoUpdateOptionsSwitch.isChecked());
    }

    public final void updateConnectionStats(final boolean includeExpired) {

        final TextView connectionView = (TextView) ValroVoSettings.this.findViewById(ViewIds.secure_wifi_settings_number_of_connections_text);

        // The session summary is always labelled with the last 30 days text, whatever historyRange
        // is set to.
        connectionView.setText(String.format("%s %s", UIHelper.getWifiSessionsSummary(preferences), getString(StringResources.in_last_30_days)));



        // Index 0 shows protected sessions. Any other index shows accelerated sessions.
        if (this.selectedIndex == 0) {
            connectionsText.setText(UIHelper.getProtectedWifiSessions(includeExpired));
        } else {
            connectionsText.setText(UIHelper.getTotalWifiSessionsAccelerated(includeExpired));
        }
        ValroVoSettings.this.refreshStats();
    }

    public final void createLicenseLoaderObservable() {
        // The loader is built only once. Later calls keep the existing instance even if
        // shouldLoadFromServer or lastActivityTransition have changed since.
        if (licenseLoader == null){
            logger.warn("createLicenseLoaderObservable - lastActivityTransition={} shouldLoadFromServer: {}", lastActivityTransition, shouldLoadFromServer);
            licenseLoader = g.b.c_2.c(new g.b.e_2<List<License>>() {
                @Override
                public void a(final g.b.d_2<List<License>> emitter)  throws Exception{
                    try {
                        // The billing client is created lazily on the loader's thread, because
                        // loadLicensesFromDB2 and the server load both dereference licenseManager.
                        if (licenseManager == null) {
                            licenseManager = createBillingClient();
                        }
                        logger.warn("loading from db");
                        List<License> licenses = loadLicensesFromDB2();

                        if (licenses != null) {
                            logger.warn("licenses from db: {}", licenses.size());
                            // Database licenses are emitted before any server call, so subscribers
                            // can see the stored list first and may get a second list from the
                            // server. A null result emits nothing, but the server branch still
                            // runs.
                            emitter.c(licenses);
                        }

                        // The server is contacted only when the database gave no licenses, gave an
                        // empty list, or shouldLoadFromServer is set. Otherwise the database
                        // result already emitted is the only one.
                        if (licenses != null && !licenses.isEmpty() && !shouldLoadFromServer) {
                            logger.warn("licenseLoaderObservable - lastActivityTransition={} do not load from server", ValroVoSettings.getLastActivityTransition(ValroVoSettings.this));
                        } else {
                            logger.warn("smf: licenseLoaderObservable - lastActivityTransition={}, loading from server", ValroVoSettings.getLastActivityTransition(ValroVoSettings.this));
                            List<License> serverLicenses = ValroVoSettings.fetchLicensesFromServer(ValroVoSettings.this);
                            if (serverLicenses != null) {
                                logger.warn("licenseLoaderObservable - licenses from server: {}", serverLicenses.size());
                                emitter.c(serverLicenses);
                            }
                        }
                        logger.debug("licenseLoaderObservable - e.onComplete()");
                        // Completion is signalled only after both possible emissions. Any
                        // exception in either load is passed to the emitter as an error instead of
                        // being thrown from the callback.
                        emitter.a();
                    }catch (Exception ex){
                        emitter.b(ex);
                    }
                }
            });

        }
    }


}
