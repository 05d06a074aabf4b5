package platform.compat;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * PendingIntent and receiver helpers that apply the mutability and
 * export flags each Android version expects.
 */
public class PendingIntents {

    /** FLAG_CANCEL_CURRENT, plus FLAG_IMMUTABLE on M+. */
    public static int cancelCurrentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_CANCEL_CURRENT;
    }

    /** FLAG_IMMUTABLE on M+, otherwise no flag. */
    public static int immutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE
                : 0;
    }

    /**
     * Mutability flag: mutable=true gives FLAG_MUTABLE on S+ (no flag
     * below S); mutable=false gives FLAG_IMMUTABLE on M+ (no flag below M).
     */
    public static int mutabilityFlag(boolean mutable) {
        if (mutable) {
            // FLAG_MUTABLE is only referenced from S onward, so a mutable request below S carries
            // no mutability flag at all.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_MUTABLE
                    : 0;
        }
        // Immutable is the default path, and every helper that passes false ends up here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE
                : 0;
    }

    /** FLAG_NO_CREATE, plus FLAG_IMMUTABLE on M+. */
    public static int noCreateFlags() {
        // FLAG_NO_CREATE makes the lookup return null instead of creating an intent.
        // FLAG_IMMUTABLE is added so the flag set matches intents built by the immutable helpers
        // in this class.
        return PendingIntent.FLAG_NO_CREATE | immutableFlag();
    }

    /** Immutable (on M+) PendingIntent for starting an activity. */
    public static PendingIntent getActivityIntent(
            final Context context, final int requestCode, final Intent intent, final int extraFlags) {
        // The application context is used so the PendingIntent does not hold on to an Activity.
        // Caller flags are OR-ed in, so they can add bits but cannot remove immutability.
        return PendingIntent.getActivity(
                context.getApplicationContext(), requestCode, intent, extraFlags | immutableFlag());
    }

    /** Immutable broadcast PendingIntent pinned to this package. */
    public static PendingIntent broadcastIntent(final Context context, final int id, final Intent intent) {
        return broadcastIntentFull(context, id, intent, 0, false);
    }

    /** Immutable broadcast PendingIntent with caller-supplied extra flags. */
    public static PendingIntent broadcastRequestWithFlags(
            final Context context, final int requestCode, final Intent intent, final int extraFlags) {
        return broadcastIntentFull(context, requestCode, intent, extraFlags, false);
    }

    /** Broadcast PendingIntent pinned to this package, with the given mutability and extra flags. */
    public static PendingIntent broadcastIntentFull(
            final Context context, final int id, final Intent intent, final int extraFlags, final boolean mutable) {
        // setPackage changes the caller's Intent in place and returns the same object, so the
        // caller's intent stays pinned to this package afterwards.
        final Intent safe = intent.setPackage(context.getPackageName());
        final int flags = extraFlags | mutabilityFlag(mutable);
        // The id together with the intent identifies the PendingIntent. Calls that pass 0, such as
        // broadcastIntentDefault and broadcastAction, can therefore resolve to the same
        // PendingIntent when their intents match.
        return PendingIntent.getBroadcast(context.getApplicationContext(), id, safe, flags);
    }

    /** Immutable broadcast PendingIntent with default flags. */
    public static PendingIntent broadcastIntentDefault(final Context context, final Intent intent) {
        return broadcastIntentFull(context, 0, intent, 0, false);
    }

    /** Immutable broadcast PendingIntent with caller-supplied base flags. */
    public static PendingIntent broadcastIntentWithFlags(
            final Context context, final Intent intent, final int flags) {
        return broadcastIntentFull(context, 0, intent, flags, false);
    }

    /** Broadcast PendingIntent built from a bare action string. */
    public static PendingIntent broadcastAction(final Context context, final String action) {
        return broadcastIntentDefault(context, new Intent(action));
    }

    /** Service PendingIntent: immutable on M+. */
    public static PendingIntent serviceIntent(
            final Context context, final int requestCode, final Intent intent, final int extraFlags) {
        return PendingIntent.getService(
                context.getApplicationContext(), requestCode, intent, extraFlags | immutableFlag());
    }

    /**
     * Register a {@link BroadcastReceiver} for a filter. On Android 13
     * (API 33) and above the receiver is registered as not exported.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public static void registerReceiverCompat(
            final Context ctx, final BroadcastReceiver receiver, final IntentFilter filter) {
        // From API 33, registering without an export flag is rejected for receivers of non-system
        // broadcasts. Below 33 the flag does not exist, which is why the two-argument call is kept
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(
                    receiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
    }

    /** Send a broadcast pinned to the calling package. */
    public static void sendPackageBroadcast(final Context ctx, final Intent intent) {
        // This also changes the caller's intent in place through setPackage.
        ctx.sendBroadcast(intent.setPackage(ctx.getPackageName()));
    }

    /**
     * Unregister a receiver, ignoring null arguments and swallowing the
     * {@link RuntimeException} raised when it is not registered.
     */
    public static void unregisterReceiverSafely(
            final Context ctx, final BroadcastReceiver receiver) {
        // Null arguments make this a no-op, so it is fine to call during teardown before setup has
        // finished.
        if (ctx == null || receiver == null) {
            return;
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Catching that here makes repeated unregistering harmless.
            ctx.unregisterReceiver(receiver);
        } catch (final RuntimeException ignored) {
            // not registered; swallow.
        }
    }
}
