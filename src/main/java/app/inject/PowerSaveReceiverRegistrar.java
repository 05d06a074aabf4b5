/*
 * Supplies the power-related broadcast receiver and intent filter for the ScreenStateReceiver
 * base. It builds the receiver through AppBootstrap.createPowerReceiver with the inherited logger,
 * and the filter's actions depend on the running Android API level.
 */
package app.inject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.vpn.control.VpnBase;

public class PowerSaveReceiverRegistrar extends ScreenStateReceiver {

    public PowerSaveReceiverRegistrar(Context context, VpnBase vpnBase) {
        super(context, vpnBase);
    }

    @Override
    public BroadcastReceiver createReceiver(Context context) {
        return AppBootstrap.createPowerReceiver(logger);
    }

    @Override
    public IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        // The check is against API 23 (M); on older devices the idle-mode action is not added, so
        // doze changes are not delivered through this filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // doze mode
            filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
        }
        // API 21 (LOLLIPOP) gates the power-save-mode action. On API 23 and above, both gated
        // actions are added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // power save mode
            filter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
        }
        // power save whitelist changes
        filter.addAction("android.os.action.POWER_SAVE_WHITELIST_CHANGED");
        return filter;
    }
}
