/*
 * Chooses a PermissionHandler subclass for a permission key. The wifi scan results key gets a
 * WifiScanPermissionHandler, and activity recognition gets a ServiceStartHandler holding the
 * activity manager. Any other key gets a base PermissionHandler that only logs.
 */
package app.permission;

import android.content.Context;

import com.velledex.user.activity.UserActivityManager;

/**
 * factory that creates the result handler for a permission
 */
public class HandlerProvider {

    public final UserActivityManager activityManager;

    public HandlerProvider(UserActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    public PermissionHandler createHandler(Context context, String permission) {
        if ("android.net.wifi.WifiManager.getScanResults".equals(permission)) {
            return new WifiScanPermissionHandler(context);
        } else if (android.Manifest.permission.ACTIVITY_RECOGNITION.equals(permission)) {
            return new ServiceStartHandler(context, activityManager);
        }
        return new PermissionHandler();
    }
}
