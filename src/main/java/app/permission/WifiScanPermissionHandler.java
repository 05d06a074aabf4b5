/*
 * Handles the wifi scan permission result. On a matching result it records the grant in
 * WifiScanCache and broadcasts a command intent to this package, with the enabled flag as 1 or 0.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import platform.compat.PendingIntents;
import app.inject.WifiScanCache;

public class WifiScanPermissionHandler extends PermissionHandler {

    public final Context context;

    public WifiScanPermissionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onPermissionResult(int requestCode, String requestedPermission, int grantResult) {
        super.onPermissionResult(requestCode, requestedPermission, grantResult);

        // Acts only when the request code and permission match what registerEntry stamped on this
        // handler. A mismatched or null permission is logged by the base class and otherwise
        // ignored.
        if (requestCode == this.requestCode && requestedPermission != null && requestedPermission.equals(permission)) {
            boolean enabled = grantResult == PackageManager.PERMISSION_GRANTED;
            WifiScanCache.INSTANCE.setEnabled(enabled);
            PendingIntents.sendPackageBroadcast(context, new Intent("com.velledex.cacheengine.ACTION_COMMAND").
                    putExtra("com.velledex.cacheengine.command", 16).
                    putExtra("com.velledex.cacheengine.int", enabled ? 1 : 0));
        }
    }
}
