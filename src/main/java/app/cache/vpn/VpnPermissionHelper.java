/*
 * Wraps Android's VpnService.prepare to learn whether this app holds VPN permission, stores the
 * answer in settings, and launches the system consent prompt when it does not.
 * checkVpnPermissionAndRevoked does the core work: it may refuse when another VPN is active, calls
 * prepare, reports hasVpn and optionally clears the revoked flag through a listener, and returns
 * the consent intent or null. buildPermissionIntent adapts that listener to settings keys.
 * checkVpn turns the intent into a prompt. checkVpnAndStartIfNeeded starts the VPN service once
 * permission is held.
 */
package app.cache.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.velledex.cacheengine.app.SimpleBaseActivity;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.vpn.VpnCacheService;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.OtherVpnRunningException;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.product.DeviceInfo;
import app.core.engine.VpnStateChecker;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.foreground.ServiceStarter;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import org.slf4j.Logger;

/*
 * This class handles the case where VPN permission has not been granted
 */
public class VpnPermissionHelper {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(VpnPermissionHelper.class.getSimpleName());

    /**
     * Check VPN permission and launch the permission prompt if needed.
     *
     * @param activity
     * @param moboSharedPrefs
     * @param clearRevoked
     * @param requestCode
     * @param networkTrafficRedirectingState
     * @return true if VPN permission is already granted
     */
    public static boolean checkVpn(Activity activity, final SettingsStore2 moboSharedPrefs, final boolean clearRevoked,
                                   int requestCode, NetworkTrafficRedirectingState networkTrafficRedirectingState) {
        // Asserts this is not an SDK build before any permission work.
        Asserts.assertCondition(!Platform.isSdk());
        Intent prepareIntent = null;
        try {
            // allowOtherVpn is true here, so ensureNoOtherVpn returns at once and the catch below
            // cannot be reached.
            prepareIntent = buildPermissionIntent(activity, moboSharedPrefs, clearRevoked, networkTrafficRedirectingState, true); // allow other VPNs
        } catch (OtherVpnRunningException e) {
            // never happens
        }
        if (prepareIntent == null)
            return true; // has right permission

        LOG.warn("VPN: checkVpn() VPN permission not granted, starting activity with intent to prompt for permission");
        // The user's answer arrives later in the activity's onActivityResult under requestCode;
        // this method returns false without waiting.
        activity.startActivityForResult(prepareIntent, requestCode);
        return false;
    }

    /**
     * Same as checkVpn but uses request code 0. It can still launch the permission prompt.
     */
    public static boolean checkVpnNoRequest(Activity activity, final SettingsStore2 moboSharedPrefs, final boolean clearRevoked,
                                           NetworkTrafficRedirectingState networkTrafficRedirectingState) {
        return checkVpn(activity, moboSharedPrefs, clearRevoked, 0, networkTrafficRedirectingState);
    }

    /**
     * Check that VPN is enabled, launch permission prompt if needed.
     */
    public static void checkVpnAndStartIfNeeded(Activity activity, final SettingsStore2 moboSharedPrefs, final PrivacyToggle VPNManager,
                                                 DeviceInfo appConfig, NetworkTrafficRedirectingState networkTrafficRedirectingState,
                                                 boolean isOneTime) {

        // isOneTime is passed as clearRevoked, so a one-time start also clears the stored revoked
        // flag once permission is confirmed. If the prompt was launched instead, nothing else
        // happens.
        if (!checkVpnNoRequest(activity, moboSharedPrefs, isOneTime, networkTrafficRedirectingState))
            return;

        // VPN has been given
        LOG.warn("VPN: checkVpnAndStartIfNeeded() Starting VPN");
        Intent intent = new Intent(activity, VpnCacheService.class);
        ServiceStarter.startServiceSafely(activity, intent, VPNManager, appConfig);
        // The start command is sent right after the service start request.
        ServiceManager.sendCommand(activity, ServiceManager.CMD_START);
    }

    public static void startVpnIfEnabled(SimpleBaseActivity activity, ProtectionService protectionService,
                                         SettingsStore2 moboSharedPrefs, PrivacyToggle VPNManager,
                                         DeviceInfo appConfig, boolean isOneTime) {

        // When the configured UI shows more than one feature, the method neither prompts nor
        // starts anything; with zero or one feature it goes on.
        if (MoboConfigInstance.get().getGlobal().getFeatureUI().getNumberFeaturesDisplayed() > 1) {
            return;
        }

        try {
            // If the VPN is not ready, the user is sent to appConfig's alarm class and this
            // activity is finished; VpnSetupConfig, for example, returns its setup wizard there.
            // Otherwise permission is checked and the service started.
            if (!OpenLanriLixHandler.isVpnReady(activity, protectionService, moboSharedPrefs)) {
                activity.startActivity(new Intent(activity, appConfig.getAlarmClass()));
                activity.finish();
            } else {
                checkVpnAndStartIfNeeded(activity, moboSharedPrefs, VPNManager, appConfig,
                        protectionService.getNetworkTrafficRedirectingState(), isOneTime);
            }
        } catch (OtherVpnRunningException e) {
            // isVpnReady declares this exception. The activity then stays where it is, with only a
            // log entry.
            LOG.warn("VPN: Another VPN running, not taking over");
        }
    }

