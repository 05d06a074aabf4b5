/*
 * Drives the Android side of a setup wizard whose step list, current step index and settings store
 * come from BillingWizardBase. It answers whether each step's condition holds (permissions, VPN,
 * Wi-Fi, cellular opt-in) and starts the matching prompt. Prompts that leave the app (the VPN
 * activity and the Wi-Fi settings screen) keep their callback in a field. The result returns later
 * through onSharedPreferenceChanged or onWifiActivated. Each of these first checks that the
 * current step still has the matching action, then records it in SETUP_WIZARD_STEPS_COMPLETED and
 * advances. registerBus and unregisterBus attach and detach the PreferenceChangeBridge built
 * around this controller.
 */
package app.cache.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.velledex.cacheengine.vpn.VpnPromptActivity;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.SetupStepConfig;
import com.velledex.common.config.SetupStepPermissionsConfig;
import com.velledex.common.config.SetupWizardConfig;
import com.velledex.manager.EventBus;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.exceptions.OtherVpnRunningException;
import com.velledex.utilities.logging.MoboLogger;

import app.foreground.NetworkHelper;
import app.settings.Asserts;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;
import app.permission.HandlerProvider;
import app.permission.PermissionUtils;
import app.inject.PreferenceChangeBridge;
import app.billing2.SetupWizard;
import app.billing.core.BillingWizardBase;
import app.billing.core.ProductManagerProvider;
import app.account.lookup.VpnController;
import app.cache.store3.ResourceStore;
import app.billing.product.ConnectivityListener;
import app.codec.JsonParser;
import agent.console.MmcClient;
import app.api.ConfigSource;
import app.api.ReportingPreferences;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.inject.FeatureManager;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;

