/*
 * Runs a foreground service that, on each start command, fetches the heartbeat task from the
 * injected VpnController's active session and hands it to TaskScheduler. onCreate first puts the
 * service in the foreground through a ForegroundController and then injects the @Inject fields
 * from the application component. Because of that order, the fields are ready before
 * onStartCommand uses them. The service returns START_STICKY and does not allow binding.
 */
package com.velledex.cacheengine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.foreground.ForegroundController;
import app.settings.TaskScheduler;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.account.lookup.VpnController;
import app.billing.product.DeviceInfo;

import javax.inject.Inject;

import org.slf4j.Logger;

public class AndroidCasHeartbeatService extends Service {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(AndroidCasHeartbeatService.class.getSimpleName());

    @Inject
    public VpnController authManager;
    @Inject
    public DeviceInfo clientContext;
    @Inject
    public SettingsStore2 moboSharedPrefs;
    @Inject
    public VpnBase uiHelper;

    public ForegroundController heartbeatScheduler;

    public final void startHeartbeat() {
        logger.debug("HB: Starting heartbeat runnable");
        try{
            // A NotFoundException from either call skips scheduling for this start. It is reported
            // through Asserts with a false condition instead of being rethrown, so onStartCommand
            // still returns normally.
            Runnable heartbeatTask = authManager.getActiveSession().getHeartbeatTask();
            TaskScheduler.INSTANCE.execute(heartbeatTask);
        } catch (NotFoundException notFoundException) {
            Asserts.assertWithMessage(false, "Error running heartbeat, error=" + notFoundException.getMessage());
        }
    }


    public AndroidCasHeartbeatService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The controller is created before injection, and onStartCommand and onDestroy use it
        // later, so it must be set here.
        heartbeatScheduler = new ForegroundController(this);
        heartbeatScheduler.startForegroundWithoutIntent();

        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).inject(this);
    }

    public void onDestroy() {
        logger.debug("onDestroy");
        heartbeatScheduler.doNothing();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug( "HB: onStartCommand()");
        heartbeatScheduler.startCommand(intent);
        startHeartbeat();
        // START_STICKY asks the system to recreate the service after it is killed. In that case
        // the intent may be null, and it is passed to startCommand as it is.
        return Service.START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
