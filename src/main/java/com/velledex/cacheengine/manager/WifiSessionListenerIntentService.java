/*
 * Blocks a worker thread while listening for connectivity changes, and once the current connection
 * is no longer WIFI it broadcasts a caller-supplied action intent and stops. onHandleIntent stores
 * EXTRA_ACTION_INTENT, registers the receiver built in onCreate and waits on lock. On
 * CONNECTIVITY_ACTION the receiver refreshes the connection details, checks the type, broadcasts
 * the action intent if one is set and notifies lock. A CANCEL_LISTENER broadcast, as sent by
 * cancelListener, notifies lock without sending anything. The finally block unregisters the
 * receiver and clears actionIntent, so each intent gets its own listening session, and
 * IntentService makes a second intent wait until the first session ends.
 */
package com.velledex.cacheengine.manager;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.logging.MoboLogger;

import platform.compat.PendingIntents;
import app.foreground.ForegroundController;
import app.settings.ConnectionTypeInfo;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.vpn.control.PrivacyToggle;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.billing.product.DeviceInfo;

import javax.inject.Inject;

import org.slf4j.Logger;

public class WifiSessionListenerIntentService extends IntentService {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(WifiSessionListenerIntentService.class.getSimpleName());
    @Inject
    public AbstractConnectionManager connectionDetailsMgr;
    @Inject
    public ConnectionInfoManager cacheEngineContext;
    @Inject
    public PrivacyToggle platformRestrictions;
    @Inject
    public DeviceInfo clientContext;
    /**
     * Built once in onCreate and registered again for each handled intent.
     */
    public BroadcastReceiver listenerReceiver;
    /**
     * Written by the worker thread in onHandleIntent and read by the receiver when a broadcast is
     * delivered; it is null outside a session.
     */
    public Intent actionIntent;
    /**
     * The monitor shared by the worker's wait and the receiver's notify.
     */
    public final Object lock = new Object();
    public ForegroundController lifecycleHelper;

    public WifiSessionListenerIntentService() {
        super(WifiSessionListenerIntentService.class.getSimpleName());
    }

    /**
     * forceUpdate runs first so the type read next reflects the new connection rather than a
     * cached one. A true result ends the session.
     */
    public final boolean checkConnection(NetworkInfo networkInfo) {
        connectionDetailsMgr.forceUpdate(false);
        final ConnectionTypeInfo connectionInfo = cacheEngineContext.getCurrentTypeInfo();
        logger.warn("onReceive: connectionType={} isSecured={}", connectionInfo.getType(), connectionInfo.isSecure());
        // We cancel if we are no longer looking at the WIFI state
        return connectionInfo.getType() != ConnectionType.WIFI;
    }

    public final BroadcastReceiver createConnectivityReceiver() {
        return new BroadcastReceiver() {

            // notify wakes the worker blocked in onHandleIntent, which then unregisters the
            // receiver and returns.
            public final void cancel() {
                logger.warn("Cancelling listener");
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                logger.warn("Received " + intent);
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    final NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (shouldCancel(WifiSessionListenerIntentService.this, networkInfo)) {
                        logger.warn("Received " + networkInfo + " sending " + getActionIntent(WifiSessionListenerIntentService.this));
                        // Without an action intent, the session still ends but nothing is
                        // broadcast.
                        if (getActionIntent(WifiSessionListenerIntentService.this) != null) {
                            PendingIntents.sendPackageBroadcast(context, WifiSessionListenerIntentService.this.actionIntent);
                        }
                        cancel();
                    }
                } else if ("com.melvinor.WifiSessionListenerIntentService.CANCEL_LISTENER".equals(intent.getAction())) {
                    cancel();
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lifecycleHelper = new ForegroundController(this);
        lifecycleHelper.startForegroundWithoutIntent();

        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).inject(this);

        listenerReceiver = createConnectivityReceiver();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        lifecycleHelper.handleIntent(intent);

        // IntentService can deliver a null intent; the foreground helper still sees it before this
        // early return.
        if (intent == null) {
            return;
        }

        actionIntent = intent.getParcelableExtra("EXTRA_ACTION_INTENT");

        try {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction("com.melvinor.WifiSessionListenerIntentService.CANCEL_LISTENER");
            // Register receiver to start listening
            registerReceiver(listenerReceiver, intentFilter);

            // Block until we get a thread interrupt or the listener cancels
            synchronized (lock) {
                try {
                    // The wait has no condition loop, so any notify on lock ends the session.
                    lock.wait();
                    logger.warn("Finished");
                } catch (InterruptedException e) {
                    logger.warn("Wait interrupted, exiting");
                }
            }
        } finally {
            // Runs on normal exit and after an interruption alike, so the receiver never stays
            // registered past this call.
            PendingIntents.unregisterReceiverSafely(this, listenerReceiver);
            actionIntent = null;
        }
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Lets the anonymous receiver reach the instance check; true means the connection is no longer
     * WIFI.
     */
    public static boolean shouldCancel(WifiSessionListenerIntentService wifiSessionListenerIntentService, NetworkInfo networkInfo) {
        return wifiSessionListenerIntentService.checkConnection(networkInfo);
    }

    public static Intent getActionIntent(WifiSessionListenerIntentService wifiSessionListenerIntentService) {
        return wifiSessionListenerIntentService.actionIntent;
    }

    public static Object getLock(WifiSessionListenerIntentService wifiSessionListenerIntentService) {
        return wifiSessionListenerIntentService.lock;
    }

    /**
     * Reaches only a receiver currently registered by an active session; with no session running,
     * nothing handles the broadcast.
     */
    public static void cancelListener(Context context) {
        PendingIntents.sendPackageBroadcast(context, new Intent("com.melvinor.WifiSessionListenerIntentService.CANCEL_LISTENER"));
    }
}
