package com.velledex.cacheengine.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velledex.utilities.logging.MoboLogger;

import app.vpn.control.VpnBase;

import org.slf4j.Logger;

/**
 * Passes screen on/off broadcasts to the screen state tracker; subclasses also hear whether the
 * device went to sleep.
 */
public class ScreenReceiver extends BroadcastReceiver {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ScreenReceiver.class.getSimpleName());

    public final Context context;
    public final VpnBase eventSink;

    public ScreenReceiver(Context context, VpnBase eventSink) {
        this.context = context;
        this.eventSink = eventSink;
    }

    /** Called after the tracker has the new state; asleep is true when the screen went off. */
    public void notifySleepState(boolean asleep) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean screenOn;
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screenOn = true;
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOn = false;
        } else {
            logger.debug("Ignoring {}", action);
            return;
        }
        eventSink.setScreenOn(screenOn);
        notifySleepState(!screenOn);
    }
}
