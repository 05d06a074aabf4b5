package com.velledex.cacheengine.manager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.manager.EventBus;
import com.velledex.utilities.logging.MoboLogger;

import app.net.connection.ConnectionManager;
import app.net.connection.ProxyController;
import app.net.connection.CaptivePortalChecker;
import app.foreground.ForegroundController;
import app.foreground.ServiceStarter;
import app.settings.SettingKey;
import app.settings.TaskScheduler;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.vpn.control.ProtectionService;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.DcpLauncher;
import app.inject.FeatureManager;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.account.lookup.VpnController;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.api.AgentSettings;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;

public class CaptivePortalCheckTaskService extends IntentService {

    public static final Logger logger =
            MoboLogger.INSTANCE.getLogger(CaptivePortalCheckTaskService.class.getSimpleName());
    public static final AtomicBoolean launched = new AtomicBoolean(false);

    public ForegroundController portalMonitor;
    public CaptivePortalChecker captiveChecker;

    @Inject
    public AbstractConnectionManager connectionDetailsManager;

    @Inject
    public SettingsStore2 moboSharedPrefs;

    @Inject
    public ConnectionInfoManager cacheEngineContext;

    @Inject
    public DaoRegistry dataUsageFactory;

    @Inject
    public ProtectionService serviceManagerState;

    @Inject
    public ConnectionManager pathManager;

    @Inject
    public VpnController authManager;

    @Inject
    public ProxyController proxyPlatform;

    @Inject
    public DcpLauncher dcpLauncher;

    @Inject
    public PrivacyToggle platformRestrictions;

    @Inject
    public AgentSettings ssidPreferences;

    @Inject
    public DeviceInfo clientContext;

    @Inject
    public EventBus eventBus;

    public CaptivePortalCheckTaskService() {
        super("CP-service");
    }

    /**
     * Starts the captive portal check service unless a check is already running.
     */
    public static void launchCheck(Context context, PrivacyToggle platformRestrictions,
                                   DeviceInfo clientContext, String extraInfo, FeatureManager featureManager) {
        if (launched.get()) {
            logger.info("CP: task already launched, ignoring");
            return;
        }
        TaskScheduler.INSTANCE.execute(() -> {
            VpnController authManager = ((AppSubcomponent2) MelvinorContextHolder.INSTANCE
                    .requireContext(context.getApplicationContext())
                    .getComponent()).vpnController();
            Asserts.assertWithMessage(authManager != null,
                    "Must call initApplication first");
            logger.warn("CP: Triggering captive portal check with: {}", clientContext.getServiceClass());
            Intent intent = new Intent(context, clientContext.getServiceClass());
            intent.putExtra("extraInfo", extraInfo);

            if (featureManager.isAnyFeatureActive() && authManager.isCaptureEnabled()) {
                ServiceStarter.startServiceSafely(context, intent, platformRestrictions, clientContext);
            } else {
                ServiceStarter.startServiceInBackground(context, intent);
            }
        });
    }

    public CaptivePortalChecker createChecker() {
        return new CaptivePortalChecker(moboSharedPrefs, connectionDetailsManager, pathManager, eventBus,
                dcpLauncher, serviceManagerState, authManager) {
            @Override
            public void sendCaptivePortalBroadcast() {
                ServiceManager.sendCommand(CaptivePortalCheckTaskService.this.getApplicationContext(), 118);
            }

            @Override
            public void sendLoggedInBroadcast() {
                ServiceManager.sendCommand(CaptivePortalCheckTaskService.this.getApplicationContext(), 119);
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.warn("CP: onCreate");
        portalMonitor = new ForegroundController(this);
        portalMonitor.startForegroundWithoutIntent();
        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext())
                .getComponent())
                .inject(this);
        captiveChecker = createChecker();
    }

    @Override
    public void onDestroy() {
        logger.warn("CP: onDestroy");
        portalMonitor.doNothing();
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String extraInfo = intent != null ? intent.getStringExtra("extraInfo") : "unknown source";
        boolean wasCaptive = intent != null && intent.getBooleanExtra("extra_was_captive", false);
        logger.info("CP: intent={} source={} wasCaptive={} active={}", intent, extraInfo, wasCaptive, launched);
        portalMonitor.handleIntent(intent);
        if (!captiveChecker.isNetworkOnline() || launched.getAndSet(true)) {
            logger.warn("CP: skipping, not needed for current feature set");
            return;
        }
        try {
            if (!wasCaptive) {
                captiveChecker.updatePortalState(false);
            }
            while (captiveChecker.checkCaptivePortal() || moboSharedPrefs.getBooleanValue(SettingKey.DCP_POLLING_ENABLED)) {
                try {
                    final long sleepDuration =
                            MoboConfigInstance.get().getGlobal().getInternalDcpPollingDelay();
                    logger.info("CP: is captive, trying again in {}", sleepDuration);
                    Thread.sleep(sleepDuration);
                } catch (InterruptedException ie) {
                }
            }
        } finally {
            // Reset state
            Asserts.assertCondition(launched.getAndSet(false));
        }
    }
}
