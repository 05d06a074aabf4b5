package app.telephony.dlp;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.permission.HandlerProvider;
import app.settings.SettingsStore2;
import app.vpn.control.PermissionListener;

/**
 * Simple DLP TelephonyManager implementation, always returns isDlpEnabled as true.
 * Used when not subscribed to SMF.
 */
public class AndroidDlpTelephonyManager extends AndroidRealMdnTelephonyManager {

    public AndroidDlpTelephonyManager(
            Context context, TelephonyManager telephonyManager, SettingsStore2 settings, PermissionListener permissionListener, HandlerProvider handlerProvider) {
        super(context, telephonyManager, settings, permissionListener, handlerProvider);
    }

    /**
     * Reports DLP as enabled regardless of settings or subscription state; every other behaviour
     * comes from the parent.
     */
    @Override
    public boolean isDlpEnabled() {
        return true;
    }
}
