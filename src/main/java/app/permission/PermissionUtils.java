/*
 * Decides which permissions to prompt for, and starts the prompt. Callers get a strategy from
 * PermissionModule's factory and use it to find ungranted permissions. They create one handler per
 * permission: either a PermissionResultHandler wrapping a callback, or one from HandlerProvider.
 * The map goes to promptForEntries, which registers the handlers in PermissionRegistry and
 * launches one request. Prompt history and never-ask flags live in SettingsStore2 through
 * PermissionHelper, and setup wizard config marks which permissions are required.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.velledex.cacheengine.SimplePermissionRequestActivity;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.PermissionRequestDialogConfig;
import com.velledex.common.config.SetupStepConfig;
import com.velledex.common.config.SetupStepPermissionsConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.inject.DeviceIdProvider;
import app.settings.Asserts;
import app.settings.NameProvider;
import app.settings.PermissionHelper;
import app.settings.SettingsStore2;
import app.settings.SettingKey;
import app.settings.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public class PermissionUtils {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(PermissionUtils.class.getSimpleName());

    /**
     * Request app permission.
     *
     * @param perm     the perm
     * @param activity the activity
     * @param callback the callback: must check if permission is granted.
     */
    public static void requestPermission(String perm, final Context activity, SettingsStore2 sharedPrefs, final PermissionResultHandler.PermissionResultCallback callback) {
        // Wraps the single permission in a one-element list, an anonymous ArrayList subclass with
        // an instance initializer. It then reuses the list path, so the same callback receives the
        // result.
        requestPermissionList(new ArrayList<String>() {{
            add(perm);
        }}, activity, sharedPrefs, callback);
    }

    /**
     * Every ungranted permission gets its own PermissionResultHandler, all sharing cb. Returns
     * true when a prompt was started. Returns false when every permission is already granted, and
     * then nothing is registered.
     */
    public static boolean requestPermissionList(List<String> perms, final Context activity, SettingsStore2 sharedPrefs, final PermissionResultHandler.PermissionResultCallback cb) {
        final PermissionPromptStrategy promptStrategy = PermissionModule.INSTANCE.getFactory().createStrategy(activity, sharedPrefs);
        final Map<String, PermissionHandler> resultHandlers = new HashMap<>();
        for (final String perm : perms) {
            if (!promptStrategy.isPermissionGranted(perm)) {
                resultHandlers.put(perm, new PermissionResultHandler(cb));
            }
        }
        if (!resultHandlers.isEmpty()) {
            promptStrategy.promptForEntries(PermissionRegistry.INSTANCE, resultHandlers);
            return true;
        }
        return false;
    }

    public static boolean promptFineLocation(Context activity, SettingsStore2 sharedPrefs) {
        PermissionPromptStrategy promptStrategy = PermissionModule.INSTANCE.getFactory().createStrategy(activity, sharedPrefs);
        // Returns false without prompting when no rationale should be shown. Otherwise returns
        // true, whether or not a prompt is started. The context must be an Activity, or the cast
        // throws ClassCastException.
        boolean explicitlyDisabled = !ActivityCompat.shouldShowRequestPermissionRationale((Activity) activity, "android.permission.ACCESS_FINE_LOCATION");
        if (explicitlyDisabled) {
            return false;
        }
        // Prompting also needs the global isPromptAccessFineLocation config. This path registers
        // no handler, and it sends the single permission name as a string rather than an array.
        if (!promptStrategy.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION") && MoboConfigInstance.get().getGlobal().isPromptAccessFineLocation()) {
            LOGGER.warn("WIFIBOOSTSCAN: permission needed");
            Intent permRequestIntent = new Intent(activity, SimplePermissionRequestActivity.class);
            int requestCode = RequestIdGenerator.INSTANCE.nextId();
            permRequestIntent.putExtra("permission", "android.permission.ACCESS_FINE_LOCATION");
            permRequestIntent.putExtra("requestId", requestCode);
            activity.startActivity(permRequestIntent);
        }
        return true;
    }

    /**
     * filter out permissions that should not be prompted for
     */
    public static List<String> filterPromptablePermissions(List<String> permissions, SettingsStore2 moboSharedPrefs, Activity activity) {
        List<String> perms = new ArrayList<>();
        for (String permission : permissions) {
            boolean hasPermission = hasPermission(activity, permission);
            boolean hasNeverPromptedPermission = hasNeverPromptedForPermission(permission, moboSharedPrefs);
            boolean shouldShowRequestPermissionRationale = shouldShowRationale(activity, permission);

            PermissionRequestDialogConfig permissionRequestDialogConfig = MoboConfigInstance.get().getGlobal().getPermissionRequestDialogConfig(permission);
            // Non-empty never-ask dialog text configured for the permission keeps it promptable
            // even after earlier prompts.
            boolean hasNeverAskDialog = permissionRequestDialogConfig != null &&
                    StringUtils.isNotEmptyString(permissionRequestDialogConfig.getPermissionRequestDialogNeverAsk());
            LOGGER.debug("PERM: filterPromptablePermissions: perm={}, hasPermission={}, shouldShowRequestPermissionRationale={}, hasNeverPromptedPermission={}, hasNeverAskDialog={}", permission, hasPermission, shouldShowRequestPermissionRationale, hasNeverPromptedPermission, hasNeverAskDialog);

            // An ungranted permission that was never prompted passes, and a granted one is always
            // dropped. An ungranted one that was already prompted, has no rationale and has no
            // never-ask text is dropped and logged.
            if (!hasPermission && (hasNeverAskDialog || hasNeverPromptedPermission || shouldShowRequestPermissionRationale)) {
                // only add permission to list if we thought they'd want to get the permission in the first place
                perms.add(permission);
            } else {
                LOGGER.warn("Excluding {} perm, user says don't ask again", permission);
            }
        }
        return perms;
    }

    /**
     * Maps a setup wizard permission to its Android name. NOTIFICATIONS has one only on Android 13
     * or later and throws NotFoundException below that. A value with no case also throws, after an
     * assertion with the same message.
     */
    public static String toAndroidPermission(SetupStepPermissionsConfig.SetupWizardPermissions setupWizardPermission) throws NotFoundException {
        switch (setupWizardPermission) {
            case MSISDN:
                return DeviceIdProvider.PHONE_PERMISSION;
            case NOTIFICATIONS:
                if (isAndroid13OrLater()) {
                    return Manifest.permission.POST_NOTIFICATIONS;
                } else {
                    throw new NotFoundException("Notification permission not needed");
                }
        }
        String errMsg = "No android permission for setup wiz permission=" + setupWizardPermission;
        Asserts.assertWithMessage(false, errMsg);
        throw new NotFoundException(errMsg);
    }

    /**
     * Concatenates each provider's names in argument order. Duplicates are kept, and no providers
     * yields an empty list.
     */
    public static List<String> collectPermissions(NameProvider... permissionProviders) {
        List<String> permissions = new ArrayList<>();
        for (NameProvider permissionProvider : permissionProviders) {
            permissions.addAll(permissionProvider.getNames());
        }
        return permissions;
    }


    /**
     * @return true if the permission has never been prompted for
     */
    public static boolean hasNeverPromptedForPermission(String permission, SettingsStore2 sharedPrefs) {
        // For the phone permission, also checks that the legacy boolean agrees with
        // PermissionHelper's record. The two agree when every prompt was recorded through
        // setPermissionPrompted, which writes both.
        final boolean hasNeverPrompted = PermissionHelper.hasNeverPromptedPermission(permission, sharedPrefs);
        LOGGER.debug("PERM: hasPromptedForPermission: permission={}, hasNeverPrompted={}", permission, hasNeverPrompted);
        // assert that OLD and NEW values are in sync
        if (DeviceIdProvider.PHONE_PERMISSION.equals(permission)) {
            // The legacy key must be true exactly when the permission has been prompted.
            Asserts.assertWithMessage(sharedPrefs.getBooleanValue(SettingKey.USER_HAS_BEEN_PROMPTED_FOR_READ_PHONE_STATE_PERM) == !hasNeverPrompted, "USER_HAS_BEEN_PROMPTED_FOR_READ_PHONE_STATE_PERM should be in sync with HAS_PROMPTED_PERMISSIONS_SET");
        }
        return hasNeverPrompted;
    }

    public static boolean hasPermission(Context activity, String androidPermission) {
        Asserts.assertCondition(androidPermission != null);
        // Null settings are passed because the default strategy's grant check does not read the
        // settings store.
        PermissionPromptStrategy permissionPromptStrategy = PermissionModule.INSTANCE.getFactory().createStrategy(activity, null);
        boolean hasPermission = permissionPromptStrategy.isPermissionGranted(androidPermission);
        LOGGER.warn("PERM: androidPermission={}, hasPermission={}", androidPermission, hasPermission);
        return hasPermission;
    }

    public static boolean hasPhonePermission(Context activity) {
        return hasPermission(activity, DeviceIdProvider.PHONE_PERMISSION);
    }

    public static boolean hasApnSettingsPermissions(Context context) {
        // True only when both permissions are granted. checkCallingOrSelfPermission also counts
        // the grants of a calling process during IPC.
        return (context.checkCallingOrSelfPermission("android.permission.WRITE_APN_SETTINGS") == PackageManager.PERMISSION_GRANTED &&
        context.checkCallingOrSelfPermission("android.permission.CONNECTIVITY_INTERNAL") == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isNeverAskPermission(String androidPermission, SettingsStore2 preferenceAccessor) {
        return PermissionHelper.isNeverAskPermission(androidPermission, preferenceAccessor);
    }

    /**
     * check configuration for whether or not the given permission is required
     */
    public static boolean isPermissionRequired(String androidPermission) {
        // Walks every setup step whose action is REQUEST_PERMISSION and returns
        // isRequiredToProceed from the first config that maps to androidPermission. If no config
        // matches, it returns false.
        Map<String, SetupStepConfig> setupWizardConfig = MoboConfigInstance.get().getGlobal().getSetupWizardConfig().getSteps();
        for (String stepName : setupWizardConfig.keySet()) {
            SetupStepConfig setupStepConfig = setupWizardConfig.get(stepName);
            if (setupStepConfig != null && setupStepConfig.getStepAction() == SetupStepConfig.SetupWizardStepAction.REQUEST_PERMISSION) {
                SetupStepPermissionsConfig[] permissionConfigs = setupStepConfig.getPermissionsConfigs();
                for (SetupStepPermissionsConfig permissionsConfig : permissionConfigs) {
                    SetupStepPermissionsConfig.SetupWizardPermissions permissionAsSetupWizardPermission = permissionsConfig.getPermissionAsSetupWizardPermission();
                    try {
                        // Configs with no Android permission, such as NOTIFICATIONS below Android
                        // 13, throw NotFoundException here and are skipped.
                        if (androidPermission.equals(toAndroidPermission(permissionAsSetupWizardPermission))) {
                            return permissionsConfig.isRequiredToProceed();
                        }
                    } catch (NotFoundException e) {
                        // suppress ex; for non permission type setup wiz steps
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks if device location should be prompted; true for the global isPromptAccessFineLocation config or
     * location based features like NOTIFY_OPEN_WIFI or TRACK_DEAD_ZONES
     */
    public static boolean shouldPromptLocation(SettingsStore2 sharedPrefs) {
        // With the global config off, null prefs give false, while prefs with TRACK_DEAD_ZONES set
        // give true.
        return MoboConfigInstance.get().getGlobal().isPromptAccessFineLocation() || (sharedPrefs != null &&
                (sharedPrefs.getBooleanValue(SettingKey.NOTIFY_OPEN_WIFI) || sharedPrefs.getBooleanValue(SettingKey.TRACK_DEAD_ZONES)));
    }

    public static boolean isAboveApi28() {
        // True for API 29 (Q) and later, where background location is a separate permission.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    public static boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Prompts the permissions if needed
     *
     * @param context     the context where permission will be requested
     * @param permissions the permissions to be requested
     * @param preferenceAccessor          the prefs to get the permission requested state
     * @param handlerProvider    provides the result handler
     */
    public static boolean promptPermissions(Context context, List<String> permissions, SettingsStore2 preferenceAccessor, HandlerProvider handlerProvider) {
        // Calls promptPermissionsIfNeeded without forcing, so earlier-prompt history still filters
        // the phone and coarse-location permissions.
        return promptPermissionsIfNeeded(context, permissions, preferenceAccessor, false, handlerProvider);
    }

    /**
     * Prompts the permissions if needed
     *
     * @param context               the context where permission will be requested
     * @param permissions           the permissions to be requested
     * @param sharedPrefs                the prefs to get the permission requested state
     * @param isForceRequest        when true, the permission is prompted without regard to earlier prompts
     * @param handlerProviderResult provides the result handler
     * @return true if permissions are prompted, false when nothing needs to be prompted
     */
    public static boolean promptPermissionsIfNeeded(Context context, List<String> permissions, SettingsStore2 sharedPrefs, boolean isForceRequest, HandlerProvider handlerProviderResult) {
        // Builds a handler for each ungranted permission that passes its rule below, then prompts
        // for all of them together.
        PermissionPromptStrategy permissionPromptStrategy = PermissionModule.INSTANCE.getFactory().createStrategy(context, sharedPrefs);
        Map<String, PermissionHandler> handler = new HashMap<>();
        for (final String perm : permissions) {
            if (!permissionPromptStrategy.isPermissionGranted(perm)) {
                // A permission marked required in the setup wizard config is prompted even when
                // its other rules would skip it.
                boolean isPermRequired = isPermissionRequired(perm);
                PermissionHandler ph = null;
                switch (perm) {
                    // Fine location ignores prompt history. It is prompted when required, when
                    // forced, or when shouldPromptLocation reports a location feature.
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        boolean isPromptFineLocation = shouldPromptLocation(sharedPrefs);
                        LOGGER.debug("PERM: promptPermissions: perm={}, isPromptFineLocation={}", perm, isPromptFineLocation);
                        if (isPermRequired || isForceRequest || isPromptFineLocation) {
                            ph = handlerProviderResult.createHandler(context, Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                        break;
                    // Both phone permissions need the isPromptReadPhoneState config plus either
                    // force or no earlier prompt. Example: READ_PHONE_STATE is ungranted, not
                    // required, the config is on and it was never prompted. A handler is then made
                    // under the line-number key, and HandlerProvider answers that key with a base
                    // PermissionHandler.
                    case "android.permission.READ_PHONE_NUMBERS":
                    case Manifest.permission.READ_PHONE_STATE:
                        if (isPermRequired || (MoboConfigInstance.get().getGlobal().isPromptReadPhoneState() &&
                                (isForceRequest || hasNeverPromptedForPermission(perm, sharedPrefs)))) {
                            ph = handlerProviderResult.createHandler(context, "android.telephony.TelephonyManager.getLine1Number");
                        }
                        break;
                    // Coarse location follows the same rule as the phone permissions, using its
                    // own isPromptAccessCoarseLocation config.
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                        if (isPermRequired || (MoboConfigInstance.get().getGlobal().isPromptAccessCoarseLocation() &&
                                (isForceRequest || hasNeverPromptedForPermission(perm, sharedPrefs)))) {
                            ph = handlerProviderResult.createHandler(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                        }
                        break;
                    // Any other permission is prompted whenever it is not granted, with no config
                    // or history check.
                    default:
                        ph = handlerProviderResult.createHandler(context, perm);
                        break;
                }
                // A null handler means the rule skipped this permission, so it is neither added
                // nor prompted.
                if (ph != null) {
                    handler.put(perm, ph);
                }
            }
        }

        if (!handler.isEmpty()) {
            permissionPromptStrategy.promptForEntries(PermissionRegistry.INSTANCE, handler);
            return true;
        }
        return false;
    }

    /**
     * similar to promptPermissionsIfNeeded, but triggers a callback when REQUESTED permissions are granted;
     * fails early, if permissions are not granted
     */
    public static boolean requestPermissions(final List<String> permissions, final Context context, SettingsStore2 preferenceAccessor, final SimpleCallbackAPI<Void> callback) {
        LOGGER.warn("PERM: requestPermissions: requesting perms={}", permissions);
        // An empty list counts as all granted, so the callback fires at once and false is
        // returned.
        if (permissions.isEmpty()) {
            callback.callback(null);
            return false;
        }
        // Every prompt result runs the inner callback. Without this flag, several granted
        // permissions could call back more than once.
        final AtomicBoolean called = new AtomicBoolean(); //ensure callback only ever once
        boolean requestList = requestPermissionList(permissions, context, preferenceAccessor, new PermissionResultHandler.PermissionResultCallback() {
            @Override
            public void callback(PermissionResultHandler.PermissionResult result) {
                // check for ALL to be set
                for (String permission : permissions) {
                    // Checks the current grant state of every requested permission, not just the
                    // result passed in. The callback therefore fires only once all are granted; a
                    // missing grant returns early to wait for a later result.
                    boolean hasPermission = PermissionUtils.hasPermission(context, permission);
                    if (!hasPermission) {
                        LOGGER.warn("WIZ:PERM: requestPermissions: permission not granted={}", permission);
                        return;
                    }
                }
                if (!called.getAndSet(true)) {
                    LOGGER.warn("WIZ:PERM: requestPermissions: all permissions granted");
                    callback.callback(null);
                }
            }
        });
        return requestList;
    }

    /**
     * records whether a permission was prompted
     */
    public static void setPermissionPrompted(String androidPermission, boolean prompted, SettingsStore2 sharedPrefs) {
        // For the phone permission, also updates the legacy boolean that
        // hasNeverPromptedForPermission checks. The prompt time is recorded only when prompted is
        // true.
        PermissionHelper.setHasPromptedPermission(androidPermission, prompted, sharedPrefs);
        if (DeviceIdProvider.PHONE_PERMISSION.equals(androidPermission)) {
            if (prompted) {
                sharedPrefs.setLongIfChanged(SettingKey.READ_PHONE_STATE_PERMISSION_PROMPT_MILLS, System.currentTimeMillis());
            }
            sharedPrefs.setBooleanValue(SettingKey.USER_HAS_BEEN_PROMPTED_FOR_READ_PHONE_STATE_PERM, prompted);
        }
    }

    public static void setNeverAskPermission(String androidPermission, boolean permissionNeverAsk, SettingsStore2 sharedPrefs) {
        PermissionHelper.setNeverAskPermission(androidPermission, permissionNeverAsk, sharedPrefs);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
