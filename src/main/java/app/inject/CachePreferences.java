/*
 * Exposes a SharedPrefsStore whose backing SharedPreferences come from a PreferencesHolder given
 * at construction. Its get, put and set-if-changed overrides pass their arguments unchanged to the
 * superclass. The only behaviour of its own is preferences().
 */
package app.inject;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;

public class CachePreferences extends SharedPrefsStore {

    static {
        Collections.unmodifiableSet(new HashSet<>());
    }

    public final PreferencesHolder prefs;

    public CachePreferences(PreferencesHolder prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean setBooleanIfChanged(String key, boolean defaultValue) {
        return super.setBooleanIfChanged(key, defaultValue);
    }

    @Override
    public SharedPreferences preferences() {
        // Looked up through the holder on every call. Nothing is cached in this class.
        return prefs.getPreferences();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return super.getBoolean(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return super.getString(key, defaultValue);
    }

    @Override
    public boolean putBoolean(String key, boolean value) {
        return super.putBoolean(key, value);
    }

    @Override
    public boolean putString(String key, String value) {
        return super.putString(key, value);
    }
}
