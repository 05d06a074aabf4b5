/*
 * Builds the foreground notification builder that ForegroundController shares. buildNotification
 * creates a builder on a low-importance channel hidden from the lock screen. setLaunchIntent then
 * adds the icon and a tap action that opens the launcher activity, and setNotificationText fills
 * in the text. Big-text style, plus an accent color on Lollipop and later, finishes it. The static
 * textFormatter, set through setTextFormatter, changes how every later build picks its text.
 */
package app.foreground;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.inject.AppBootstrap;
import app.settings.Converter2;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;

import androidx.core.app.NotificationCompat;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

import platform.compat.PendingIntents;

import java.util.HashMap;

public class NotificationHelper {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(NotificationHelper.class.getSimpleName());

    private static final String CHANNEL_NAME = "Services";
    private static final String CHANNEL_DESC = CHANNEL_NAME;
    /**
     * A fixed channel ID, so every build reuses the same channel.
     */
    private static final String CHANNEL_ID = "2233";

    public static Converter2<String, String> textFormatter;
    private static HashMap<String, NotificationCompat.Builder> notificationCache = new HashMap<>();

    /**
     * Builds a new builder on every call. The channel is named and described "Services", uses low
     * importance, has id CHANNEL_ID, and is hidden from the lock screen (VISIBILITY_SECRET).
     */
    public static NotificationCompat.Builder buildNotification(Context context, int icon, SettingsStore2 preferences, VpnBase vpnBase) {
        NotificationCompat.Builder b = UiHelper.createChannelBuilder(context, CHANNEL_NAME, CHANNEL_DESC, NotificationManager.IMPORTANCE_LOW, CHANNEL_ID,
                Notification.VISIBILITY_SECRET);

        setLaunchIntent(b, context, icon);
        setNotificationText(b, context, preferences, vpnBase);

        b.setStyle(new NotificationCompat.BigTextStyle());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            b.setColor(0xff7da8bb);
        }


        return b;
    }


    public static void setTextFormatter(Converter2<String,String> formatter) {
        textFormatter = formatter;
    }

    /**
     * Picks the text in this order. If a formatter is set, it receives the configured key, or null
     * when that key is empty or missing. Otherwise the localized running-in-background string is
     * passed through vpnBase.resolveHost. Any Throwable, including one from a null vpnBase, falls
     * back to the app label followed by a fixed sentence.
     */
    public static NotificationCompat.Builder setNotificationText(NotificationCompat.Builder b, Context context, SettingsStore2 preferences, VpnBase vpnBase) {
        String text;
        String key = MoboConfigInstance.get().getGlobal().getForegroundNotificationText();
        try {
            if (textFormatter != null) {
                if (key != null && !key.isEmpty()) {
                    text = textFormatter.func(key);
                } else {
                    text = textFormatter.func(null);
                }
            } else {
                text = vpnBase.resolveHost(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notificationRunningBackground.name()));
            }
        } catch (Throwable t) {
            text = String.format("%s mobile data services enabled.", AppBootstrap.getAppLabel(context));
        }

        b.setContentText(text);
        return b;
    }

    /**
     * Without a launcher intent the notification gets no tap action, and this is only logged; the
     * PendingIntent is requested as immutable.
     */
    public static NotificationCompat.Builder setLaunchIntent(NotificationCompat.Builder b, Context context, int icon) {
        b.setSmallIcon(icon);
        Intent launchIntent = UiHelper.getLauncherIntent(context);
        if (launchIntent != null)
            b.setContentIntent(PendingIntents.getActivityIntent(context, 0, launchIntent, PendingIntents.immutableFlag()));
        else
            logger.warn("Can't set launch intent");

        return b;
    }
}
