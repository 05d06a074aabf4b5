/*
 * Base class for heartbeat controllers. It holds a name, an enabled flag and the current heartbeat
 * interval, and leaves starting, connecting, registering and status reporting to subclasses. The
 * screen-on and screen-off intervals are static, so every instance shares them. Each construction
 * reloads them from the global config.
 */
package app.vpn.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import platform.compat.PendingIntents;

import org.slf4j.Logger;

/**
 * Common operations for heartbeat controllers.
 */
public abstract class HeartbeatController {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(HeartbeatController.class.getSimpleName());

    /**
     * Defaults in milliseconds, shared by all controllers and replaced from the global config
     * whenever a controller is constructed.
     */
    public static long screenOnInterval = 2000L;
    public static long screenOffInterval = 10000L;

    public final String name;
    public boolean enabled = true;
    public long currentInterval;

    public HeartbeatController(String name) {
        this.name = name;
        currentInterval = screenOnInterval;

        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        screenOnInterval = global.getHeartbeatScreenOnInterval();
        screenOffInterval = global.getHeartbeatScreenOffInterval();
    }

    public abstract void start(Context ctx, SimpleCallbackAPI<Boolean> callback);

    public abstract void connect(Context context, int port, SimpleCallbackAPI<Boolean> callback);

    public abstract boolean isActive(Context context, int port);

    public abstract void registerDevice(Context context, int port, String agent, SimpleCallbackAPI<Boolean> callback);

    public abstract String getStatusMessage(Context context);

    public abstract String getProxyHost(SharedPreferences sp);

    public long getCurrentInterval() {
        return currentInterval;
    }

    /**
     * Falls back to the configured proxy port when the preferences hold no "port" entry.
     */
    public int getPort(SharedPreferences sp) {
        return sp.getInt("port", MoboConfigInstance.get().getGlobal().getProxyPort());
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Broadcasts a cache-engine command intent restricted to this package through PendingIntents;
     * the numeric command code is carried as an extra.
     */
    public void sendStartCommand(Context context) {
        PendingIntents.sendPackageBroadcast(
                context,
                new Intent("com.velledex.cacheengine.ACTION_COMMAND")
                        .putExtra("com.velledex.cacheengine.command", 117));
    }

    public void onCommand(Context context, Intent intent) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCurrentInterval(long currentInterval) {
        this.currentInterval = currentInterval;
    }
}
