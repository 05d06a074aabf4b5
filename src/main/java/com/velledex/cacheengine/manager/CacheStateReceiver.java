package com.velledex.cacheengine.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;
import app.vpn.control.ProtectionService;
import app.vpn.control.CommandListener;

import org.slf4j.Logger;

public class CacheStateReceiver extends BroadcastReceiver {

    public static final Logger logger =
            MoboLogger.INSTANCE.getLogger(CacheStateReceiver.class.getSimpleName());


    public final IntentFilter stateChangeFilter = new IntentFilter("com.velledex.cacheengine.STATE_CHANGE");
    public final CommandListener listener;


    public CacheStateReceiver(CommandListener listener) {
        this.listener = listener;
        stateChangeFilter.addAction("com.velledex.cacheengine.ACTION_COMMAND");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            logger.debug("CacheStateReceiver: {}", intent);
            String action = intent.getAction();

            if (action == null) {
                Asserts.assertCondition(false);
                return;
            }

            if (action.equals("com.velledex.cacheengine.ACTION_COMMAND")) {
                listener.onCommand(context, intent.getIntExtra("com.velledex.cacheengine.command", 0),
                        intent.getIntExtra("com.velledex.cacheengine.int", 0),
                        intent.getStringExtra("com.velledex.cacheengine.string"));
            } else if (action.equals("com.velledex.cacheengine.STATE_CHANGE")) {
                ProtectionService.ServiceState2 state = ProtectionService.ServiceState2.UNINITIALIZED;
                Object obj = intent.getExtras() == null ? null : intent.getExtras().get("com.velledex.cacheengine.state");


                if (obj instanceof ProtectionService.ServiceState2) {
                    state = (ProtectionService.ServiceState2) obj;
                    listener.onStateChanged(context, state);
                } else {
                    Asserts.assertWithMessage(false, "Unexpected state: " + obj);
                }
            }
        } catch (RuntimeException e) {
            logger.error("Error from listener", e);
        }
    }
}
