/*
 * Handles the generic notification action through the base NotificationPublisher and starts the
 * reminder scheduler on boot. onReceive logs and injects dependencies before it delegates, so
 * onBootCompleted finds genericReminderSchedulerAPI set.
 */
package com.velledex.util;

import android.content.Context;
import android.content.Intent;

import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.settings.Controller;

import com.velledex.utilities.logging.MoboLogger;

import javax.inject.Inject;

import org.slf4j.Logger;

public class GenericNotificationPublisher extends NotificationPublisher {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(GenericNotificationPublisher.class.getName());

    @Inject public Controller genericReminderSchedulerAPI;

    @Override
    public boolean isNotificationAction(String action) {
        logger.warn("isNotificationAction: {}", action);
        return "com.velledex.genericNotificationAction".equals(action);
    }

    @Override
    public void onBootCompleted() {
        genericReminderSchedulerAPI.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras() is logged before injection and may be null for a broadcast with no extras.
        logger.warn("onReceive: genericNotificationAction intent action: {} intent: {}", intent.getAction(), String.valueOf(intent.getExtras()));
        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(context.getApplicationContext()).getComponent()).inject(this);
        super.onReceive(context, intent);
    }

    @Override
    public boolean isValidNotificationId(int id) {
        // Ids 401 to 650 replace their predecessor: id 401 cancels 400, while 400 or 651 cancel
        // nothing before posting.
        return 400 < id && id <= 650;
    }
}
