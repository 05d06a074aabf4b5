/*
 * Keeps a service in the foreground with one shared notification, published under notification id
 * 1. getNotification builds the shared builder once. startForegroundIfNeeded, reached from
 * startCommand, handleIntent or startForegroundWithoutIntent, promotes the service when the intent
 * carries the start-foreground extra or ForegroundPolicy requires it. The builder and icon id are
 * static and shared by every instance, while foregroundStarted belongs to each instance and gates
 * updates and cancellation.
 */
package app.foreground;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingsStore2;
import app.vpn.control.ForegroundPolicy;
import app.vpn.control.VpnBase;

import org.slf4j.Logger;

/**
 * A class that manages being foreground
 */
public class ForegroundController {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ForegroundController.class.getSimpleName());

    public final Service service;
    public boolean foregroundStarted = false;

    public static NotificationCompat.Builder foregroundNotification;
    public static int notificationIconId = 0;

    public ForegroundController(Service service) {
        this.service = service;
    }

    /**
     * Builds only once. Later calls ignore their arguments and rebuild from the same builder.
     * notificationIconId keeps the first iconId so later rebuilds reuse it.
     */
    public static synchronized Notification getNotification(Context context, int iconId, SettingsStore2 pref, VpnBase vpnBase) {
        if (foregroundNotification  == null) {
            foregroundNotification = NotificationHelper.buildNotification(context, iconId, pref, vpnBase);
            notificationIconId = iconId;
        }

        return foregroundNotification.build();
    }

    /**
     * getNotification must have built the shared builder first; otherwise the build throws, and
     * the exception is caught and logged like any other RuntimeException. Returns the instance
     * flag, so true can come from an earlier start even when this call started nothing.
     */
    public final boolean startForegroundIfNeeded(Intent intent) {
        boolean started = false;
        try {
            if (hasStartForegroundExtra(intent)) {
                started = true;
            } else if (ForegroundPolicy.isForegroundRequired()) {
                started = true;
            }

            if (started) {
                service.startForeground(1, foregroundNotification.build());
                foregroundStarted = true;
                logger.warn("SVC: startForeground: {}", service.getClass());
            }
        } catch (RuntimeException e) {
            logger.error("Unable to foreground: service={} {}", service.getClass(), e.getMessage());
        }
        return foregroundStarted;
    }

    /**
     * Cancels notification id 1 and clears the flag only when this instance started foreground;
     * later updates are then skipped.
     */
    public void stopForeground(Context context) {
        if (foregroundStarted) {
            logger.warn("disabling foreground, clearing notification");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(1);
            foregroundStarted = false;
        }
    }

    public boolean isForeground() {
        return foregroundStarted;
    }

    /**
     * A null intent, as passed by startForegroundWithoutIntent, counts as having no extra.
     */
    public boolean hasStartForegroundExtra(Intent intent) {
        boolean hasExtra = false;
        if (intent != null) {
            hasExtra = intent.getBooleanExtra("com.melvinor.sprint.valrovo.START_FOREGROUND", false);
        }
        if (hasExtra) {
            logger.warn("Received intent extra {}", "com.melvinor.sprint.valrovo.START_FOREGROUND");
        }
        return hasExtra;
    }

    public boolean startForegroundWithoutIntent() {
        return startForegroundIfNeeded(null);
    }

    public boolean handleIntent(Intent intent) {
        logger.warn("onHandleIntent intent={}", intent);
        return startForegroundIfNeeded(intent);
    }

    public boolean startCommand(Intent intent) {
        logger.warn("onStartCommand intent={}", intent);
        return startForegroundIfNeeded(intent);
    }


    /**
     * Republishes the shared builder under id 1 only while in the foreground, so it replaces the
     * foreground notification instead of adding a second one.
     */
    public final void updateNotification(Context context) {
        if (foregroundStarted) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            nm.notify(1, foregroundNotification.build());
        }
    }

    /**
     * Rebuilds the shared builder with the icon id saved by the first getNotification call. The
     * text argument only appears in the log; the content text comes from NotificationHelper.
     */
    public void refreshNotification(Context context, SettingsStore2 prefs, VpnBase vpn, String text) {
        logger.debug("FGNotification update: {}", text);
        logger.debug("FGNotification: reset text Vpn established");
        foregroundNotification = NotificationHelper.buildNotification(context, ForegroundController.notificationIconId, prefs, vpn);
        updateNotification(context);
    }

    /**
     * Sets the content text on the shared builder, so every instance's next build carries it, then
     * republishes if in the foreground.
     */
    public void setForegroundText(Context context, String text) {
        foregroundNotification.setContentText(text);
        updateNotification(context);
    }

    public void doNothing() {
    }

}
