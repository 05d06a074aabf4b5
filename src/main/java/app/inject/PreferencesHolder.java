package app.inject;

import android.content.SharedPreferences;

/**
 * Holds one SharedPreferences file for a store built on it.
 */
public class PreferencesHolder {
    private final SharedPreferences preferences;

    public PreferencesHolder(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