public class SetupWizardController extends BillingWizardBase implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SetupWizardController.class.getSimpleName());
    /**
     * Assigned in promptVpn and read in onVpnPermissionResult, which logs instead of calling it
     * while it is null.
     */
    public SimpleCallbackAPI<Boolean> vpnResultHandler;
    /**
     * Assigned in promptWifi only when it falls back to the settings screen; onWifiActivated
     * reports to it and logs an error if it is null.
     */
    public SimpleCallbackAPI<Boolean> wifiResultHandler;
    public Context context;
    public final EventBus eventBus;

    public final ProtectionService stepTracker;
    public PreferenceChangeBridge busListener;
    public final FeatureManager optimizeManager;

    public SetupWizardController(SetupWizardConfig wizardConfig,
                                 Context context,
                                 SettingsStore2 store,
                                 EventBus bus,
                                 ProtectionService tracker,
                                 FeatureManager opsManager,
                                 VpnController vpnController,
                                 ResourceStore fileCache,
                                 ConfigSource configSource,
                                 ReportingPreferences prefs,
                                 ConnectivityListener connectivityListener,
                                 ProductManagerProvider productManager,
                                 HandlerProvider prHandlerProvider,
                                 MmcClient mmcClient,
                                 JsonParser jsonParser,
                                 VpnBase vpnBase) {
        super(wizardConfig,
                store,
                fileCache,
                vpnController,
                configSource,
                prefs,
                connectivityListener,
                productManager,
                mmcClient,
                jsonParser,
                vpnBase);
        this.context = context;
        this.eventBus = bus;
        this.stepTracker = tracker;
        // The bridge wraps this controller, and bus events reach it once registerBus has been
        // called.
        this.busListener = new PreferenceChangeBridge(this);
        optimizeManager=opsManager;
    }




    @Override
    public boolean isCellularOptimized() {
        return store.getBooleanValue(SettingKey.OPTIMIZE_OPTED_IN);
    }

    @Override
    public boolean isPermissionStepComplete(String key) {
        // A step already recorded as complete skips all permission checks.
        if (isStepMarkedComplete(key)) {
            return true;
        }

        // The step is looked up in the global setup wizard config, not in the wizardConfig given
        // to the constructor.
        final Map<String, SetupStepConfig> steps = MoboConfigInstance.get()
                .getGlobal()
                .getSetupWizardConfig()
                .getSteps();
        final SetupStepConfig stepConfig = steps.get(key);

        final SetupStepPermissionsConfig[] permissionsConfigs = stepConfig.getPermissionsConfigs();
        if (permissionsConfigs == null || permissionsConfigs.length == 0) {
            // A step with no permission configs raises an assertion and is then treated as
            // complete.
            Asserts.assertWithMessage(false, "PermissionsConfig null or empty when checking if permissions step complete");
            return true;
        }

        for (SetupStepPermissionsConfig perm : stepConfig.getPermissionsConfigs()) {
            SetupStepPermissionsConfig.SetupWizardPermissions config = perm.getPermissionAsSetupWizardPermission();
            String androidPermission = null;
            try {
                androidPermission = PermissionUtils.toAndroidPermission(config);
            } catch (NotFoundException nfe) {
                // no Android permission for current permission config, default is true so move on.
                continue;
            }

            boolean hasPermission = hasPermission(config);
            boolean hasPromptedForPermission = !PermissionUtils.hasNeverPromptedForPermission(androidPermission, store);
            boolean isRequiredToProceed = perm.isRequiredToProceed();
            LOG.debug("WIZ:PERM: isPermissionsStepComplete: stepKey={}, hasPermission={}, hasPromptedForPermission={}, isRequiredToProceed={}",
                    key, hasPermission, hasPromptedForPermission, isRequiredToProceed);
            // A missing permission blocks the step unless the user was already prompted and it is
            // optional. For example, denied after a prompt with isRequiredToProceed false is
            // skipped, while never prompted, or required, returns false.
            if (!hasPermission) {
                if (hasPromptedForPermission && !isRequiredToProceed) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        // Reached when each mapped permission is granted or is an optional one the user was
        // already asked for.
        return true;
    }

    @Override
    public boolean isVpnActive() throws OtherVpnRunningException {
        return OpenLanriLixHandler.isVpnReady(context, stepTracker, store);
    }

    @Override
    public boolean isWifiConnected() {
        return NetworkHelper.isWifiEnabled(context);
    }

    @Override
    public boolean isLicenseLoadAllowed() throws NotFoundException {
        // Starts true, so a null or empty requirement list allows loading.
        boolean promptForPermissions = true;
        String[] permissions = SetupWizard.getPurchaseStep()
                .getPurchaseConfig()
                .getRequirePermissions();
        if (permissions != null) {
            for (String item : permissions) {
                try {
                    // Names are upper-cased before valueOf, so matching is case-insensitive. Only
                    // MSISDN changes the result; other known values keep the previous one.
                    switch (SetupStepPermissionsConfig.SetupWizardPermissions.valueOf(item.toUpperCase())) {
                        case MSISDN:
                            promptForPermissions = hasPermission(SetupStepPermissionsConfig.SetupWizardPermissions.MSISDN);
                            break;
                        default:
                            break;
                    }
                } catch (IllegalArgumentException iae) {
                    // An unparseable name raises an assertion and keeps the result reached so far.
                    Asserts.assertFormatted(false, "Permission step failed to parse: {}", item);
                }
                // always check if all permissions granted, otherwise the current perm.
                // would override the previously determined perm.
                if (!promptForPermissions) {
                    break;
                }
            }
        }
        return promptForPermissions;
    }

    @Override
    public void collectUserInfo(SimpleCallbackAPI<Boolean> callback) {}

    @Override
    public void proceedToNextStep() {
        LOG.warn("proceedToNextStep");
        super.proceedToNextStep();
        try {
            // If the step reached is the Wi-Fi prompt, it completes at once when Wi-Fi is on, or
            // when both the target SDK and the device are at Q or later. onWifiActivated calls
            // proceedToNextStep again, so consecutive Wi-Fi steps that are already met pass in one
            // chain. A NotFoundException from the lookup is swallowed.
            if (getCurrentStep().getAction().equals(SetupStepConfig.SetupWizardStepAction.PROMPT_WIFI.name())) {
               if (NetworkHelper.isWifiEnabled(context) || (Platform.getTargetSdkVersion() >= android.os.Build.VERSION_CODES.Q &&
                       Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)) {
                   onWifiActivated();
               }
            }
        } catch (NotFoundException e) {
        }
    }




    /**
     * The Void result carries nothing, so the step completes however the user answered the system
     * dialog.
     */
    private void proceedAfterPermissions(SimpleCallbackAPI<Boolean> callback, Void success) {
        completeStepAndProceed(callback);
    }

    /**
     * The key is stored before proceedToNextStep moves currentStep, so it names the step just
     * finished.
     */
    public final void completeStepAndProceed(SimpleCallbackAPI<Boolean> callback) {
        LOG.warn("completeStepAndProceed");
        // mark the step as complete
        store.setStringIfChanged(SettingKey.SETUP_WIZARD_STEPS_COMPLETED, wizardConfig.getKey(currentStep));
        proceedToNextStep();

        if (callback != null) {
            // The callback is told true after advancing, whatever the step did.
            callback.callback(true);
        }
    }

    @Override
    public void optimizeCellular(SimpleCallbackAPI<Boolean> callback) {
        // If this object listens on the store's preferences, the change reaches
        // onSharedPreferenceChanged, which then applies the optimize config.
        store.setBooleanValue(SettingKey.OPTIMIZE_OPTED_IN, true);
        proceedToNextStep();
        if (callback != null) {
            callback.callback(true);
        }
    }

    public boolean hasPermission(SetupStepPermissionsConfig.SetupWizardPermissions config) {
        try {
            final String androidPermission = PermissionUtils.toAndroidPermission(config);
            final boolean hasPermission = PermissionUtils.hasPermission(context, androidPermission);
            LOG.warn("WIZ:PERM: permission={}, androidPermissiom={}, hasPermission={}", config, androidPermission, hasPermission);
            return hasPermission;
        } catch (NotFoundException nfe) {
            // no Android permission for current permission config, default is true.
        }
        return true;
    }

    @Override
    public void promptVpn(SimpleCallbackAPI<Boolean> callback) {
        // The callback is kept because the answer arrives later, when HASVPN turns true in
        // onSharedPreferenceChanged.
        vpnResultHandler = callback;
        Intent vpnIntent = new Intent(this.context, VpnPromptActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP reuses an
        // instance of the prompt activity already on the back stack.
        vpnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        vpnIntent.putExtra("enable_and_close", true);
        vpnIntent.putExtra("force_check_vpn", true);
        context.startActivity(vpnIntent);
        LOG.warn("promptVpn");
    }

    @Override
    public void promptWifi(SimpleCallbackAPI<Boolean> callback) {
        try {
            // A true return from enableWifi counts as done. The step passes without waiting for a
            // state change, and wifiResultHandler is left unchanged.
            if (NetworkHelper.enableWifi(context, false)) {
                proceedToNextStep();

                if (callback != null) {
                    callback.callback(true);
                }

                return;
            }
        } catch (SecurityException se) {
            // can't toggle WiFi, fall through to the Wi-Fi settings screen.
        }

        //WiFi needs to be enabled, send user to the WiFi system dialog for activating WiFi.
        wifiResultHandler = callback;
        // The settings screen returns no result here; completion comes through onWifiActivated.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        LOG.warn("promptWifi");
    }

    /**
     * Each key is acted on only when its value is true; a false value or any other key is ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
           // HASVPN turning true is what signals that the VPN prompt finished.
           if (key.equalsIgnoreCase(SettingKey.HASVPN.getKey())
                && store.getBooleanValue(SettingKey.HASVPN)) {
            LOG.warn("WIZ: HASVPN: {}", store.getBooleanValue(SettingKey.HASVPN));
            // onVpnPermissionResult checks the current step, so a HASVPN change outside the VPN
            // step only logs here.
            onVpnPermissionResult(true);
        } else if(key.equalsIgnoreCase(SettingKey.OPTIMIZE_OPTED_IN.getKey())&&
                   isCellularOptimized()){
               LOG.warn("WIZ: OPTIMIZE_CELLULAR_OPTED_IN");
               applyOptimizeConfig();
           }
    }

    /**
     * Synchronized so overlapping results cannot record and advance the same VPN step twice.
     */
    public synchronized void onVpnPermissionResult(boolean active) {

        // The bounds check guards getStep. For example, with 4 steps, currentStep 3 passes and
        // currentStep 4 does nothing.
        if (currentStep <= steps.size() - 1 &&
                wizardConfig.getStep(currentStep).getAction()
                        .equals(SetupStepConfig.SetupWizardStepAction.PROMPT_VPN.name())) {
            LOG.warn("WIZ: onHandleVpnStep, isVpnPermissionGranted={}", active);
            store.setStringIfChanged(SettingKey.SETUP_WIZARD_STEPS_COMPLETED, wizardConfig.getKey(currentStep));
            // A refusal (active false) sets SetupWizard.skipPermissions to true; a grant clears
            // it.
            SetupWizard.skipPermissions = !active;
            proceedToNextStep();
            if (vpnResultHandler != null) {
                vpnResultHandler.callback(active);
            } else {
                LOG.warn("WIZ: onHandleVpnStep, vpnResultHandler is null");
            }
        }
    }

    public void applyOptimizeConfig(){
        // The savings level is read from the global optimize config at the moment of the call.
        optimizeManager.setDataSavingsLevel(MoboConfigInstance.get()
                .getGlobal()
                .getOptimizeConfig()
                .getLevel());
        optimizeManager.setOptimizeEnabled(true);
        store.setMmcApprovedDetailedStats(Boolean.TRUE);
    }

    public void onWifiActivated() {
        // onWifiStateChanged is an empty hook here and runs before the step check, even when the
        // step does not match.
        onWifiStateChanged(true);
        // Unlike the VPN path, this also rejects a null action before comparing.
        if (currentStep <= steps.size() - 1 &&
                wizardConfig.getStep(currentStep).getAction() != null &&
                wizardConfig.getStep(currentStep).getAction()
                        .equals(SetupStepConfig.SetupWizardStepAction.PROMPT_WIFI
                                .name())) {

            LOG.warn("WIZ: setupWizard user activated WiFi");

            store.setStringIfChanged(SettingKey.SETUP_WIZARD_STEPS_COMPLETED, wizardConfig.getKey(currentStep));
            store.setBooleanValue(SettingKey.SETUP_WIFI_STATE_IGNORED, true);
            proceedToNextStep();

            if (wifiResultHandler != null) {
                wifiResultHandler.callback(true);
            } else {
                LOG.error("WifiResultHandler is null");
            }
        }
    }

    public void onWifiStateChanged(boolean wifiActive) {

    }

    /**
     * Without this call the bridge receives no bus events; unregisterBus undoes it.
     */
    public void registerBus() {
        eventBus.register(busListener);
    }

    public void unregisterBus() {
        eventBus.unregister(busListener);
    }

    @Override
    public void requestPermission(SimpleCallbackAPI<Boolean> callback, SetupStepConfig stepConfig) {
        LOG.warn("request permission");
        SetupStepPermissionsConfig[] permissionsConfigs = stepConfig.getPermissionsConfigs();
        if (permissionsConfigs == null || permissionsConfigs.length == 0) {
            // not checking android permission, always move on.
            completeStepAndProceed(callback);
            return;
        }
        // Only permissions not yet granted are requested; configs with no Android mapping are
        // skipped.
        ArrayList<String> androidPermissions = new ArrayList<>();
        for (SetupStepPermissionsConfig permissionsConfig : permissionsConfigs) {
            try {
                SetupStepPermissionsConfig.SetupWizardPermissions perm = permissionsConfig.getPermissionAsSetupWizardPermission();
                String androidPermission = PermissionUtils.toAndroidPermission(perm);
                if (!PermissionUtils.hasPermission(context, androidPermission)) {
                    androidPermissions.add(androidPermission);
                }
            } catch (NotFoundException nfe) {

            }
        }
        // The step advances only when PermissionUtils invokes this callback, whatever the user
        // chose.
        PermissionUtils.requestPermissions(androidPermissions, context, store, result -> proceedAfterPermissions(callback, result));
    }
}