    /**
     * Receives the two results of a permission check, so checkVpnPermissionAndRevoked can store
     * them without depending on a settings type.
     */
    public interface VpnStateListener {
        void setHasVpn(boolean value);

        void setVpnRevoked(boolean value);
    }

    public static Intent checkVpnPermissionAndRevoked(Context context, VpnStateListener moboSharedPrefs, final boolean clearRevoked,
                                                       NetworkTrafficRedirectingState networkTrafficRedirectingState,
                                                       boolean allowOtherVpn
    ) throws OtherVpnRunningException {
        // Runs before prepare so that, unless allowOtherVpn is set, an active foreign VPN aborts
        // the check with OtherVpnRunningException and nothing is recorded.
        ensureNoOtherVpn(context, networkTrafficRedirectingState, allowOtherVpn);
        Intent prepareIntent = getVpnPrepareIntent(context);
        boolean hasVpn = prepareIntent == null; // if prepare succeeded, we have VPN  permission
        LOG.warn("VPN: checkVpnPermissionAndRevoked() setting HASVPN={}", hasVpn);
        // Written on every call, true or false, so the stored value follows the latest prepare
        // result.
        moboSharedPrefs.setHasVpn(hasVpn);
        // The revoked flag is only cleared here, never set, and only when permission is held and
        // the caller asked for it.
        if (hasVpn && clearRevoked) {
            moboSharedPrefs.setVpnRevoked(false);
        }
        return prepareIntent;
    }

    /**
     * @param context
     * @param moboSharedPrefs
     * @return null if permission already exists, else the intent that asks for it
     */
    public static Intent buildPermissionIntent(Context context, SettingsStore2 moboSharedPrefs, boolean clearRevoked,
                                              NetworkTrafficRedirectingState networkTrafficRedirectingState, boolean allowOtherVpn) throws OtherVpnRunningException {

        // Maps listener calls onto the HASVPN and VPN_REVOKED keys of the given store.
        return checkVpnPermissionAndRevoked(context,
                new VpnStateListener() {
                    @Override
                    public void setHasVpn(boolean value) {
                        moboSharedPrefs.setBooleanValue(SettingKey.HASVPN, value);
                    }

                    @Override
                    public void setVpnRevoked(boolean value) {
                        moboSharedPrefs.setBooleanValue(SettingKey.VPN_REVOKED, value);
                    }
                },
                clearRevoked, networkTrafficRedirectingState, allowOtherVpn);
    }

    public static boolean isVpnPrepared(Context context) {
        // Calls prepare without the other-VPN check and without recording anything in settings.
        return VpnService.prepare(context) == null;
    }

    /**
     * Returns null when the app already holds VPN permission; otherwise it returns the system
     * intent that asks for it.
     */
    public static Intent getVpnPrepareIntent(Context context) {
        LOG.debug("VPN: VpnService.prepare");
        return VpnService.prepare(context);
    }

    /**
     * Same result as buildPermissionIntent, after asserting a non-SDK build. It throws when
     * allowOtherVpn is false and another VPN is active.
     */
    public static Intent requestVpnPermission(Context appContext,
                                              NetworkTrafficRedirectingState networkTrafficRedirectingState,
                                              boolean allowOtherVpn, boolean clearRevoked, SettingsStore2 moboSharedPrefs) throws OtherVpnRunningException {
        Asserts.assertCondition(!Platform.isSdk());
        return buildPermissionIntent(appContext, moboSharedPrefs, clearRevoked, networkTrafficRedirectingState, allowOtherVpn);
    }

    /**
     * Verify that no VPN is active, unless allowed.
     *
     * @param context
     * @param networkTrafficRedirectingState
     * @param allowOtherVpn
     * @throws OtherVpnRunningException
     */
    public static void ensureNoOtherVpn(Context context, NetworkTrafficRedirectingState networkTrafficRedirectingState,
                                       boolean allowOtherVpn) throws OtherVpnRunningException {

        // allowOtherVpn short-circuits, so VpnStateChecker is not consulted when other VPNs are
        // allowed.
        if (allowOtherVpn || VpnStateChecker.isNoOtherVpnActive(context, LOG, networkTrafficRedirectingState))
            return;
        throw new OtherVpnRunningException("a vpn has already been established by another application");
    }

}
