package com.velledex.cacheengine.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velledex.utilities.logging.MoboLogger;

import platform.compat.PendingIntents;
import app.foreground.ServiceStarter;
import app.vpn.control.PrivacyToggle;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.billing.product.DeviceInfo;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Receives the scheduled alarm and starts ManagedConfigIntentService.
 */
public class ManagedConfigBroadcastReceiver extends BroadcastReceiver {
    public static final Logger logger =
            MoboLogger.INSTANCE.getLogger(ManagedConfigBroadcastReceiver.class.getSimpleName());

    private static final int REQUEST_CODE = 592;

    @Inject
    public PrivacyToggle scheduleConfig;

    @Inject
    public DeviceInfo configTracker;

    public static Intent buildAlarmIntent(Context context) {
        // A time-based action makes each intent distinct.
        Intent intent = new Intent(context, ManagedConfigBroadcastReceiver.class);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Creates the pending intent fired by the schedule alarm.
     */
    public static PendingIntent createPendingIntent(Context context) {
        return PendingIntents.broadcastRequestWithFlags(context, REQUEST_CODE,
                buildAlarmIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void startSchedule(Context context) {
        cancelSchedule(context);
        logger.warn("ManagedConfigBroadcastReceiver.startSchedule() Starting alarm schedule");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createPendingIntent(context);

        if ((alarmManager != null)) {
            long alarmTime = System.currentTimeMillis() + 60000L;
            int currentApiVersion = Build.VERSION.SDK_INT;
            boolean exactAlarmSupported =
                    ((currentApiVersion < 31) || alarmManager.canScheduleExactAlarms());
            if (exactAlarmSupported && currentApiVersion >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime,
                        pendingIntent);
            } else if (exactAlarmSupported && currentApiVersion >= 19) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        } else {
            logger.error("ManagedConfigBroadcastReceiver.startSchedule() Unable to start alarm schedule. AlarmManager is NULL");
        }
    }

    public static void cancelSchedule(Context context) {
        logger.warn("ManagedConfigBroadcastReceiver.cancelSchedule() Cancelling schedule");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE, buildAlarmIntent(context),
                PendingIntents.cancelCurrentFlags());
        if (pendingIntent != null && alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(context)
                .getComponent()).inject(this);

        logger.error("ManagedConfigBroadcastReceiver.onReceive() intent={}", intent);
        ServiceStarter.startServiceSafely(context, new Intent(context, ManagedConfigIntentService.class),
                scheduleConfig, configTracker);
    }
}
