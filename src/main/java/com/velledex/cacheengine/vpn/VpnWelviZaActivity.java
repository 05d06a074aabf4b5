/*
 * Main VPN screen that makes sure the system VPN permission is granted and the VPN service is
 * started. Each resume starts VpnCacheService and, while ENABLED is set and the last permission
 * result was not a cancel, runs checkVpn. checkVpn either launches the consent intent from
 * VpnPermissionHelper or starts the VPN straight away. The consent result comes back through
 * onActivityResult, whose static implementation records HASVPN and VPN_USER_CANCELLED and starts
 * the VPN on approval. The static helpers take any Activity and settings store, and an
 * "enable_and_close" extra makes the calling activity finish once the VPN is started or refused.
 */
package com.velledex.cacheengine.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.velledex.cacheengine.app.welviza.WelviZaActivity;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.exceptions.OtherVpnRunningException;

import app.foreground.ServiceStarter;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.ProtectionService;
import app.cache.vpn.OpenLanriLixHandler;
import app.cache.vpn.VpnPermissionHelper;
import app.reminder.ReminderLayoutRes;
import app.reminder.ReminderViewIds;

public class VpnWelviZaActivity extends WelviZaActivity {

    /**
     * Filled on the first OEMCompatability call from the config's OEM whitelist values, then
     * reused.
     */
    private String[] oems = null;
    /**
     * Trace for a refused prompt: the consent screen pauses this activity (true), onActivityResult
     * then stores false, so the following onResume skips checkVpn instead of prompting again at
     * once.
     */
    private boolean showVpnDialog = true;

    /**
     * The flag named blacklisted is set when Build.MANUFACTURER equals a whitelist entry, ignoring
     * case. The dialog shows only if nothing matched, neither setting is set, and the SDK is
     * exactly 19. For example, an unlisted manufacturer on API 19 with both settings false gets
     * the dialog, while the same device on API 21 does not.
     */
    private void OEMCompatability(final Context context) {
        if ( oems  == null ) {
            oems = MoboConfigInstance.get().getGlobal().getOemWhitelist().values().toArray(new String[0]);
        }
        String manufacturer = Build.MANUFACTURER;
        boolean blacklisted = false;
        if ( oems != null && oems.length > 0 && manufacturer != null ) {
            for ( String item : oems ) {
                if ( item.equalsIgnoreCase(manufacturer) ) {
                    blacklisted = true;
                }
            }
        }
        if (blacklisted == false && !moboSharedPrefs.getBooleanValue(SettingKey.WHITELIST_CHECKBOX) && !moboSharedPrefs.getBooleanValue(SettingKey.WHITELIST_SHOWN) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            showIncompatabilityDialog(moboSharedPrefs, context);
        }
    }

