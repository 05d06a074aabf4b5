package app.vpn.control;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

import com.velledex.utilities.logging.MoboLogger;

import java.util.List;

import org.slf4j.Logger;

/**
 * The tethering user restriction (DISALLOW_CONFIG_TETHERING): read from the OS, and set or cleared
 * through this app's active device admin, which only a device or profile owner may do.
 */
public final class TetheringUtils {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(TetheringUtils.class.getSimpleName());

    private TetheringUtils() {
    }

    public static boolean isRestrictedByOs(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null && userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_TETHERING);
    }

    /**
     * Returns whether the restriction could be changed; without an owner admin of this package
     * nothing changes.
     */
    public static boolean setRestricted(Context context, boolean restrict) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = null;
        List<ComponentName> admins = dpm == null ? null : dpm.getActiveAdmins();
        if (admins != null) {
            for (ComponentName candidate : admins) {
                if (candidate.getPackageName().equals(context.getPackageName())) {
                    admin = candidate;
                    break;
                }
            }
        }
        if (admin == null) {
            logger.warn("setRestricted({}): no active admin for {}", restrict, context.getPackageName());
            return false;
        }
        try {
            if (restrict) {
                dpm.addUserRestriction(admin, UserManager.DISALLOW_CONFIG_TETHERING);
            } else {
                dpm.clearUserRestriction(admin, UserManager.DISALLOW_CONFIG_TETHERING);
            }
            return true;
        } catch (SecurityException e) {
            logger.warn("setRestricted({}): not an owner: {}", restrict, e.getMessage());
            return false;
        }
    }
}
