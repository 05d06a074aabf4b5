/*
 * Holds a PrivacyToggle and a DeviceInfo for the AuthLog subclass, and in its constructor creates
 * a screen-state receiver helper and a power-save receiver helper, both tied to the given Context
 * and VpnBase.
 */
package app.inject;

import android.content.Context;

import com.velledex.utilities.logging.MoboLogger;

import app.billing.product.DeviceInfo;
import app.capture.AuthLog;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.VpnBase;

import org.slf4j.Logger;

public class NetworkStateMonitor extends AuthLog {

    public static final Logger LOG6 = MoboLogger.INSTANCE.getLogger(NetworkStateMonitor.class.getSimpleName());

    public NetworkStateMonitor(Context context, final PrivacyToggle store, final DeviceInfo settings,
                               final VpnBase vpnBase) {
        this.store = store;
        this.settings = settings;
        // The two helpers are constructed and not kept, so anything they do must start inside
        // their constructors, and this class has no way to reach them later.
        new ScreenStateReceiverHandler(context, vpnBase);
        new PowerSaveReceiverRegistrar(context, vpnBase);
    }

    public final PrivacyToggle store;
    public final DeviceInfo settings;

}
