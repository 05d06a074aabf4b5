/*
 * Prompts for runtime permissions by launching one permission activity per batch, and checks grant
 * state through ContextCompat. promptForEntries skips permissions that already have a handler in
 * PermissionRegistry. It registers each remaining handler under one fresh request id, then passes
 * the permission names and that id as intent extras. addPermission adds background location to a
 * fine-location request when location features are on. isPermissionGranted applies the same
 * pairing when checking, so fine location counts as granted only when both are held.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.velledex.utilities.logging.MoboLogger;

import app.inject.AppBootstrap;
import app.settings.SettingsStore2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class ActivityPermissionStrategy extends PermissionPromptStrategy {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ActivityPermissionStrategy.class.getName());
    /**
     * May be null, because PermissionUtils.hasPermission passes null. It is only read through
     * PermissionUtils.shouldPromptLocation, which treats null as no location features enabled.
     */
    public final SettingsStore2 sharedPrefs;

    public ActivityPermissionStrategy(Context context, SettingsStore2 sharedPrefs) {
        super(context);
        this.sharedPrefs = sharedPrefs;
    }

    @Override
    public boolean isPermissionGranted(String permission) {
        boolean granted;
        // On API 29 and later, fine location is reported granted only if background location is
        // granted too. For example, fine granted with background denied yields false, so callers
        // keep prompting.
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (PermissionUtils.isAboveApi28()) {
                granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED && granted;
            }
        } else {
            granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    @Override
    public void promptForEntries(PermissionRegistry registry, Map<String, PermissionHandler> permissionResultHandlers) {
        LOGGER.warn("PERM: requestPermission: resultHandlers={}", permissionResultHandlers);
        if (permissionResultHandlers != null) {
            //one request will handle the permissions; all receive the same request code
            int requestCode = 0;
            Intent target = null;
            List<String> appPermission = new ArrayList<>();
            for (Map.Entry<String, PermissionHandler> handler : permissionResultHandlers.entrySet()) {
                LOGGER.warn("PERM: Prompting for permission={}", handler.getKey());
                // A permission that already has a handler registered under any request id is
                // treated as pending. It is neither registered again nor requested again.
                if (!registry.hasHandlerForPermission(handler.getKey())) {
                    // The intent and request id are created on the first new permission only.
                    // Every entry in this batch therefore shares one id, and nothing is launched
                    // when all entries are skipped.
                    if (target == null) {
                        // NEW_TASK lets the activity start from a context that is not an Activity.
                        target = new Intent(context, AppBootstrap.getPermissionActivityClass())
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        requestCode = RequestIdGenerator.INSTANCE.nextId();
                    }

                    registerEntry(requestCode, registry, handler);
                    addPermission(appPermission, handler.getKey());
                }
            }
            if (target != null) {
                target.putExtra("permission", appPermission.toArray(new String[] {}));
                target.putExtra("requestId", requestCode);
                LOGGER.warn("PERM: starting activity extras={}", target.getExtras());
                context.startActivity(target);
            } else {
                LOGGER.warn("PERM: target is null handlers: {}", permissionResultHandlers);
                for (Map.Entry<Integer, List<PermissionHandler>> e : registry.getHandlers().entrySet()) {
                    for (PermissionHandler h : e.getValue()) {
                        LOGGER.warn("PERM: handler: {}", h.getPermission());
                    }
                }
            }
        }
    }

    public final void addPermission(List<String> appPermission, String key) {
        // Background location is added to the list before the fine-location name itself. For
        // example, on API 30 with NOTIFY_OPEN_WIFI set, a fine-location key produces
        // [ACCESS_BACKGROUND_LOCATION, ACCESS_FINE_LOCATION].
        if (key.equals(Manifest.permission.ACCESS_FINE_LOCATION) && PermissionUtils.shouldPromptLocation(sharedPrefs)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // background location is requested together with fine location when location features need it
            appPermission.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        appPermission.add(key);
    }
}
