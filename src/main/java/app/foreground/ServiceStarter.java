/*
 * Starts services while following the foreground-start rules of Android O and later.
 * startServiceCompat chooses between a foreground start and a plain start; startServiceSafely
 * calls it without fallback, and startServiceInBackground uses a plain start. Each returns the
 * started ComponentName, or null when the start is skipped or fails; failures are logged instead
 * of thrown.
 */
package app.foreground;

import android.annotation.TargetApi;
import android.app.ForegroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velledex.utilities.logging.MoboLogger;

import app.billing.product.DeviceInfo;
import app.vpn.control.PrivacyToggle;

import org.slf4j.Logger;

public class ServiceStarter
{
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ServiceStarter.class.getSimpleName());

    @TargetApi(Build.VERSION_CODES.O)
    public static ComponentName startServiceSafely(Context context, Intent intent, PrivacyToggle privacyToggle, DeviceInfo deviceInfo) {
        return startServiceCompat(context, intent, privacyToggle, deviceInfo, false);
    }

    /**
     * On O and later with the privacy toggle on, the service is started as foreground only when
     * deviceInfo is configured; otherwise nothing starts and null is returned. With fallback set,
     * a refused foreground start on S and later becomes a plain start. Without fallback, the
     * exception reaches the outer catch. The intent must name a component, because its class name
     * is logged before the try.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static ComponentName startServiceCompat(Context context, Intent intent, PrivacyToggle privacyToggle,
                                            DeviceInfo deviceInfo, boolean fallback) {
        ComponentName cn = null;

        logger.warn("startService: {}", intent.getComponent().getClassName());
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && privacyToggle.isEnabled()) {
                if (deviceInfo.isConfigured())
                {
                    logger.warn("SVC: startForegroundService: {}", intent);
                    try {
                        cn = context.startForegroundService(intent);
                    } catch (RuntimeException e) {
                        if (fallback && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                                e instanceof ForegroundServiceStartNotAllowedException) {
                            // foreground start refused, fall back to a plain start
                            logger.warn("SVC: fallback to startService: {}", intent);
                            cn = context.startService(intent);
                        } else {
                            throw e;
                        }
                    }
                } else {
                    logger.warn("starting foreground not allowed for {}", intent);
                }
            } else {
                logger.warn("starting normal {}", intent);
                cn = context.startService(intent);
            }
        } catch (RuntimeException e) {
            logger.error("Unable to start service: intent={} {}", intent, e.getMessage());
        }

        return cn;
    }

    // starts the service without asking for foreground
    public static ComponentName startServiceInBackground(Context context, Intent intent) {
        ComponentName cn = null;

        // The intent must name a component here too. On O and later the system can refuse a start
        // from the background; that exception is caught, and null is returned.
        logger.warn("startServiceBackground: {}", intent.getComponent().getClassName());
        try {
            cn = context.startService(intent);
        } catch (RuntimeException e) {
            logger.error("Unable to start service: intent={} {}", intent, e.getMessage());
        }

        return cn;
    }

}
