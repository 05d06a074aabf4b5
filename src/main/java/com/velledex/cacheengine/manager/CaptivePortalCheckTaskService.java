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
    public AbstractConnectionManager networkMonitor;

    @Inject
    public SettingsStore2 featureFlags;

    @Inject
    public ConnectionInfoManager connectionTester;

    @Inject
    public DaoRegistry sessionTracker;

    @Inject
    public ProtectionService connectionState;

    @Inject
    public ConnectionManager retryPolicy;

    @Inject
    public VpnController configStore;

    @Inject
    public ProxyController checkRegistry;

    @Inject
    public DcpLauncher dnsResolver;

    @Inject
    public PrivacyToggle launchPolicy;

    @Inject
    public AgentSettings portalLauncher;

    @Inject
    public DeviceInfo activityResolver;

    @Inject
    public EventBus eventBus;

    public CaptivePortalCheckTaskService() {
        super("CP-service");
    }

    /**
     * Starts the captive portal check service unless a check is already running.
     */
    public static void launchCheck(Context context, PrivacyToggle launchPolicy,
                                   DeviceInfo activityResolver, String extraInfo, FeatureManager featureManager) {
        if (launched.get()) {
            logger.info("CP: task already launched, ignoring");
            return;
        }
        TaskScheduler.INSTANCE.execute(() -> {
            VpnController configStore = ((AppSubcomponent2) MelvinorContextHolder.INSTANCE
                    .requireContext(context.getApplicationContext())
                    .getComponent()).vpnController();
            Asserts.assertWithMessage(configStore != null,
                    "Must call initApplication first");
            logger.warn("CP: Triggering captive portal check with: {}", activityResolver.getServiceClass());
            Intent intent = new Intent(context, activityResolver.getServiceClass());
            intent.putExtra("extraInfo", extraInfo);

            if (featureManager.isAnyFeatureActive() && configStore.isCaptureEnabled()) {
                ServiceStarter.startServiceSafely(context, intent, launchPolicy, activityResolver);
            } else {
                ServiceStarter.startServiceInBackground(context, intent);
            }
        });
    }

    public CaptivePortalChecker createChecker() {
        return new CaptivePortalChecker(featureFlags, networkMonitor, retryPolicy, eventBus,
                dnsResolver, connectionState, configStore) {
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
            while (captiveChecker.checkCaptivePortal() || featureFlags.hasKey(SettingKey.DCP_POLLING_ENABLED)) {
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
