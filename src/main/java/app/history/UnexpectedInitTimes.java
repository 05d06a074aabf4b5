/*
 * Persists unexpected initialization timestamps under UNEXPECTED_INITIALIZATION_TIMES, loading
 * them in the constructor. Callers add times, trim and call saveUnexpectedTimes themselves;
 * nothing here writes automatically.
 */
package app.history;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.TreeSet;

import org.slf4j.Logger;

public class UnexpectedInitTimes extends InitTimeHistory{
    public static final Logger unexpectedInitLog = MoboLogger.INSTANCE.getLogger(UnexpectedInitTimes.class.getSimpleName());
    public UnexpectedInitTimes(SettingsStore2 settings) {
        super(settings);
        this.times = loadUnexpectedTimes();
    }

    public final TreeSet<Long> loadUnexpectedTimes() {
        return loadTimes(SettingKey.UNEXPECTED_INITIALIZATION_TIMES);
    }

    public void saveUnexpectedTimes() {
        settings.setStringSetValue(SettingKey.UNEXPECTED_INITIALIZATION_TIMES, toStringSet());
    }
}
