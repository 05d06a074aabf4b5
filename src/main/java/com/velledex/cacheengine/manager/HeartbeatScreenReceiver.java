package com.velledex.cacheengine.manager;

import android.content.Context;
import android.content.Intent;

import com.velledex.utilities.logging.MoboLogger;

import app.vpn.control.VpnBase;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.account.lookup.VpnController;

import javax.inject.Inject;

import org.slf4j.Logger;

public class HeartbeatScreenReceiver extends ScreenReceiver {
    public static final Logger logger =
            MoboLogger.INSTANCE.getLogger(HeartbeatScreenReceiver.class.getSimpleName());

    @Inject
    public VpnController authMgr;

    public HeartbeatScreenReceiver(Context context, VpnBase eventSink) {
        super(context, eventSink);
    }

    @Override
    public void notifySleepState(boolean asleep) {
        logger.debug("SCREEN: onSleepStateChanged, asleep={}", asleep);
        authMgr.flushDns(asleep, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(context.getApplicationContext())
                .getComponent())
                .inject(this);

        super.onReceive(context, intent);
    }
}
