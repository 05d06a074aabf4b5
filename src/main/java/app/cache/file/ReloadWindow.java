/*
 * Tracks a time window, in milliseconds, during which reloads are in effect. updateFromConfig sets
 * the window length from config when a response is no-store, or clears the window when forceReload
 * is set; extendReloadWindow (also reached via refreshWindow) then starts a window of that length
 * from now, and isInReloadWindow compares the current time against its end. The end time lives in
 * a one-element array used as the lock.
 */
package app.cache.file;

import com.velledex.common.config.AppConfig;
import com.velledex.common.config.CacheConfig;
import com.velledex.utilities.logging.MoboLogger;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class ReloadWindow {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ReloadWindow.class.getName());

    public final boolean enabled;
    public Long[] windowEndTime = { 0L }; // "wrapped" in array to implement synchronization
    public long extensionWindowSeconds = 0;
    /**
     * Used when a no-store response arrives but the app config has no cache section.
     */
    public long defaultExtensionSeconds = 60;
    public boolean forceReload = false;

    public ReloadWindow(boolean reloadWindowEnabled) {
        enabled = reloadWindowEnabled;
    }

    public final void extendReloadWindow() {
        // When disabled, the end time is never moved, so isInReloadWindow stays false unless the
        // window was set otherwise.
        if (!enabled) {
            return;
        }

        // extensionWindowSeconds contains the amount of time the reload window is extended.
        // The windowEndTime is the actual time that the reload window ends (0 means no window).
        synchronized (windowEndTime) {
            // For example, with 60 seconds at now = 1,000,000 ms the window ends at 1,060,000 ms;
            // a length of 0 clears it instead.
            windowEndTime[0] = (extensionWindowSeconds == 0) ? 0 : System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(extensionWindowSeconds);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("extensionWindowSeconds=" + extensionWindowSeconds + " windowExtensionEndTime=" + windowEndTime[0]);
        }
    }

    public boolean isInReloadWindow() {
        boolean inWindow = false;
        synchronized (windowEndTime) {
            long now = System.currentTimeMillis();
            // Strictly before the end time; an end of 0 never counts as inside.
            if (now < windowEndTime[0]) {
                inWindow = true;
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("isInReloadWindow=" + inWindow);
        }

        return inWindow;
    }

    public void refreshWindow() {
        extendReloadWindow();
    }

    public void updateFromConfig(CacheControlFlags cacheControlFlags, AppConfig appConfig) {
        // A no-store response only sets the window length here; the window starts when
        // extendReloadWindow is next called.
        if (cacheControlFlags.isNoStore()) {
            CacheConfig cacheConfig = appConfig.getCache();
            extensionWindowSeconds = cacheConfig != null ? cacheConfig.getReloadExtensionWindowSeconds() : defaultExtensionSeconds;
        } else if (forceReload) {
            if (LOGGER.isDebugEnabled() && isInReloadWindow()) {
                LOGGER.debug("Clearing reload window, no force reload flag inside session");
            }
            // Clearing zeroes both the end time and the length, so a later extend leaves no window
            // until a new length is configured.
            clearReloadWindow();
        }
    }

    public final void clearReloadWindow() {
        synchronized (windowEndTime) {
            windowEndTime[0] = 0L;
            extensionWindowSeconds = 0;
        }
    }
}
