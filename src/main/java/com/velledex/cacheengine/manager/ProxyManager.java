package com.velledex.cacheengine.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingsStore2;
import app.vpn.control.HeartbeatController;
import app.vpn.control.ProxyTestProbe;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Service that the cache service starts and binds to (CacheService.bindProxyService). It keeps a
 * heartbeat on the proxy through its HeartbeatController: at each interval it asks whether the
 * proxy is active, and when it is not it reports the controller's status and sends the start
 * command again. The binding is a Messenger; a message's what is handed to the controller as a
 * command.
 */
public class ProxyManager extends Service {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ProxyManager.class.getSimpleName());

    /** Connect timeout of one heartbeat check, in milliseconds. */
    public static final int HEARTBEAT_TIMEOUT_MS = 5000;

    @Inject
    public SettingsStore2 moboSharedPrefs;

    public HeartbeatController controller;

    public Handler handler;

    public Messenger messenger;

    public boolean started = false;

    public final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            beat();
        }
    };

    /** The heartbeat controller of this manager. */
    public HeartbeatController createController() {
        return new ProxyTestProbe("ProxyManagerSvc");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        controller = createController();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                logger.debug("Message {}", msg.what);
                controller.onCommand(ProxyManager.this,
                        new Intent("com.velledex.cacheengine.ACTION_COMMAND")
                                .putExtra("com.velledex.cacheengine.command", msg.what));
            }
        };
        messenger = new Messenger(handler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            started = true;
            controller.start(this, new SimpleCallbackAPI<Boolean>() {
                @Override
                public void callback(Boolean ok) {
                    logger.info("Heartbeat {} started: {}", controller.name, ok);
                    handler.postDelayed(heartbeat, controller.getCurrentInterval());
                }
            });
        }
        return START_STICKY;
    }

    /** One heartbeat: checks the proxy and schedules the next check. */
    public void beat() {
        if (controller.isEnabled() && !controller.isActive(this, HEARTBEAT_TIMEOUT_MS)) {
            logger.warn(controller.getStatusMessage(this));
            controller.sendStartCommand(this);
        }
        if (started) {
            handler.postDelayed(heartbeat, controller.getCurrentInterval());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        started = false;
        handler.removeCallbacks(heartbeat);
        super.onDestroy();
    }
}
