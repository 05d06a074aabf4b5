package app.permission;

import android.content.pm.PackageManager;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;

import java.io.Serializable;

import org.slf4j.Logger;

/**
 * implemented role similar to an activity result api handler where the system callback is abstracted to defer
 * actual processing
 */
public class PermissionHandler implements Serializable {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(PermissionHandler.class.getName());

    /**
     * Both fields are set by registerEntry before the handler is registered; a null permission
     * here makes the assertion throw.
     */
    public String permission;
    public int requestCode;


    public String getPermission() {
        return permission;
    }

    /**
     * @param requestCode a value that correlates a request with the response
     * @param permission the requested permission
     * @param grantResult set to GRANTED or DENIED; defined constants in the PackageManager object
     */
    public void onPermissionResult(int requestCode, String permission, int grantResult) {
        // A mismatched permission or request code fails the assertion, since one request code can
        // carry several handlers.
        Asserts.assertCondition(this.permission.equals(permission) && this.requestCode == requestCode);
        LOGGER.warn("requestedPermission={}: grantResult={}  requestCode={}",
                permission,
                (grantResult == PackageManager.PERMISSION_GRANTED) ? "granted" : "denied",
                requestCode);

    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
