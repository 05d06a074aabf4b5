/*
 * Receives the cache engine's broadcasts and lifecycle events for the VPN build and turns them
 * into settings writes, activity launches and calls on the protection service. onReceive injects
 * dependencies, then dispatches on the action and the integer command extra, handing unmatched
 * intents and commands 118 and 119 to the superclass. Boot and package-upgrade handlers reset or
 * migrate stored flags and call startVpnService, which sets HASVPN true and sends CMD_START when
 * the permission helper returns no intent, or sets HASVPN false otherwise. The setup helpers open
 * the launcher intent when the stored wizard or opt-in state asks for it.
 */
package com.velledex.cacheengine.vpn;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Constants;
import com.velledex.utilities.exceptions.OtherVpnRunningException;

import app.foreground.UiHelper;
import app.settings.StateHandler;
import app.settings.Preference2;
import app.settings.SettingKey;
import app.billing2.SetupWizard;
import app.settings.SettingsProvider;
import app.settings.TrialManager2;
import app.inject.MelvinorContextHolder;
import app.vpn.control.ProxyMarker;
import app.vpn.control.ServiceMarker;
import app.cache.vpn.VpnPermissionHelper;
import app.activation.NewFeatureIntro;
import app.api.ProblemReportHost;
import app.api.ProblemReports;
import app.codec.JsonParserImpl;
import app.settings.TaskScheduler;
import app.vpn.control.ProblemReporterSubmitter;
import app.api.AgentSettings;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class VpnServiceManager extends ServiceManager {
    @Inject
    public ProxyMarker devicePlatform;

    @Inject
    public ServiceMarker activationHandler;

    @Inject
    public AgentSettings ssidPreferences;

    @Inject
    public ProblemReportHost prHelper;

    @Inject
    public ProblemReporterSubmitter reportSubmitter;

    @Inject
    public TrialManager2 trialUtils;
    
    @Inject
    public StateHandler upgradeReminderScheduler;

    /**
     * Reads ACTIVATE_SECURE_WIFI_PURCHASING; checkProxyForwarding is skipped unless it is true.
     */
    public boolean isValroVoPurchasingEnabled() {
        return this.moboSharedPrefs.getBooleanValue(SettingKey.ACTIVATE_SECURE_WIFI_PURCHASING);
    }

    public void launchOptInWizardIfNeeded(final Context context) {
        // Launches only when both hold: the user has not opted in, and the global setup-wizard
        // config marks opt-in as required.
        if (!this.moboSharedPrefs.getBooleanValue(SettingKey.OPTIMIZE_OPTED_IN) && MoboConfigInstance.get().getGlobal().getSetupWizardConfig().isOptInRequired()) {
            logger.warn("Launching wizard to opt-in");
            launchSetupWizard(context);
        }
    }

    public void launchSetupIfNeeded(final Context context) {
        // Either a pending prerequisite phase or an unfinished wizard is enough to launch it.
        if (SetupWizard.needsPrereqPhase(moboSharedPrefs) || !SetupWizard.isWizardCompletedInStore(moboSharedPrefs)) {
            launchSetupWizard(context);
        } 
    }

    /** Starts the launcher intent, if there is one. */
    public void launchSetupWizard(final Context context) {
        final Intent intent = UiHelper.getLauncherIntent(context);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Opens the broadcast class in a fresh task with enable_and_close set to true; startVpnService
     * uses this on releases before Lollipop.
     */
    public void launchEnableAndClose(final Context context) {
        Intent intent = new Intent(context, clientContext.getBroadcastClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("enable_and_close", true);
        context.startActivity(intent);
    }

    public final void handleEnableNotification(final Intent intent, final Context context) {
        // Writes ENABLED only when it is not already true; the app is opened either way.
        if (!this.moboSharedPrefs.getBooleanValue(SettingKey.ENABLED)) {
            this.moboSharedPrefs.setBooleanValue(SettingKey.ENABLED, true);
        }

        final Intent appOpenIntent = new Intent(context, clientContext.getBroadcastClass());
        appOpenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(appOpenIntent);
    }

    public void startVpnService(final Context context, final boolean isBoot) {
        // Before Lollipop no permission check runs here; the enable-and-close activity is launched
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            launchEnableAndClose(context);
        } else {
            Intent preparationIntent = null;
            try {
                preparationIntent = VpnPermissionHelper.requestVpnPermission(context, this.serviceManagerState.getNetworkTrafficRedirectingState(), false, isBoot, this.moboSharedPrefs);
            } catch (OtherVpnRunningException ovre) {
                logger.error("startVpnServiceOrActivity() error called BaseVpnCacheService.prepareVpn()", ovre);
            }
            // A null preparation intent sets HASVPN true and sends CMD_START; a non-null one sets
            // HASVPN false and nothing is started here.
            if (preparationIntent == null) {
                logger.debug("startVpnServiceOrActivity() HASVPN true");
                this.moboSharedPrefs.setBooleanValue(SettingKey.HASVPN, true);
                sendCommand(context, CMD_START);
            } else {
                logger.warn("startVpnServiceOrActivity() Setting HASVPN to false");
                this.moboSharedPrefs.setBooleanValue(SettingKey.HASVPN, false);
            }
        }
    }
    
    @Override
    public void checkMultiUserOnBoot(Context context) {
        // Multi-user boot skips onDeviceBoot's flag reset and goes straight to reenableAndStart.
        reenableAndStart(context);
    }

    
    /** Called when the device is powered up */
    @Override
    public void onDeviceBoot(final Context context) {
        super.onDeviceBoot(context);

        // reset the whitelist shown flag on boot
        final Map<SettingKey, Preference2> moboSharedPrefs = new HashMap<SettingKey, Preference2>();
        final Preference2 prefClearedWhitelistOnBoot = new Preference2(false);
        moboSharedPrefs.put(SettingKey.WHITELIST_SHOWN, prefClearedWhitelistOnBoot);

        // clear the VPN flag on boot
        final Preference2 prefClearedVPN = new Preference2(false);
        moboSharedPrefs.put(SettingKey.HASVPN, prefClearedVPN);
        this.moboSharedPrefs.applyBatch(moboSharedPrefs);

        // Restarts only when both ENABLE_ON_REBOOT and ENABLED are true, passing isBoot = true on
        // to the permission helper.
        if (this.moboSharedPrefs.getBooleanValue(SettingKey.ENABLE_ON_REBOOT) && this.moboSharedPrefs.getBooleanValue(SettingKey.ENABLED)) {
            this.startVpnService(context, true);
        }
    }

    
    /** Called when the APK is upgraded. */
    @Override
    public void onPackageUpgraded(final Context context) {
        logger.warn("onUpgrade");
        super.onPackageUpgraded(context);

        // Do not show EULA on upgrade
        this.moboSharedPrefs.setBooleanValue(SettingKey.EULA_NAVIGATED, true);

        // Moves a newer verify date into LAST_LICENSE_CHECK_TIME and resets the verify date to
        // ZERO_TIME: verify 5000 and last check 3000 give last check 5000 and verify ZERO_TIME,
        // while verify 2000 and last 3000 change nothing. The copy must come before the reset, or
        // ZERO_TIME would be copied.
        if (this.moboSharedPrefs.getLongValue(SettingKey.SERVICE_PLAN_VERIFY_DATE) > this.moboSharedPrefs.getLongValue(SettingKey.LAST_LICENSE_CHECK_TIME)) {
            this.moboSharedPrefs.setLongIfChanged(SettingKey.LAST_LICENSE_CHECK_TIME, this.moboSharedPrefs.getLongValue(SettingKey.SERVICE_PLAN_VERIFY_DATE));
            this.moboSharedPrefs.setLongIfChanged(SettingKey.SERVICE_PLAN_VERIFY_DATE, SettingsProvider.ZERO_TIME.toMillis());
        }

        // Restarts the VPN after upgrade when ENABLED is true, before any setup or opt-in wizard
        // is launched.
        if (this.moboSharedPrefs.getBooleanValue(SettingKey.ENABLED)) {
            this.startVpnService(context, false);
        }

        // set the whitelist upgrade flag
        this.moboSharedPrefs.setBooleanValue(SettingKey.UPGRADE_TO_BLACKLIST, true);

        this.launchSetupIfNeeded(context);

        this.launchOptInWizardIfNeeded(context);

        this.trialUtils.onAppUpgraded();

        NewFeatureIntro.fixOptimizationLevel(this.moboSharedPrefs, featureManager);
        
        // A ParseException from introduceNewFeatures skips onFeaturesIntroduced; it is logged and
        // the method returns normally.
        try {
            NewFeatureIntro.introduceNewFeatures(moboSharedPrefs);
            upgradeReminderScheduler.onFeaturesIntroduced();
        } catch (ParseException e) {
            logger.error("Unable to parse version to introduce features");
        }

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Injection runs on every broadcast, before any branch reads the injected fields.
        MelvinorContextHolder.INSTANCE.requireContext(context.getApplicationContext()).inject(this);
        // A missing command extra yields 500, which matches no command branch, so such
        // ACTION_COMMAND intents reach the superclass.
        final int cmd = intent.getIntExtra("com.velledex.cacheengine.command", 500);

        if (intent.getAction().equals("com.velledex.cacheengine.START_DISABLED_MELVINOR_NOTIFICATION")) {
            this.handleEnableNotification(intent, context);

        } else if (intent.getAction().equals("com.velledex.cacheengine.CANCEL_MOBO_HEADSUP_NOTIFICATION")) {
            // The open Wi-Fi prompt's buttons (and the heads-up cancel): handled by the protection service.
            serviceManagerState.notifyChange(intent);
        } else if (intent.getAction().equals("com.velledex.cacheengine.ACTION_COMMAND") && cmd == 118) {
            super.onReceive(context, intent);
            // the service records the portal (the checker then reports its end as 119) and posts
            // the event
            serviceManagerState.onEnableChanged(true);
        } else if (intent.getAction().equals("com.velledex.cacheengine.ACTION_COMMAND") && cmd == 119) {
            super.onReceive(context, intent);
            serviceManagerState.onEnableChanged(false);
        } else if (intent.getAction().equals("com.velledex.cacheengine.ACTION_COMMAND") && cmd == 512
                && intent.hasExtra("com.velledex.cacheengine.string")) {
            // the support screen's report, handed to the service while traffic is redirected
            final ProblemReports.ProblemReportData report = new JsonParserImpl().parseInto(
                    intent.getStringExtra("com.velledex.cacheengine.string"), ProblemReports.ProblemReportData.class);
            // Branch order matters: 512 with the string extra is parsed as a JSON problem report
            // and sent through TaskScheduler.INSTANCE.execute, while 512 without it falls through
            // to the captive-portal branch below.
            TaskScheduler.INSTANCE.execute(() -> ProblemReports.sendReport(report, null, reportSubmitter, moboSharedPrefs,
                    null, null, true, null));
        } else if (intent.getAction().equals("com.velledex.cacheengine.ACTION_COMMAND") && (cmd == 512 || cmd == 513)) {
            // the captive-portal choice (dialog or notification): use this Wi-Fi while captive, or not
            pathManager.setDebug(cmd == 512);
        } else if (intent.getAction().equals("com.velledex.cacheengine.ACTION_COMMAND") && cmd == 120) {
            // Commands 120 and 121 switch the protection service's foreground flag on and off.
            serviceManagerState.setForegroundService(true);
        } else if (intent.getAction().equals("com.velledex.cacheengine.ACTION_COMMAND") && cmd == 127) {
            // Command 127 (private or safe DNS changed) restarts the service with its settings changed.
            serviceManagerState.onStateFlagsChanged(true, true);
        }else if (intent.getAction().equals("com.velledex.cacheengine.ACTION_COMMAND") && cmd == 121) {
            serviceManagerState.setForegroundService(false);
        } else {
            // Any other action or command, including the default 500, goes to the superclass.
            super.onReceive(context, intent);
        }

    }

    /** Checks proxy forwarding only when secure Wi-Fi purchasing is activated. */
    @Override
    public void checkProxyForwarding(final Context context) {
        if (this.isValroVoPurchasingEnabled()) {
            super.checkProxyForwarding(context);
        }
    }

}
