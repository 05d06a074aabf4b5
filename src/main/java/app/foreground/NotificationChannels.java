/*
 * Registers a notification channel with the given name, description, importance and lock-screen
 * visibility, with badges turned off. Before Android O nothing is registered, but the channel ID
 * is still returned, so callers can pass it to a builder on every version.
 */
package app.foreground;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannels {

    public static String createNotificationChannel(Context context, String channelName, String channelDesc,
                                                   int importance, String channelId, int lockScreenVisibility) {

        // channels only exist from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDesc);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(lockScreenVisibility);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        return channelId;
    }

}
