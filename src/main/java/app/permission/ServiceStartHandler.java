/*
 * Handles the activity recognition result: the base class first checks and logs it. The held
 * service is started only when the result is PERMISSION_GRANTED, and a denial leaves it untouched.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import app.api.ActivityRecognizer;

public class ServiceStartHandler extends PermissionHandler {

    public final ActivityRecognizer service;

    public ServiceStartHandler(Context context, ActivityRecognizer service) {
        this.service = service;
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, int grantResult) {
        super.onPermissionResult(requestCode, permission, grantResult);

        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            service.start();
        }
    }
}
