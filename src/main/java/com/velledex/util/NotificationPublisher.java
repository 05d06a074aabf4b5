/*
 * Base broadcast receiver for scheduled notifications. A broadcast whose action the subclass
 * accepts posts the Notification carried in its extras, and BOOT_COMPLETED goes to the subclass's
 * onBootCompleted. Subclasses also choose which ids cancel the id one below them.
 */
package com.velledex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

public abstract class NotificationPublisher extends BroadcastReceiver {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(NotificationPublisher.class.getName());

    public abstract boolean isNotificationAction(String action);
    public abstract void onBootCompleted();
    public abstract boolean isValidNotificationId(int id);

    public final void showNotification(Context context, Intent intent) {
        // Needs extras holding the id under notification_id and a Notification under notification.
        // A missing id reads as 0, as Bundle.getInt returns by default.
        int id = intent.getExtras().getInt("notification_id");
        Notification notification =
                (Notification) intent.getExtras().getParcelable("notification");

        // dismiss the notification when it is clicked
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // For a valid id, the notification at id - 1 is cancelled first. For example, survey id
        // 202 removes 201, so only the newer one stays shown.
        if (isValidNotificationId(id)) {
            logger.warn("Survey: notificationPublisher cancelling: {}",id - 1);
            notificationManager.cancel(id - 1);
        }

        logger.warn("Survey: notificationpublisher received broadcast: time: {} id: {}, "+
                "notification: {}", System.currentTimeMillis(), id, notification);
        notificationManager.notify(id,notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        logger.warn("onReceive: NotificationPublisher action: {}", action);

        if (isNotificationAction(action)) {
            showNotification(context, intent);
        } else if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            onBootCompleted();
        }
    }
}
