package app.inject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.velledex.utilities.logging.MoboLogger;

import app.vpn.control.VpnBase;

import org.slf4j.Logger;

/**
 * A broadcast receiver helper that registers its receiver for its filter as soon as it is built;
 * subclasses say which broadcasts ({@link #createFilter()}) and which receiver
 * ({@link #createReceiver(Context)}).
 */
public abstract class ScreenStateReceiver {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ScreenStateReceiver.class.getSimpleName());

    public final VpnBase store;
    public final BroadcastReceiver receiver;

    public ScreenStateReceiver(final Context context, final VpnBase store) {
        this.store = store;
        this.receiver = createReceiver(context);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, createFilter(), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, createFilter());
        }
    }

    public abstract IntentFilter createFilter();

    public abstract BroadcastReceiver createReceiver(Context context);
}
