/*
 * Starts the service class named by clientContext on a TaskScheduler thread and reports completion
 * to JobScheduler. Dependencies are injected in onCreate, before any onStartJob. If
 * startServiceWaitLock reports that the service did not start, platformRestrictions is enabled and
 * the start is tried once more.
 */
package com.velledex.util;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import app.billing.product.DeviceInfo;
import app.foreground.ServiceStarter;
import app.foreground.StartServiceWaiter;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.vpn.control.PlatformRestrictions;
import app.settings.TaskScheduler;

import com.velledex.utilities.logging.MoboLogger;

import javax.inject.Inject;

import org.slf4j.Logger;

@TargetApi(21)
public class StartServiceJob extends JobService {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(StartServiceJob.class.getSimpleName());
    public static Logger getLogger() { return logger; }

    @Inject public PlatformRestrictions platformRestrictions;
    @Inject public DeviceInfo clientContext;
    @Inject public StartServiceWaiter startServiceWaitLock;

    @Override
    public void onCreate() {
        super.onCreate();
        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).inject(this);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The work runs off the calling thread, so onStartJob returns true. The task itself calls
        // jobFinished without rescheduling, also after an exception, because the catch falls
        // through to that call.
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                getLogger().error("Attempting to start service");
                Context context = getApplicationContext();
                try {
                    Intent intent = new Intent(context, clientContext.getReceiverClass());
                    ServiceStarter.startServiceSafely(context, intent, platformRestrictions, clientContext);
                    // Only one retry follows a failed wait, and its outcome is not awaited.
                    if (!startServiceWaitLock.awaitStart()) {
                        getLogger().error("Couldn't startService, startForeground");
                        platformRestrictions.setEnabled(true);
                        ServiceStarter.startServiceSafely(context, intent, platformRestrictions, clientContext);
                    }
                } catch (Exception ex) {
                    getLogger().error("Error starting service", ex);
                }
                StartServiceJob.this.jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks for no reschedule; nothing here stops the task that is already
        // queued.
        return false;
    }
}
