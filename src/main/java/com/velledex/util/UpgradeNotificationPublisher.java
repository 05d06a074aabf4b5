/*
 * Receives the upgrade-notification broadcast and claims notification ids 301 to 350 for the
 * NotificationPublisher base class. On boot it hands off to the injected StateHandler. Each
 * onReceive first injects this receiver from the application's component and only then lets the
 * base class process the intent, so the handler field is filled before the base code can use it.
 */
package com.velledex.util;

import android.content.Context;
import android.content.Intent;

import com.velledex.utilities.logging.MoboLogger;

import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.settings.StateHandler;

import javax.inject.Inject;

import org.slf4j.Logger;

public class UpgradeNotificationPublisher extends NotificationPublisher {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(UpgradeNotificationPublisher.class.getName());

    @Inject
    public StateHandler upgradeReminderSchedulerAPI;

    @Override
    public boolean isNotificationAction(String action) {
        return "com.velledex.upgradeNotificationAction".equals(action);
    }

    @Override
    public void onBootCompleted() {
        this.upgradeReminderSchedulerAPI.handle();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.warn("onReceive: upgradeNotificationAction");
        // Injection must run before super.onReceive so upgradeReminderSchedulerAPI is set before the
        // base class handles the intent.
        AppSubcomponent2 component = (AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(context.getApplicationContext()).getComponent();
        component.inject(this);
        super.onReceive(context, intent);
    }

    @Override
    public boolean isValidNotificationId(int id) {
        // Both bounds matter: 300 is excluded and 350 is included. For example, 300 gives false,
        // while 301 and 350 give true, so exactly 50 ids pass.
        return 300 < id && id <= 350;
    }
}
