/*
 * Tracks screen on and off for the VPN client. createFilter selects only screen on and off
 * broadcasts. createReceiver first records the current screen state in the inherited store and
 * then returns a ScreenReceiver bound to that store.
 */
package app.inject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.velledex.cacheengine.manager.ScreenReceiver;

import app.vpn.control.VpnBase;

public class ScreenStateReceiverHandler extends ScreenStateReceiver {

    public ScreenStateReceiverHandler(Context context, VpnBase client) {
        super(context, client);
    }

    @Override
    public IntentFilter createFilter() {
        // Only these two screen broadcasts pass the filter.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

    @Override
    public BroadcastReceiver createReceiver(Context context) {
        // Start from the current screen state before listening for changes.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.store.setScreenOn(pm.isScreenOn());
        return new ScreenReceiver(context, this.store);
    }

}
