package app.inject;

import android.content.Context;

import com.velledex.utilities.logging.MoboLogger;

import app.posture.BaseRootSignals;
import app.settings.SettingsStore2;

import com.scottyab.rootbeer.RootBeer;

import org.slf4j.Logger;

/**
 * Treats the device as rooted when either the simulated flag from the base class or the
 * RootBeer check reports it.
 */
public class CacheAvailabilityCheck extends BaseRootSignals {

    public static final Logger logger =
            MoboLogger.INSTANCE.getLogger(CacheAvailabilityCheck.class.getSimpleName());
    public final Context context;

    public CacheAvailabilityCheck(final Context context, final SettingsStore2 prefs) {
        super(prefs);
        this.context = context;
    }

    @Override
    public boolean isRooted() {
        // Built fresh on every call, so each check reflects the current device state.
        final RootBeer rootConfig = new RootBeer(context);
        return (isSimulatedRoot() || rootConfig.isRooted());
    }
}
