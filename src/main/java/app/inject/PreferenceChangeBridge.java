package app.inject;

import android.content.SharedPreferences;

import e.e.c.d.e_2;

import app.settings.NamedStore;

/**
 * Forwards NamedStore events to a SharedPreferences listener with the backing preferences and key
 * name.
 */
public class PreferenceChangeBridge {
    public final SharedPreferences.OnSharedPreferenceChangeListener listener;

    public PreferenceChangeBridge(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.listener = listener;
    }

    @e_2
    public void onEvent(final NamedStore event) {
        // Assumes the event's store is a SharedPrefsStore; any other store throws
        // ClassCastException.
        final var store = (SharedPrefsStore) event.getStore();
        this.listener.onSharedPreferenceChanged(store.preferences(), event.getName());
    }
}
