/*
 * Tracks the user's current physical activity through Play Services activity recognition and
 * reports each change to registered listeners. addListener checks the DETECT_USER_ACTIVITY setting
 * and the recognition permission before it calls startListening. On its first run, startListening
 * registers this object as a receiver for two private actions and requests both transition updates
 * and periodic updates through PendingIntents. onReceive turns each broadcast into a new
 * currentActivity and currentActivityName, then calls every listener with the name when the value
 * changed. Removing the last listener cancels the stored requests and unregisters the receiver.
 * The default listener writes the name into a developer overlay slot.
 */
package com.velledex.user.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.Task;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.ActivityRecognizer;
import app.inject.AppSubcomponent2;
import app.inject.MelvinorContext;
import app.inject.MelvinorContextHolder;
import app.settings.Asserts;
import app.settings.NameProvider;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.vpn.control.VpnBase;
import platform.compat.PendingIntents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * The permission is checked in addListener before it calls startListening, so the Play Services
 * calls themselves carry no check.
 */
@SuppressLint("MissingPermission")
public class UserActivityManager extends BroadcastReceiver implements NameProvider, ActivityRecognizer {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(UserActivityManager.class.getName());
    /**
     * Concatenating a Class uses its toString(), so the action reads "class
     * com.velledex.user.activity.UserActivityManager.UPDATE", with a leading "class " and a space.
     */
    public static final String UPDATE_ACTION = UserActivityManager.class + ".UPDATE";
    public static final String TRANSITION_ACTION = UserActivityManager.class + ".TRANSITION";
    /**
     * True on API 29 and later, where activity recognition is a platform runtime permission; this
     * flag picks the permission name in addListener and getNames.
     */
    public final static boolean requiresQPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Built by double-brace initialization as an anonymous HashMap subclass; codes missing from it
     * are rendered as "OTHER(n)" by activityName.
     */
    public static Map<Integer, String> ACTIVITY_NAMES = new HashMap<Integer, String>() {
        {
            put(DetectedActivity.IN_VEHICLE, "vehicle");
            put(DetectedActivity.ON_BICYCLE, "bicycle");
            put(DetectedActivity.ON_FOOT, "foot");
            put(DetectedActivity.RUNNING, "running");
            put(DetectedActivity.WALKING, "walking");
            put(DetectedActivity.STILL, "still");
            put(DetectedActivity.TILTING, "tilting");
            put(DetectedActivity.UNKNOWN, "UNKNOWN");
        }
    };
    /**
     * Transitions are requested only for these six types; TILTING and UNKNOWN are absent, so
     * transition events never carry them.
     */
    public static final int[] ACTIVITY_TYPES = new int[]{
            DetectedActivity.IN_VEHICLE,
            DetectedActivity.ON_BICYCLE,
            DetectedActivity.ON_FOOT,
            DetectedActivity.STILL,
            DetectedActivity.WALKING,
            DetectedActivity.RUNNING
    };
    public static final List<ActivityTransition> transitions = new ArrayList<>();
    static {
        // Builds 12 transitions, an ENTER and an EXIT for each of the six types, all sent in one
        // ActivityTransitionRequest.
        for (int activity : ACTIVITY_TYPES) {
            transitions.add(new ActivityTransition.Builder().setActivityType(activity).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());
            transitions.add(new ActivityTransition.Builder().setActivityType(activity).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).build());
        }
    }
    /**
     * Static, so the last results are shared by every instance; onReceive sets them after handling
     * each broadcast, whether or not the activity changed.
     */
    public static ActivityRecognitionResult lastRecognitionResult;
    public static List<ActivityTransitionEvent> lastTransitionEvents;

    /**
     * Both injected fields are filled in the constructor before first use and filled again at the
     * start of each onReceive.
     */
    @Inject
    public SettingsStore2 moboSharedPrefs;
    @Inject
    public VpnBase uiHelper;

    public final Context context;
    /**
     * Changed only through updateActivity, which also keeps currentActivityName equal to
     * activityName(currentActivity).
     */
    public int currentActivity = DetectedActivity.UNKNOWN;
    public String currentActivityName = activityName(DetectedActivity.UNKNOWN);
    public SimpleCallbackAPI<String> activityListener;
    // Smallest update interval requested by any listener
    public long minIntervalMillis = Long.MAX_VALUE;
    /**
     * Holds one entry per request made by startListening, so that removeListener can cancel each
     * request with the same PendingIntent.
     */
    public final Set<ActivityIntentPair> registrations = new HashSet<>();
    /**
     * Set by startListening; cleared only when removeListener empties the listener set.
     */
    public boolean registered = false;
    /**
     * onReceive calls listeners on a copy of this set, so a callback that adds or removes a
     * listener does not disturb the loop.
     */
    public final Set<SimpleCallbackAPI<String>> listeners = new HashSet<>();

    /**
     * Keeps only the application context, and injection must come before the setting read below,
     * or moboSharedPrefs would be null.
     */
    public UserActivityManager(Context context) {
        this.context = context.getApplicationContext();
        MelvinorContextHolder contextHolder = MelvinorContextHolder.INSTANCE;
        MelvinorContext appContext = contextHolder.requireContext(context.getApplicationContext());
        AppSubcomponent2 appSubcomponent = (AppSubcomponent2) appContext.getSession();
        appSubcomponent.inject(this);

        if (moboSharedPrefs.getBooleanValue(SettingKey.DETECT_USER_ACTIVITY)) {
            // At this point currentActivity is still UNKNOWN, so the overlay starts with the
            // truncated name of ActivityType.UNKNOWN.
            uiHelper.setDeveloperOverlayFragment(VpnBase.ManagedComponent.UserActivity.ordinal(), StringUtils.truncateWith(getActivityType().name(), 4, false));
        }
    }

    /**
     * Checks for a recognition result before a transition result; callers cast the returned object
     * by the intent's action. If the intent holds neither, NotFoundException is thrown, which
     * onReceive catches and logs.
     */
    public static Object extractResult(Intent intent) throws NotFoundException {
        if (ActivityRecognitionResult.hasResult(intent)) {
            return ActivityRecognitionResult.extractResult(intent);
        }
        if (ActivityTransitionResult.hasResult(intent)) {
            return ActivityTransitionResult.extractResult(intent);
        }
        throw new NotFoundException("No activity result");
    }

    /**
     * For example, DetectedActivity.STILL gives "still", and an unmapped code such as 99 gives
     * "OTHER(99)".
     */
    public static String activityName(int activity) {
        String rv = ACTIVITY_NAMES.get(activity);
        if (rv == null) {
            return "OTHER(" + activity + ")";
        }
        return rv;
    }

    /**
     * Reached only through the default listener, which is added only while the setting is on, so
     * the assertion checks that the setting has not been turned off since.
     */
    private void reportActivity(String title) {
        Asserts.assertCondition(moboSharedPrefs.getBooleanValue(SettingKey.DETECT_USER_ACTIVITY));
        uiHelper.setDeveloperOverlayFragment(VpnBase.ManagedComponent.UserActivity.ordinal(), StringUtils.truncateWith(title, 4, false));
    }

    private void onTransitionRequestComplete(Intent intent, PendingIntent pendingIntent, Task<Void> task) {
        handleRequestResult(task, intent.getAction(), pendingIntent);
    }

    private void onUpdateRequestComplete(Intent intent, PendingIntent pendingIntent, Task<Void> task) {
        handleRequestResult(task, intent.getAction(), pendingIntent);
    }

    /**
     * Unlike activityName, this maps every unlisted code to UNKNOWN rather than to a distinct
     * value.
     */
    public static ActivityType toActivityType(int activity) {
        switch (activity) {
            case DetectedActivity.IN_VEHICLE:
                return ActivityType.IN_VEHICLE;
            case DetectedActivity.ON_BICYCLE:
                return ActivityType.ON_BICYCLE;
            case DetectedActivity.ON_FOOT:
                return ActivityType.ON_FOOT;
            case DetectedActivity.STILL:
                return ActivityType.STILL;
            case DetectedActivity.TILTING:
                return ActivityType.TILTING;
            case DetectedActivity.WALKING:
                return ActivityType.WALKING;
            case DetectedActivity.RUNNING:
                return ActivityType.RUNNING;
            case DetectedActivity.UNKNOWN:
            default:
                return ActivityType.UNKNOWN;
        }
    }

    /**
     * The assertion allows removing a listener that was never added only while nothing is
     * registered. Once the set is empty, each stored request is cancelled through the API matching
     * its action, and the receiver is unregistered.
     */
    public synchronized void removeListener(SimpleCallbackAPI<String> listener) {
        logger.warn("Disabling activity detection: {}", listener);
        Asserts.assertCondition(listeners.contains(listener) || !registered);
        listeners.remove(listener);

        if (listeners.isEmpty()) {
            for (ActivityIntentPair registration : registrations) {
                logger.warn("Unregistering: {}", registration.intent.getAction());
                if (registration.intent.getAction().equals(TRANSITION_ACTION)) {
                    ActivityRecognition.getClient(context).removeActivityTransitionUpdates(registration.pendingIntent);
                }
                else if (registration.intent.getAction().equals(UPDATE_ACTION)) {
                    ActivityRecognition.getClient(context).removeActivityUpdates(registration.pendingIntent);
                }
                else {
                    // Only TRANSITION_ACTION and UPDATE_ACTION are ever stored, so any other
                    // action fails the assertion.
                    Asserts.assertCondition(false);
                }
            }
            PendingIntents.unregisterReceiverSafely(context, this);
            registered = false;
        }
        else {
            // While any listener remains, requests must still be active.
            Asserts.assertCondition(registered);
        }
    }

    /**
     * Can be called repeatedly; once registered it only checks that requests exist, and it always
     * returns true.
     */
    public final synchronized boolean startListening() {
        if (registered) {
            Asserts.assertCondition(registrations.size() > 0);
        }
        else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(TRANSITION_ACTION);
            filter.addAction(UPDATE_ACTION);
            // The receiver is registered before the requests are made, so a result delivered as
            // soon as a request succeeds already has a receiver.
            PendingIntents.registerReceiverCompat(context, this, filter);

            registrations.add(requestTransitionUpdates());
            // Uses the smallest interval seen so far, but only on the first registration. For
            // example, adding listeners with 60000 and then 10000 leaves updates at 60000, because
            // the second call finds registered already true.
            registrations.add(requestActivityUpdates(minIntervalMillis));
            registered = true;
        }
        Asserts.assertCondition(registered);
        return true;
    }

    public final boolean registerDefaultListener() {
        // The interval comes from the global configuration, and the listener is the shared
        // instance from getActivityListener.
        return addListener(MoboConfigInstance.get().getGlobal().getActivityDetectionIntervalMillis(), getActivityListener());
    }

    /**
     * Returns false when the setting is off, without adding anything. Otherwise the listener is
     * added and the interval lowered before the permission check, so a caller refused for lack of
     * permission still has its listener in the set.
     */
    public boolean addListener(long minIntervalMillis, SimpleCallbackAPI<String> listener) {
        if (!moboSharedPrefs.getBooleanValue(SettingKey.DETECT_USER_ACTIVITY)) {
            return false;
        }

        if (!listeners.contains(listener)) {
            logger.warn("Enabling activity listener: {}", listener);
            listeners.add(listener);
        }
        else {
            logger.info("Activity listener already added: {}", listener);
        }

        // The field starts at Long.MAX_VALUE, so the first call sets it. For example, MAX_VALUE
        // and then 30000 gives 30000, and a later 60000 leaves it at 30000.
        this.minIntervalMillis = Math.min(this.minIntervalMillis, minIntervalMillis);

        String permission;
        if (requiresQPermission) {
            permission = Manifest.permission.ACTIVITY_RECOGNITION;
        }
        else {
            // Before API 29 the permission is declared under the Play Services name rather than
            // the platform one.
            permission = "com.google.android.gms.permission.ACTIVITY_RECOGNITION";
        }

        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            logger.info("No permission: {}", permission);
            return false;
        }

        return startListening();
    }

    /**
     * Creates the listener lazily and then always returns the same object. The anonymous class
     * keeps Object's identity equality, so removeDefaultListener finds and removes the exact
     * instance that registerDefaultListener added to the HashSet.
     */
    public synchronized SimpleCallbackAPI<String> getActivityListener() {
        if (activityListener == null) {
            activityListener = new SimpleCallbackAPI<String>() {
                @Override
                public void callback(String title) {
                    reportActivity(title);
                }
            };
        }
        return activityListener;
    }

    /**
     * Logs every outcome; on failure, asserts with the exception's text. The catch covers a
     * RuntimeException raised while building that text, for instance when getException() returns
     * null.
     */
    public final void handleRequestResult(Task<Void> task, String action, PendingIntent pendingIntent) {
        logger.warn("onComplete: {} action={} pi={}", task.isSuccessful() ? "SUCCESS" : "FAIL", action, pendingIntent);
        if (!task.isSuccessful()) {
            try {
                Asserts.assertWithMessage(false, task.getException().toString());
            } catch (RuntimeException ex) {
                Asserts.assertWithMessage(false, ex.getMessage());
            }
        }
    }

    /**
     * Handles a task that is already complete at once, and otherwise on completion. Returns the
     * PendingIntent with its Intent so the request can be cancelled later.
     */
    public final ActivityIntentPair requestTransitionUpdates() {
        logger.debug("Request transitions: {}", context);
        Intent intent = new Intent(TRANSITION_ACTION);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Both requests use request code 0, but their actions differ, so the intents are not
        // filterEquals and the two PendingIntents stay distinct instead of one replacing the
        // other.
        final PendingIntent pendingIntent = PendingIntents.broadcastIntentFull(context, 0, intent, flags, true);

        Task<Void> task = ActivityRecognition.getClient(context).requestActivityTransitionUpdates(
                new ActivityTransitionRequest(transitions),
                pendingIntent);

        if (task.isComplete()) {
            handleRequestResult(task, intent.getAction(), pendingIntent);
        } else {
            task.addOnCompleteListener(completed -> onTransitionRequestComplete(intent, pendingIntent, completed));
        }

        return new ActivityIntentPair(pendingIntent, intent);
    }

    /**
     * Same flow as requestTransitionUpdates, but asks for periodic recognition results at the
     * given interval.
     */
    public final ActivityIntentPair requestActivityUpdates(long intervalMillis) {
        logger.debug("Request updates: interval={} {}", intervalMillis, context);
        Intent intent = new Intent(UPDATE_ACTION);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        final PendingIntent pendingIntent = PendingIntents.broadcastIntentFull(context, 0, intent, flags, true);

        Task<Void> task = ActivityRecognition.getClient(context).requestActivityUpdates(intervalMillis,
                pendingIntent);

        if (task.isComplete()) {
            handleRequestResult(task, intent.getAction(), pendingIntent);
        } else {
            logger.debug("Not complete: {}", intent.getAction());
            task.addOnCompleteListener(completed -> onUpdateRequestComplete(intent, pendingIntent, completed));
        }

        return new ActivityIntentPair(pendingIntent, intent);
    }

    /**
     * Logs at warn level when the value changes and at debug level otherwise, then always
     * overwrites both fields so they stay consistent.
     */
    public final void updateActivity(int newActivity) {
        if (newActivity != currentActivity) {
            logger.warn("New user activity detected: was={}/{} now={}/{}", currentActivity, currentActivityName, newActivity, activityName(newActivity));
        }
        else if (logger.isDebugEnabled()) {
            logger.debug("Updating activity: {}/{} -> {}/{}", activityName(currentActivity), currentActivity, activityName(newActivity), newActivity);
        }

        currentActivity = newActivity;
        currentActivityName = activityName(newActivity);
    }

    /**
     * Accepts the most probable activity only if it is not UNKNOWN, its confidence is at least 11,
     * and it differs from the current one. For example, WALKING at confidence 40 while STILL
     * updates and returns true, but STILL at 10 is ignored. If reading the most probable activity
     * throws IndexOutOfBoundsException, it logs and returns false.
     */
    public boolean handleActivityResult(ActivityRecognitionResult activityRecognitionResult) {
        boolean rv = false;
        try {
            DetectedActivity probableActivity = activityRecognitionResult.getMostProbableActivity();
            if (probableActivity.getType() != DetectedActivity.UNKNOWN &&
                    probableActivity.getConfidence() >= 11 && currentActivity != probableActivity.getType()) {
                rv = true;
                updateActivity(probableActivity.getType());
            }
        } catch (IndexOutOfBoundsException ex) {
            logger.error("No probable activity: {}", activityRecognitionResult);
        }
        return rv;
    }

    /**
     * Processes events in order. For [ENTER WALKING, ENTER RUNNING] from STILL, WALKING is applied
     * and RUNNING is ignored. For [EXIT STILL, ENTER WALKING] from STILL, the exit resets to
     * UNKNOWN and the enter then sets WALKING. Returns true if any event changed the activity.
     */
    public boolean handleTransitionEvents(List<ActivityTransitionEvent> transitionEvent) {
        boolean rvEnter = false;
        boolean rvExit = false;
        for (ActivityTransitionEvent e : transitionEvent) {
            switch (e.getTransitionType()) {
                case ActivityTransition.ACTIVITY_TRANSITION_ENTER:
                    // After one enter has been applied, later enters in the same batch are skipped
                    // unless an exit has reset the activity to UNKNOWN since.
                    if (rvEnter && currentActivity != DetectedActivity.UNKNOWN) {
                        logger.warn("Multiple enter transitions, ignoring: {} current={}", e, currentActivity);
                    }
                    else if (currentActivity != e.getActivityType()) {
                        rvEnter = true;
                        updateActivity(e.getActivityType());
                    }
                    break;
                case ActivityTransition.ACTIVITY_TRANSITION_EXIT:
                    // An exit matters only for the current activity; exits for other types leave
                    // the state unchanged.
                    if (currentActivity == e.getActivityType()) {
                        rvExit = true;
                        updateActivity(DetectedActivity.UNKNOWN);
                    }
                    break;
                default:
                    logger.error("Unsupported transition type, ignoring: {}", e);
            }
        }
        return rvEnter || rvExit;
    }

    /**
     * Lists the runtime permission name only when detection is enabled on API 29 or later;
     * otherwise the list is empty.
     */
    @Override
    public List<String> getNames() {
        if (moboSharedPrefs.getBooleanValue(SettingKey.DETECT_USER_ACTIVITY) && requiresQPermission) {
            return new ArrayList<String>() {
                {
                    add(Manifest.permission.ACTIVITY_RECOGNITION);
                }
            };
        }

        return Collections.emptyList();
    }

    @Override
    public ActivityType getActivityType() {
        return toActivityType(currentActivity);
    }

    /**
     * Repeats the constructor's injection before the fields are used.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        MelvinorContextHolder contextHolder = MelvinorContextHolder.INSTANCE;
        MelvinorContext appContext = contextHolder.requireContext(context.getApplicationContext());
        AppSubcomponent2 appSubcomponent = (AppSubcomponent2) appContext.getSession();
        appSubcomponent.inject(this);

        logger.debug("Intent: {}", intent);
        // A null intent or a null action becomes "", which falls into the unexpected-action
        // branch.
        String action = (intent != null && intent.getAction() != null) ? intent.getAction() : "";

        try {
            boolean changed;

            if (action.equals(TRANSITION_ACTION)) {
                ActivityTransitionResult result = (ActivityTransitionResult) UserActivityManager.extractResult(intent);
                changed = handleTransitionEvents(result.getTransitionEvents());
                lastTransitionEvents = result.getTransitionEvents();
                logger.debug("User activities: changed={} current={}/{} transition={}", changed, currentActivity, currentActivityName, lastTransitionEvents);
            }
            else if (action.equals(UPDATE_ACTION)) {
                ActivityRecognitionResult result = (ActivityRecognitionResult) UserActivityManager.extractResult(intent);
                changed = handleActivityResult(result);
                lastRecognitionResult = result;
                logger.debug("User activities: changed={} current={}/{} update={}", changed, currentActivity, currentActivityName, lastRecognitionResult);
            }
            else {
                Asserts.assertWithMessage(false, "Unexpected action: " + action);
                return;
            }

            // Listeners and the debug toast run only when the handler reports a change, and every
            // listener receives the new name.
            if (changed) {
                Set<SimpleCallbackAPI<String>> listenerList;
                synchronized (listeners) {
                    listenerList = new HashSet<>(listeners);
                }
                for (SimpleCallbackAPI<String> listener : listenerList) {
                    listener.callback(currentActivityName);
                }

                if (Asserts.isDebug()) {
                    uiHelper.showToast("Activity: " + currentActivityName, 1);
                }
            }
        } catch (NotFoundException e) {
            logger.warn("{}: {}", e.getMessage(), intent);
        }
    }

    /**
     * The ActivityRecognizer start and stop calls map onto adding and removing the shared default
     * listener.
     */
    @Override
    public void start() {
        registerDefaultListener();
    }

    @Override
    public void stop() {
        removeDefaultListener();
    }

    public final void removeDefaultListener() {
        removeListener(getActivityListener());
    }

    /**
     * The Intent is kept so that removeListener can choose the removal API by action. No equals or
     * hashCode is overridden, so the registrations set compares pairs by identity and each request
     * adds its own entry.
     */
    public static class ActivityIntentPair {
        public PendingIntent pendingIntent;
        public Intent intent;

        public ActivityIntentPair(PendingIntent pendingIntent, Intent intent) {
            this.pendingIntent = pendingIntent;
            this.intent      = intent;
        }
    }
}
