package com.velledex.cacheengine.manager;

import android.app.IntentService;
import android.content.Intent;

import com.velledex.utilities.logging.MoboLogger;

import agent.console.MmcClient;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.inject.AppSubcomponent2;
import app.inject.MelvinorContextHolder;
import app.net.connection.ConnectionManager;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.UpdateController;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Runs the service manager's start and stop commands (ServiceManager.EXTRA_COMMAND) on the
 * IntentService worker thread, one at a time. Its fields are filled by
 * ServiceManagerIntentServiceInjector.
 */
public class ServiceManagerIntentService extends IntentService {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ServiceManagerIntentService.class.getSimpleName());

    @Inject public UpdateController clientController;
    @Inject public DeviceInfo clientContext;
    @Inject public ConnectionInfoManager cacheEngineContext;
    @Inject public ProtectionService serviceManagerState;
    @Inject public PrivacyToggle platformRestrictions;
    @Inject public ConnectionGate effectiveOptimizationLevel;
    @Inject public AbstractConnectionManager connectionDetailsManager;
    @Inject public SettingsStore2 moboSharedPrefs;
    @Inject public MmcClient mmcCommunications;
    @Inject public ConnectionManager pathManager;

    public ServiceManagerIntentService() {
        super(ServiceManagerIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).inject(this);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        int command = intent.getIntExtra(ServiceManager.EXTRA_COMMAND, 0);
        logger.debug("onHandleIntent() command={}", command);
        switch (command) {
            case ServiceManager.CMD_START:
                serviceManagerState.start();
                break;
            case ServiceManager.CMD_STOP:
                serviceManagerState.stop();
                break;
            default:
                logger.warn("onHandleIntent() unhandled command {}", command);
                break;
        }
    }
}