    private void showIncompatabilityDialog(final SettingsStore2 prefs, final Context context) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ReminderLayoutRes.incompatability_dialog, null);
        dialog.setTitle("Compatibility Warning").setCancelable(true).setView(view);
        final AlertDialog theDialog = dialog.create();
        final CheckBox showAgain = (CheckBox) view.findViewById(ReminderViewIds.show_again);
        final View okButton = view.findViewById(ReminderViewIds.ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored value is the inverse of the box: a checked "show again" box stores
                // false.
                if( showAgain.isChecked() ) {
                    prefs.setBooleanValue(SettingKey.WHITELIST_CHECKBOX, false);
                } else {
                    prefs.setBooleanValue(SettingKey.WHITELIST_CHECKBOX, true);
                }

                theDialog.dismiss();
                // After OK, the VPN permission flow runs using the current redirecting state.
                checkVpn(VpnWelviZaActivity.this, moboSharedPrefs, serviceManagerState.getNetworkTrafficRedirectingState());
            }
        });
        // Set before the dialog appears, so it counts as shown even if the user backs out of this
        // cancelable dialog without pressing OK.
        prefs.setBooleanValue(SettingKey.WHITELIST_SHOWN, true);
        theDialog.show();
    }

    public static void checkVpn(Activity activity, SettingsStore2 prefs, NetworkTrafficRedirectingState networkTrafficRedirectingState) {
        checkVpn(activity, prefs, networkTrafficRedirectingState, false);
    }

    /**
     * A non-null intent from requestVpnPermission means consent is still needed; null means it is
     * already granted. If another VPN is running, the exception is logged and nothing is changed,
     * including HASVPN.
     */
    public static void checkVpn(Activity activity, SettingsStore2 prefs, NetworkTrafficRedirectingState networkTrafficRedirectingState, boolean startBoostService) {
        Intent intent;
        try {
            intent = VpnPermissionHelper.requestVpnPermission(activity, networkTrafficRedirectingState,  startBoostService, true, prefs);
        } catch (OtherVpnRunningException e) {
            LOGGER.error("error "+e);
            return;
        }

        if (intent != null) {
            LOGGER.warn("startActivityForResult()");
            prefs.setBooleanValue(SettingKey.HASVPN, false);
            // Request code 0; onActivityResultImpl never reads requestCode and acts on resultCode
            // alone.
            activity.startActivityForResult(intent, 0);
        } else {
            LOGGER.warn("startVpn()");
            prefs.setBooleanValue(SettingKey.HASVPN, true);
            startVpn(activity);
        }
    }

    /**
     * Sends the start command first, then finishes the activity only when it was launched with the
     * enable_and_close extra.
     */
    public static void startVpn(final Activity activity) {
        ServiceManager.sendCommand(activity, ServiceManager.CMD_START);
        if(VpnWelviZaActivity.shouldCloseActivity(activity)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent id) {
        super.onActivityResult(requestCode, resultCode, id);
        // Stores whether the next onResume may run checkVpn again.
        showVpnDialog = onActivityResultImpl(requestCode, resultCode, id, this, moboSharedPrefs);
    }
    public static boolean onActivityResultImpl(int requestCode, int resultCode, final Intent id, Activity activity, SettingsStore2 prefs) {
        boolean result = true; // allows for prompt dialog to show

        // The prompt time is reset for every result. Result codes other than OK and CANCELED leave
        // the settings unchanged and return true.
        OpenLanriLixHandler.resetLastVpnPromptTime();
        if (resultCode == RESULT_OK) {
            LOGGER.warn("onActivityResultImpl, RESULT_OK");
            prefs.setBooleanValue(SettingKey.HASVPN, true);
            prefs.setBooleanValue(SettingKey.VPN_USER_CANCELLED, false);
            startVpn(activity);
        } else if (resultCode == RESULT_CANCELED) {
            LOGGER.warn("onActivityResultImp, RESULT_CANCELLED");
            // user cancelled
            prefs.setBooleanValue(SettingKey.VPN_USER_CANCELLED, true);
            result = false;
            if(shouldCloseActivity(activity)) {
                activity.finish();
            }
        }
        return result;
    }

    public static boolean shouldCloseActivity(final Activity activity) {
        // Returns false when the extra is absent.
        return activity.getIntent().getBooleanExtra("enable_and_close", false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Every creation of this activity clears ALLOW_DISABLE.
        moboSharedPrefs.setBooleanValue(SettingKey.ALLOW_DISABLE, false);
    }
    @Override
    public void onNewIntent(final Intent intent) {
        // Replacing the stored intent lets shouldCloseActivity read the enable_and_close extra
        // from the newest launch.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        showVpnDialog = true;
        LOGGER.warn("onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        LOGGER.warn("onResume()");
        // The cache service is started on every resume, before any permission check.
        ServiceStarter.startServiceSafely(this, new Intent(
                this.getApplicationContext(), VpnCacheService.class),
                platformRestrictions, clientContext);

        // The check runs only while the ENABLED setting is true and only when the last permission
        // result did not cancel it.
        if(moboSharedPrefs.getBooleanValue(SettingKey.ENABLED) && showVpnDialog){
            checkVpn(this, moboSharedPrefs, serviceManagerState.getNetworkTrafficRedirectingState());
        }
        super.onResume();
    }

    @Override
    public void onStateChanged(Context context, ProtectionService.ServiceState2 serviceState) {
        super.onStateChanged(context, serviceState);
    }

    @Override
    public void startCacheService() {
        // Starts the same service that onResume starts, through the same ServiceStarter path.
        ServiceStarter.startServiceSafely(this, new Intent(this, VpnCacheService.class), platformRestrictions , clientContext);
    }

    @Override
    public void startSettingsActivity() {
        // Opens the VPN-specific settings screen.
        Intent settingsIntent = new Intent(this, VpnSettingsActivity.class);
        startActivity(settingsIntent);
    }
}
