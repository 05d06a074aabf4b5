package app.permission;

import com.velledex.utilities.SimpleCallbackAPI;

/**
 * each pending request for permission generates its own PermissionResultHandler object comprising a request code,
 * the permission requested and the actual handler.
 */
public class PermissionResultHandler extends PermissionHandler {

    /**
     * Callback type handed to requestPermissionList; the same instance is shared by every
     * permission in one request.
     */
    public static abstract class PermissionResultCallback implements SimpleCallbackAPI<PermissionResult> {
    }

    /**
     * Carries the permission name and the grant result to the callback.
     */
    public static class PermissionResult {
        public final String permission;
        public final int grantResult;

        public PermissionResult(String permission, int grantResult) {
            this.permission = permission;
            this.grantResult = grantResult;
        }

        public int getGrantResult() {
            return grantResult;
        }
    }

    public final PermissionResultCallback callback;

    public PermissionResultHandler(PermissionResultCallback callback) {
        this.callback = callback;
    }

    /**
     * @param requestCode a value that correlates a request with the response
     * @param permission  the requested permission
     * @param grantResult set to GRANTED or DENIED; defined constants in the PackageManager object
     */
    @Override
    public void onPermissionResult(int requestCode, String permission, int grantResult) {
        // Unlike the base handler, this skips the permission and request-code assertion and only
        // forwards the result.
        LOGGER.warn("PERM: RequestPermission: {} result{}", permission, grantResult);

        // A null callback or null permission drops the result without notifying anyone.
        if (callback != null && permission != null) {
            callback.callback(new PermissionResult(permission, grantResult));
        }
    }

}
