/*
 * Reacts to restricted-SIM events by posting one user notification and broadcasting the SIM
 * details to each registered listener action. The PAUSED_DISALLOWED_SIM flag guards this, so
 * repeat events do nothing until onRestrictionCleared resets it.
 */
package app.vpn.control;

import android.content.Context;
import android.content.Intent;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.SimRestrictionConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import platform.compat.PendingIntents;

import org.slf4j.Logger;

/**
 * Notifies the user and the registered listeners when a restricted SIM is detected, based on the
 * {@link com.velledex.common.config.SimRestrictionConfig}.
 */
public class SimRestrictionNotifier implements SimRestrictionListener {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(SimRestrictionNotifier.class.getSimpleName());

    public final Context context;
    public final SettingsStore2 sharedPrefs;
    public final ListenerRegistry registry;
    public final VpnBase notificationHelper;

    public SimRestrictionNotifier(final Context context,
                                  final SettingsStore2 sharedPrefs,
                                  final ListenerRegistry registry,
                                  final VpnBase notificationHelper) {
        this.context = context;
        this.sharedPrefs = sharedPrefs;
        this.registry = registry;
        this.notificationHelper = notificationHelper;
    }

    @Override
    public void onRestrictionCleared() {
        // Clearing the flag lets the next restricted SIM event notify again.
        sharedPrefs.setBooleanValue(SettingKey.PAUSED_DISALLOWED_SIM, false);
    }

    @Override
    public void onRestrictedSim(final String simNetwork, final String carrierName) {
        // Only notify once
        if (!sharedPrefs.getBooleanValue(SettingKey.PAUSED_DISALLOWED_SIM)) {
            // The flag is set before anything is posted or sent, so a failure later in this block
            // still counts as notified.
            sharedPrefs.setBooleanValue(SettingKey.PAUSED_DISALLOWED_SIM, true);
            final SimRestrictionConfig simRestrictionConfig = MoboConfigInstance.get().getGlobal().getSimRestrictionConfig();

            // A missing config, or an empty title or body, skips only the user notification; the
            // broadcasts below are still sent.
            if(simRestrictionConfig != null && !StringUtils.isEmpty(simRestrictionConfig.getUserNotificationTitle()) && !StringUtils.isEmpty(simRestrictionConfig.getUserNotificationBody())) {
                notificationHelper.postFormattedNotification(13,
                        simRestrictionConfig.getUserNotificationTitle(),
                        simRestrictionConfig.getUserNotificationBody(), true, true);
            }

            // One Intent is reused for all listeners: the extras stay the same and only the action
            // changes. notification_reason is set to 1.
            final Intent intent = new Intent();
            intent.putExtra("notification_reason", 1)
                    .putExtra("network_operator", simNetwork)
                    .putExtra("carrier_name", carrierName);
            // Each listener string becomes the broadcast action. An empty registry sends nothing.
            for (final String integratorApp : registry.getListeners()) {
                intent.setAction(integratorApp);
                PendingIntents.sendPackageBroadcast(context, intent);
                logger.warn("Sent notification to " + integratorApp + " restricted SIM/CarrierName: " + simNetwork + ", " + carrierName);
            }
        } else if (logger.isDebugEnabled()) {
            logger.debug("Skipping notification for restricted SIM, already sent " + simNetwork + ", " + carrierName);
        }
    }
}
