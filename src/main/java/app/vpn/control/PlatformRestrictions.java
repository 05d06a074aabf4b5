package app.vpn.control;

import android.content.Context;

import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

/**
 * The platform's background-start restriction as a toggle: while enabled, services are started
 * with startForegroundService (ServiceStarter) and must go to the foreground once running
 * (ForegroundPolicy). StartServiceJob enables it when a plain start was not confirmed.
 */
public class PlatformRestrictions implements PrivacyToggle {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(PlatformRestrictions.class.getSimpleName());

    /**
     * Shared by every instance, so the foreground policy reads the same value as the starters.
     */
    public static volatile boolean foregroundStart = false;

    public final Context context;

    public PlatformRestrictions(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return foregroundStart;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled != foregroundStart) logger.warn("foreground start: {}", enabled);
        foregroundStart = enabled;
    }
}
