/*
 * Declares an abstract broadcast receiver base whose nested Action enum names eleven heads-up
 * notification operations, such as launching the VPN, changing auto-secure, tracking or dismissal.
 */
package com.velledex.cacheengine.wifisecurity;

import android.content.BroadcastReceiver;

public abstract class BaseValroVoHeadsUpNotificationBroadcastReceiver extends BroadcastReceiver {
    public enum Action {
        LAUNCH_VPN,
        LAUNCH_SECURE_WIFI_ACTIVITY,
        ADD_TO_AUTO_SECURE,
        REMOVE_FROM_AUTO_SECURE,
        ADD_DO_NOT_WARN,
        PROCEED_WITHOUT_PLUS_ONE,
        TRACK_ADDSECURITY,
        TRACK_PROCEEDWITHOUT,
        TRACK_IGNORE,
        DISMISS_NOTIFICATION,
        LAUNCH_SECURE_WIFI_ACTIVITY_FOR_READ_PHONE_STATE,
    }
}
