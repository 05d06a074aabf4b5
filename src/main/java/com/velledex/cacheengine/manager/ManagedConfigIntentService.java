/*
 * Decides, on a background worker, whether to start an account activation from values in the
 * managed configuration, and keeps a periodic schedule in ManagedConfigBroadcastReceiver in step
 * with that decision. onCreate puts the service in the foreground and injects its dependencies.
 * Each intent is then checked for a ResourceStore, whether capture is already enabled, and a
 * non-blank activation value. With all three in place, doAuthActivation wraps the values as
 * Labeled entries and hands them to ActivationManager, whose callback may restart the schedule. In
 * every other case onHandleIntent cancels or starts the schedule itself.
 */
package com.velledex.cacheengine.manager;

import android.app.IntentService;
import android.content.Intent;

import com.velledex.common.config.ManagedConfigurationConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.billing2.Labeled;
import app.account.lookup.VpnController;
import app.activation.ActivationManager;
import app.cache.store3.ResourceStore;
import app.api.ConfigSource;
import app.api.ReportingPreferences;
import app.foreground.ForegroundController;
import app.inject.AppSubcomponent2;
import app.inject.MelvinorContextHolder;
import app.vpn.control.VpnBase;
import auth.provider.DeeplinkHandler;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ManagedConfigIntentService extends IntentService {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ManagedConfigIntentService.class.getSimpleName());
    @Inject
    public VpnController authManager;
    @Inject
    public ConfigSource managedConfiguration;
    @Inject
    public SettingsStore2 melvinorSharedPrefs;
    @Inject
    public DeeplinkHandler deepLinkHandlerFactory;
    @Inject
    public VpnBase uiHelper;
    @Inject
    public ReportingPreferences protectionStatusChangeListener;
    /**
     * Not injected: it is created in onCreate, so it is null until then, and both onHandleIntent
     * and onDestroy depend on it.
     */
    public ForegroundController foregroundController;

    public ManagedConfigIntentService() {
        // IntentService uses this name for its worker thread, and onHandleIntent runs on that
        // thread, one intent at a time.
        super(ManagedConfigIntentService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        logger.warn("onHandleIntent()");
        foregroundController.handleIntent(intent);
        ResourceStore blobStore;
        // A NotFoundException is treated the same as a null result: both leave hasBlobStore false.
        try {
            blobStore = deepLinkHandlerFactory.handle();
        } catch (NotFoundException ex) {
            // Has no deep link handler
            blobStore = null;
        }

        boolean hasBlobStore = blobStore != null;
        boolean isRegistered = authManager.isCaptureEnabled();
        boolean reschedule = false;
        // Activation is only attempted when a store exists and capture is not yet enabled. For
        // example, a present store with capture already enabled sets the flag, so the schedule is
        // cancelled below.
        if (!hasBlobStore || isRegistered) {
            logger.warn("onHandleIntent() Cancelling - Auth Providers already registered=" + isRegistered + ", or has no deep link handler=" + hasBlobStore);
            reschedule = true;
        } else {
            ManagedConfigurationConfig config = MoboConfigInstance.get().getGlobal().getManagedConfiguration();

            // There are three outcomes here. A blank value leaves the flag false, so the schedule
            // is started and the check repeats later. A non-blank value returns early. If no
            // activation input is expected, the schedule is cancelled.
            if (ManagedConfigurationConfig.isExpectingManagedConfigActivationInput()) {
                String activationValue = managedConfiguration.getString(config.getActivationKey(), null);
                if (StringUtils.isBlank(activationValue)) {
                    logger.warn("onHandleIntent() Rescheduling - Empty activationValue");
                } else {
                    String firstName = ManagedConfigurationConfig.getManagedConfigValue(managedConfiguration, config, config.getFirstNameKey(), uiHelper);
                    String lastName = ManagedConfigurationConfig.getManagedConfigValue(managedConfiguration, config, config.getLastNameKey(), uiHelper);
                    logger.warn("onHandleIntent() Starting auth - Has non-empty activationValue={}", activationValue);
                    doAuthActivation(blobStore, activationValue, firstName, lastName);
                    // Returning here skips the schedule update below; any later scheduling comes
                    // only from the ActivationManager callback.
                    return;
                }
            } else {
                logger.warn("onHandleIntent() Cancelling - not expecting managed configuration activation");
                reschedule = true;
            }
        }

        if (reschedule) {
            ManagedConfigBroadcastReceiver.cancelSchedule(getApplicationContext());
        } else {
            ManagedConfigBroadcastReceiver.startSchedule(getApplicationContext());
        }
    }

    /**
     * A null result counts as not connected. This method can only start the schedule, never cancel
     * it, and it does nothing when the supported-version setting is false.
     */
    private void maybeScheduleActivation(Boolean connected) {
        if (connected == null || !connected) {
            if (!melvinorSharedPrefs.getBooleanValue(SettingKey.IS_SUPPORTED_VERSION)) {
                logger.warn("Do not schedule activation, version not supported");
            } else {
                ManagedConfigBroadcastReceiver.startSchedule(getApplicationContext());
            }
        }
    }

    public final void doAuthActivation(ResourceStore blobStore, String activationValue, String firstName, String lastName) {
        logger.warn("Auth: doAuthActivation() Called with activationValue={}, firstName={}, lastName={}",
                activationValue, firstName, lastName);
        if (!melvinorSharedPrefs.getBooleanValue(SettingKey.IS_SUPPORTED_VERSION)) {
            logger.warn("Do not schedule activation, version not supported");
        } else {
            // The map keys are the labels ActivationManager receives. The activation value is
            // always included, while blank first or last names are left out rather than sent
            // empty.
            Map<String, Labeled> legacies = new HashMap<>();
            legacies.put("activationLink", new LabeledValue(activationValue));

            if (!StringUtils.isBlank(firstName)) {
                legacies.put("firstName", new LabeledValue(firstName));
            }

            if (!StringUtils.isBlank(lastName)) {
                legacies.put("lastName", new LabeledValue(lastName));
            }

            // In debug builds only, the activation value is also surfaced through uiHelper.
            if (Asserts.isDebug()) {
                uiHelper.postFormattedNotification(24, "DEBUG: ManagedConfigIntentService starting activation",
                        "activation value=" + activationValue, true, true);
            }

            ActivationManager activation = new ActivationManager(melvinorSharedPrefs, authManager, blobStore, null, protectionStatusChangeListener);
            // The callback runs with the connection result and may restart the schedule through
            // maybeScheduleActivation.
            activation.doAuthActivation2(legacies, false, connected -> maybeScheduleActivation(connected));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The controller is created before injection because onHandleIntent and onDestroy call it
        // directly.
        foregroundController = new ForegroundController(this);
        foregroundController.startForegroundWithoutIntent();
        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).inject(this);
    }

    @Override
    public void onDestroy() {
        // This runs before super.onDestroy so the controller sees the service while it is still
        // alive.
        foregroundController.doNothing();
        super.onDestroy();
    }

    /**
     * A fixed value behind the Labeled interface: setText and setVisible ignore their input, so
     * getText always returns the constructor value.
     */
    public static class LabeledValue implements Labeled {
        public final String value;

        public LabeledValue(String value) {
            this.value = value;
        }

        @Override
        public String getText() {
            return value;
        }

        @Override
        public void setText(String text) {

        }

        @Override
        public void setVisible(boolean b) {

        }

    }
}
