package app.vpn.control;

import android.os.Build;

/**
 * Whether a service that was just started has to call startForeground: from Android O on, a
 * service started through startForegroundService must do so, and PlatformRestrictions says when
 * the starters use that call.
 */
public final class ForegroundPolicy {

    private ForegroundPolicy() {
    }

    public static boolean isForegroundRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PlatformRestrictions.foregroundStart;
    }
}
