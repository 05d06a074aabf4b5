/*
 * Runs on the IntentService worker thread once for each delivered intent. When the intent carries
 * a Play Services activity-recognition result, its probable activities are copied into an
 * ArrayList and broadcast within the app's package under a fixed action and extra key. Intents
 * without a result are dropped without any broadcast or log.
 */
package com.velledex.user.activity;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.velledex.utilities.logging.MoboLogger;

import platform.compat.PendingIntents;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Receive activities
 */
public class ActivityRecognizedIntentService extends IntentService {
    public static final String serviceName = ActivityRecognizedIntentService.class.getName();
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(serviceName);

    public ActivityRecognizedIntentService() {
        // IntentService uses this name for its worker thread.
        super(serviceName);
    }

    public final void publishActivities(List<DetectedActivity> activities) {
        Intent i = new Intent("com.velledex.cacheengine.ACTIVITY_RECOGNITION_RESULT");
        i.putExtra("activity_recognized_intent_service_extra", new ArrayList(activities));
        PendingIntents.sendPackageBroadcast(getApplicationContext(), i);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            publishActivities(result.getProbableActivities());
        }
    }
}
